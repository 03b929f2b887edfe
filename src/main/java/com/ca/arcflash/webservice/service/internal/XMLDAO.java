/*
 * Writes a DOM document to a file with indented output, using the default identity Transformer.
 */
package com.ca.arcflash.webservice.service.internal;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/** Writing of configuration documents. */
public class XMLDAO {

	public static void doc2XmlFile(Document doc, String fileName) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The target file is created or overwritten. Any transform or I/O failure is thrown to the
		// caller as an Exception.
		transformer.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
	}
}
