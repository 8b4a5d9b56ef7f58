package com.sun.mail.imap;

import com.sun.mail.imap.protocol.BODYSTRUCTURE;

import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.MultipartDataSource;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimePartDataSource;

public class IMAPMultipartDataSource extends MimePartDataSource
			implements MultipartDataSource {
    private List<IMAPBodyPart> parts; // List of IMAPBodyPart objects

    protected IMAPMultipartDataSource(
	    MimePart part, BODYSTRUCTURE[] bs, String sectionId,
			    IMAPMessage msg) {
	super(part);
	// Create and fill a list of IMAPBodyPart objects.
	// A non-null sectionId is used as the prefix of each part's number.
	parts = new ArrayList<IMAPBodyPart>(bs.length);
	// Part numbers are 1-based. With sectionId "2" they are "2.1", "2.2" and so on; with a null
	// sectionId they are "1", "2" and so on.
	for (int i = 0; i < bs.length; i++)
	    parts.add(
		new IMAPBodyPart(bs[i],
		    	sectionId == null ?
			Integer.toString(i + 1) :
			    sectionId + "." + Integer.toString(i + 1),
			msg)
		    );
    }

    public int getCount() {
	return parts.size();
    }

    public BodyPart getBodyPart(int index) throws MessagingException {
	// index is 0-based, so index 0 returns part "1". An out-of-range index throws
	// IndexOutOfBoundsException.
	return parts.get(index);
    }
}
