/*
 * Writes an object to a file as XML with JAXB and reads it back as a given type; the writer
 * creates missing parent folders first.
 */
package com.ca.arcflash.service.common;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Keeps objects on disk as XML.
 */
public class CommonUtils {

	public static void serializedToDisk(Object object, String fileName)
			throws ClassNotFoundException, FileNotFoundException, JAXBException {
		File file = new File(fileName);
		// Going through the absolute path gives a bare name such as "a.xml" a parent folder to
		// create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		JAXBContext.newInstance(object.getClass()).createMarshaller().marshal(object, file);
	}

	public static Object deSerializedFromDisk(String fileName, Class<?> type) throws FileNotFoundException, JAXBException {
		File file = new File(fileName);
		// A missing path or a folder fails here with FileNotFoundException before JAXB is asked.
		if (!file.isFile())
			throw new FileNotFoundException(fileName);
		return JAXB.unmarshal(file, type);
	}
}
