/*
 * A SAX handler that collects a result document as it is parsed. Each Mailbox element becomes a
 * Mailbox built from its EmailAddress and DisplayName attributes, and these are kept in document
 * order. The text of Status and Message is gathered across characters() calls and trimmed when the
 * element closes. The getters are meant to be read once parsing has finished.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.Mailbox;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the result that the Microsoft 365 tool writes:
 * {@code <Result><Status>Success</Status><Message>...</Message><Mailbox EmailAddress=".." DisplayName=".."/>...</Result>}.
 */
public class Office365MailboxResultSaxParseServiceAgent extends DefaultHandler {
	private final List<Mailbox> mailboxes = new ArrayList<Mailbox>();
	private final StringBuilder text = new StringBuilder();
	private String status;
	private String message;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clearing the buffer at every opening tag means that endElement sees only the text read
		// since the most recent element began. characters() can be called several times for one
		// text run, which is why it appends.
		text.setLength(0);
		if ("Mailbox".equals(qName)) {
			Mailbox mailbox = new Mailbox();
			mailbox.setEmailAddress(attributes.getValue("EmailAddress"));
			mailbox.setAccountDisplayName(attributes.getValue("DisplayName"));
			mailboxes.add(mailbox);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// If Status or Message appears more than once, the last one parsed wins. A missing element
		// leaves its field null.
		if ("Status".equals(qName))
			status = text.toString().trim();
		else if ("Message".equals(qName))
			message = text.toString().trim();
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public List<Mailbox> getMailboxes() {
		return mailboxes;
	}
}
