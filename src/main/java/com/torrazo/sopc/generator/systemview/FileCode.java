/*
 * Represents one file with its content hash and an ignore flag, marshalled field by field with
 * adapters for File and HashCode. Diffing two instances yields a FileChange where this instance is
 * the old side and the argument is the new side.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.qsys.filecache.FileXMLAdapter;
import com.torrazo.qsys.filecache.HashCodeXMLAdapter;
import com.google.common.base.Objects;
import com.google.common.hash.HashCode;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
public class FileCode implements IDiffableValue<FileCode,FileChange> {

	@XmlJavaTypeAdapter( FileXMLAdapter.class )
	protected File file;

	@XmlJavaTypeAdapter( HashCodeXMLAdapter.class )
	private HashCode hashCode;
	
	private boolean ignore;
	FileCode() {
		
	}
	public FileCode( File file, HashCode hashCode, boolean ignore ) {
		this.file = file;
		this.hashCode = hashCode;
		this.ignore = ignore;
	}
	/**
	 * Equality and the hash code use only the file, so two records for the same path with
	 * different hashes or ignore flags are equal, and a hash set keeps only one of them.
	 */
	@Override
	public boolean equals( Object obj ) {
		if (obj instanceof FileCode && obj!=null) {
			FileCode objC = (FileCode) obj;
			return Objects.equal(objC.file, file);
		}
		return false;
	}
	@Override
	public int hashCode() {
		return Objects.hashCode(file);
	}
	@Override
	public FileChange diff(FileCode other) {
		return new FileChange(this,other);
	}
	public boolean isIgnore() {
		return ignore;
	}
	public File getFile() {
		return file;
	}
	public HashCode getHashCode() {
		return hashCode;
	}
}
