/*
 * Keeps a list of driver file entries, each pairing a file name with the MD5 of that file's
 * contents, and moves it between memory and an XML file through JAXB. init loads the list from XML
 * and recomputes every MD5 from the files beside that XML. initWithDefaultFile builds the list
 * from a fixed set of names in a given folder. updateFileInfo merges single entries into whichever
 * list is currently held, and save writes that list back.
 */
package com.ca.arcflash.ha.model.manager;

import com.ca.arcflash.ha.model.CloudDriverFileInfo;
import com.ca.arcflash.ha.model.CloudDriverFiles;
import com.ca.arcflash.ha.utils.VCMCloudManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

public class CloudDriverFilesManager {

	private CloudDriverFiles driverFiles = new CloudDriverFiles();
	
	public CloudDriverFiles getDriverFiles() {
		return driverFiles;
	}

	public void setDriverFiles(CloudDriverFiles driverFiles) {
		this.driverFiles = driverFiles;
	}

	 public boolean init(String fileName)
	 {
		 try
		 {
			 File modelFile = new File(fileName);
			 String folderName = modelFile.getParent();
			 // When the file is missing, the list held before the call is left in place.
			 if (modelFile.exists()) 
				{
					CloudDriverFiles obj = JAXB.unmarshal(fileName,CloudDriverFiles.class);
					setDriverFiles(obj);
					
					//calculate the md5 from file
					for(CloudDriverFileInfo driverFileInfo : driverFiles.getDriverFiles())
					{
						// The path is joined with a backslash, so folder C:\conv and name a.sys
						// give C:\conv\a.sys; any MD5 stored in the XML is overwritten by the one
						// computed here.
						String fileNameFullPath = folderName + "\\" + driverFileInfo.getFileName();
						String md5 = VCMCloudManager.calcFileMD5(fileNameFullPath);
						driverFileInfo.setMd5(md5);
					}
				
				} 
			return true;  // succeeds even if the file does not exist
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	 }
	 
	 public boolean initWithDefaultFile(String cloudLocalConverterFolder)
	 {
			CloudDriverFiles obj = new CloudDriverFiles();
			List<CloudDriverFileInfo> files = new ArrayList<CloudDriverFileInfo>();
			// Each entry's MD5 is computed immediately, so the folder must already hold these
			// files.
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder, VCMCloudManager.ec2_local_config));
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder,VCMCloudManager.ec2_local_pv_08));
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder,VCMCloudManager.ec2_local_pv_12));
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder,VCMCloudManager.ec2_local_ena_214));
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder, VCMCloudManager.ec2_local_nvme));
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder, VCMCloudManager.ec2_local_pci));
			
			// The intel path is appended to the folder, and the zip name is then appended to that,
			// with no separator added.
			files.add(getCloudDriverFileInfo(cloudLocalConverterFolder  + VCMCloudManager.ec2_local_intel_path, VCMCloudManager.ec2_local_intel_zip));

			obj.setDriverFiles(files);		
			setDriverFiles(obj);
			return true;
	 }
	 	 
	 private CloudDriverFileInfo getCloudDriverFileInfo(String folderName, String fileName)
	 {
			CloudDriverFileInfo fileInfo = new CloudDriverFileInfo();
			fileInfo.setFileName(fileName);
			// Folder and name are concatenated directly, so the caller's folder must already end
			// with a separator.
			fileInfo.setMd5(VCMCloudManager.calcFileMD5(folderName + fileName));
			return fileInfo;	 
	 }
	 
	 public void updateFileInfo(CloudDriverFileInfo info)
	 {
		boolean isAdded = false;
		 for(CloudDriverFileInfo fileInfo : driverFiles.getDriverFiles())
		 {
				// Names match case-insensitively, so A.SYS updates an existing a.sys entry in
				// place. Only the first match is updated; with no match the entry is appended.
				if(info.getFileName().compareToIgnoreCase(fileInfo.getFileName()) == 0 )
				{
					fileInfo.update(info);
					isAdded = true;
					break;
				}
		 }
		 
		if(!isAdded)
		{
			driverFiles.getDriverFiles().add(info);
		}
	 }
	 
	 public boolean save(String fileName)
	 {
		 try
		 {
				// JAXB reads this string as an absolute URI when it is one and as a file path
				// otherwise; any failure is printed and reported as false.
				JAXB.marshal(driverFiles, fileName);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	 }
}
