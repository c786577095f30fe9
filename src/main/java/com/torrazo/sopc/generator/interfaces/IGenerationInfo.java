/*
 * Read-only description of one element taking part in generation. It exposes the module, element
 * class, file set, version, parameter values and messages. It links to other infos through
 * getParent and through the two maps, which key each related info to a list of strings. Code can
 * walk these links directly, or let an EgiVisitor be called through accept.
 */
package com.torrazo.sopc.generator.interfaces;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.librarianinterfaces.IVersion;

import java.util.List;
import java.util.Map;

public interface IGenerationInfo {

	IModuleGenerateFileSets2.IFileSet2 getFileSet();

	IModule getModule();

	IElementClass<?> getElementClass();

	String getName();

	Map<IGenerationInfo, List<String>> getInstantiations();

	Map<IGenerationInfo, List<String>> getInstantiators();

	List<IModuleGenerateFileSets2.IEntityFileInfo> getSourceFiles(boolean thisOne, boolean children) ;

	/**
	 * Use a visitor pattern to visit the element.
	 *
	 * @param visitor
	 *            Some entity willing to visit the object. Note the hard-typed
	 *            parameter.
	 */
	void accept(EgiVisitor visitor);

	List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFiles(boolean thisOne, boolean children) ;

	List<IModuleGenerateFileSets2.IEntityFileInfo> getGeneratedFileInfos();

	Map<String, String> getParameterValues();

	IVersion getVersion();

	List<IMessage> getMessages();

	boolean getRelativePathEnable();

	IGenerationInfo getParent();

	IModuleGenerateFileSets2.ILibraryInfo getLibraryInfo();

	IModuleGenerateFileSets2.EFileSetKind getRequestedFileSetKind();

	String getConfigurationName();
}
