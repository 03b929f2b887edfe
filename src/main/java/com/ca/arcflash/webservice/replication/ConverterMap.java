/*
 * A GUID-keyed map of ConverterInfo entries that is saved to and loaded from an XML file with
 * JAXB. Adding or removing an entry rewrites the whole file at once. Saving writes a copy whose
 * login UUIDs are encrypted, and loading decrypts them, so the in-memory entries hold the
 * unencrypted value. One JAXBContext is created on first use and shared by every instance.
 */
package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.ha.model.ConverterInfo;
import com.ca.arcflash.webservice.jni.NativeFacadeImpl;

import java.io.File;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

@XmlRootElement
public class ConverterMap {
    private static NativeFacadeImpl  facade = null;
	private static final Logger logger = Logger.getLogger(ConverterMap.class);
	private static JAXBContext jc = null;
	
	public HashMap<String, ConverterInfo> getConverterMap() {
		return converterMap;
	}
	public void setConverterMap(HashMap<String, ConverterInfo> converterMap) {
		this.converterMap = converterMap;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	private HashMap<String, ConverterInfo> converterMap = new HashMap<String, ConverterInfo>();
	private String fileName;

	static
	{
		facade = new NativeFacadeImpl();
	}

	/**
	 * Saves after each change, so the file matches memory only when the returned flag is true.
	 */
	public synchronized boolean addConverter(String masterAFGuid, ConverterInfo converterInfo) {
		converterMap.put(masterAFGuid, converterInfo);
		return save();
	}
	
	public synchronized ConverterInfo getConverter(String afGuid) {
		return converterMap.get(afGuid);
	}
	
	public synchronized boolean removeConverter(String masterAFGuid) {
		converterMap.remove(masterAFGuid);
		return save();
	}
	
	/**
	 * Not synchronized itself; addConverter and removeConverter call it while holding this
	 * instance's lock. fileName must be set, because a null path throws NullPointerException,
	 * which the catch, limited to JAXBException, does not handle.
	 */
	public boolean save(){
		try {
			if(jc == null){
				jc = JAXBContext.newInstance(ConverterMap.class);
			}
			Marshaller marshaller = jc.createMarshaller();

			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			// Marshals an encrypted copy, so this instance's login UUIDs stay unencrypted.
			marshaller.marshal(cloneByEncrptOrDecrupt(this, true), new File(fileName));
			return true;
		} catch (JAXBException e) {
			logger.error(String.format("Fail to marshal ConverterMap from file %s.", fileName));
			return false;
		}
	}
	
	/**
	 * Never returns null: a missing, unreadable or malformed file yields an empty map. The file
	 * name is always set, so a later save writes back to the same path.
	 */
	public static ConverterMap load(String fileName) {
		ConverterMap ret = null;

		try {
			if(jc == null){
				jc = JAXBContext.newInstance(ConverterMap.class);
			}
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			ret = cloneByEncrptOrDecrupt((ConverterMap)unmarshaller.unmarshal(new File(fileName)), false);
		}
		catch(JAXBException e) {
			logger.error(String.format("Fail to unmarshal ConverterMap from file %s.", fileName));
		}
		catch(Exception e) {
			logger.error(String.format("Fail to load ConverterMap from file %s. ", fileName));
		}
		
		if(ret == null) {
			ret = new ConverterMap();
		}
		
		ret.setFileName(fileName);
		
		return ret;
	}
	
	/**
	 * Returns null for a null source. Null entries are dropped, keys are kept, and an empty or
	 * null login UUID is copied as it is. Each new value is set on the result of Clone, not on the
	 * source entry.
	 */
	public static ConverterMap cloneByEncrptOrDecrupt(ConverterMap source, boolean encrypt){
		if (source == null){
			return null;
		}
		ConverterMap target = new ConverterMap();
		HashMap<String, ConverterInfo> srcMap = source.getConverterMap();
		HashMap<String, ConverterInfo> tgtMap = new HashMap<String, ConverterInfo>();
		for (String key : srcMap.keySet()){
			ConverterInfo srcInfo = srcMap.get(key);
			if (srcInfo != null){
				ConverterInfo tgtInfo = srcInfo.Clone();
				String srcLoginUUID = tgtInfo.getLoginUUID();
				if (!StringUtil.isEmptyOrNull(srcLoginUUID)){
					if (encrypt){
						tgtInfo.setLoginUUID(facade.EncryptDNSPassword(srcLoginUUID));
					}else{
						tgtInfo.setLoginUUID(facade.DecryptDNSPassword(srcLoginUUID));
					}
				}
				tgtMap.put(key, tgtInfo);
			}
		}
		target.setConverterMap(tgtMap);
		return target;
	}

}
