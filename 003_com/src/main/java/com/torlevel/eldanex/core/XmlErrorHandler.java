package com.torlevel.eldanex.core;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

final class XmlErrorHandler implements ErrorHandler {

	XmlErrorHandler(XmlDocument xmlDocument) {
		
	}
	@Override
	public final void warning(SAXParseException exception) {
	}
	@Override
	public final void error(SAXParseException exception) {
	}
	@Override
	public final void fatalError(SAXParseException exception) {
	}

}
