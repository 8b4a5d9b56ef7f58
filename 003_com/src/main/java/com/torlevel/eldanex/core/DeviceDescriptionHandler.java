package com.torlevel.eldanex.core;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a UPnP device description into the gateway: the URL base and the first WANIPConnection
 * or WANPPPConnection service (type, id, control, event and description URLs).
 */
final class DeviceDescriptionHandler extends DefaultHandler {
	private final UpnpGateway gateway;
	private final StringBuilder text = new StringBuilder();
	private boolean found = false;
	private boolean inService = false;
	private String serviceType, serviceId, controlUrl, eventUrl, scpdUrl;

	DeviceDescriptionHandler(UpnpGateway gateway) {
		super();
		this.gateway = gateway;
	}

	private static String nameOf(String localName, String qName) {
		return (localName == null || localName.isEmpty()) ? qName : localName;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) {
		this.text.setLength(0);
		if ("service".equals(nameOf(localName, qName))) {
			this.inService = true;
			this.serviceType = this.serviceId = this.controlUrl = this.eventUrl = this.scpdUrl = null;
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		this.text.append(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		String name = nameOf(localName, qName);
		String value = this.text.toString().trim();
		this.text.setLength(0);
		if ("URLBase".equals(name)) {
			this.gateway.setHostOverride(value);
		}
		else if (this.inService) {
			if ("serviceType".equals(name)) this.serviceType = value;
			else if ("serviceId".equals(name)) this.serviceId = value;
			else if ("controlURL".equals(name)) this.controlUrl = value;
			else if ("eventSubURL".equals(name)) this.eventUrl = value;
			else if ("SCPDURL".equals(name)) this.scpdUrl = value;
			else if ("service".equals(name)) {
				this.inService = false;
				if (!this.found && this.serviceType != null
						&& (this.serviceType.contains("WANIPConnection") || this.serviceType.contains("WANPPPConnection"))) {
					this.found = true;
					this.gateway.setServiceType(this.serviceType);
					this.gateway.setServiceId(this.serviceId);
					this.gateway.setControlUrl(this.controlUrl);
					this.gateway.setEventUrl(this.eventUrl);
					this.gateway.setScpdUrl(this.scpdUrl);
					this.gateway.setWanPath(this.controlUrl);
				}
			}
		}
	}
}
