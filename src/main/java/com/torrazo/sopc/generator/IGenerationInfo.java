package com.torrazo.sopc.generator;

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

	/**
	 * its instance name, such as the_div_by_ten
	 */
	String getName();

	/**
	 * the keys are Egis of instance M that this instance, I, instantiates. The values are the 
	 * names of this instance as known to LOCAL instance M.
	 */
	Map<IGenerationInfo, List<String>> getInstantiations();

	/**
	 * the keys are the Egis of instances M that instantiate this instance, I. The values are 
	 * the name of this instance as known to NON-local instance M.
	 */
	Map<IGenerationInfo, List<String>> getInstantiators();
	
   List<EntityFileInfo> getSourceFiles(boolean thisCore, boolean children);

	/**
	 * This is a visitor design pattern
	 * 
	 * @param visitor
	 */
	void accept(EgiVisitor visitor);

   List<EntityFileInfo> getGeneratedFiles(boolean thisFile, boolean childFiles);

   List<EntityFileInfo> getGeneratedFileInfos();

   Map<String, String> getParameterValues();

   IVersion getVersion();

   List<IMessage> getMessages();

   boolean getRelativePathEnable();

   IGenerationInfo getParent();

   String getPathAndName();

   ILibraryInfo getLibraryInfo(IModuleGenerateFileSets2.EFileSetKind kind);

}
