package com.torrazo.sopc.generator.systemview;

import javax.xml.bind.annotation.XmlElement;

public class FileChange extends BaseChange<FileChange> implements IDiffValue<FileChange> {

	@XmlElement
	String filePath;
	
	FileChange() {
		
	}
	/**
	 * Given an old (left) and new (right) FileCode construct the FileChange 
	 * 
	 * if both files exist, the change is marked as CHANGED
	 * 
	 * @param oldFile
	 * @param newFile
	 */
	public FileChange( FileCode oldFile, FileCode newFile)
	{
		super(oldFile,newFile);
		if (oldFile==null) {
			// file added
			filePath=newFile.getFile().getPath();
			return;
		}
		if (newFile==null) {
			// file deleted
			filePath = oldFile.getFile().getPath();
			return;
		}
		// modified
			filePath = newFile.getFile().getPath();
			changeType = ChangeType.CHANGED;
	}
}
