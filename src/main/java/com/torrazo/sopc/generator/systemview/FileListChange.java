/*
 * Gathers file changes into a set that JAXB writes as repeated file elements under a namespaced
 * files root; with access set to NONE, only the annotated set is written.
 */
package com.torrazo.sopc.generator.systemview;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="files",namespace="http://www.torrazo.com/XMLSchema/Qsys/FileChange")
@XmlAccessorType(XmlAccessType.NONE)
public class FileListChange extends BaseChange<FileListChange> 
{
	@XmlElement(name="file")
	private Set<FileChange>	fileChanges;
	
	public FileListChange()
	{
		fileChanges = new HashSet<>();
	}

	/**
	 * Entries that FileChange's equals and hashCode treat as equal are stored only once.
	 */
	public void addFiles( Set<FileChange> changes ) {
		fileChanges.addAll(changes);
	}
}
