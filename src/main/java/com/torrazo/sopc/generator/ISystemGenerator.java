/*
 * Contract for turning an IModule into generated HDL and software files in an output directory,
 * optionally forced into a top-level wrapper in a given HDL language. Setters supply the module,
 * the output module name, the directory, the purpose, the file set, its kind and file-set info.
 * Both generate overloads take an IMessageLogger. Generated file contents, file infos and entity
 * infos are read back through the getResult methods.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.util.List;
import java.util.Map;

public interface ISystemGenerator {
	/**
	 * @return the model to be generated
	 */
	IModule getModule();

	void setModule(IModule value);

	/**
	 * The name of the module HDL file for the top-level.
	 */
	String getOutputModuleName();

	void setOutputModuleName(String outputModuleName);

	String getOutputDirectory();

	/**
	 * Sets the directory to receive generated HDL and software files
	 * 
	 * @param value
	 */
	void setOutputDirectory(String value);

	boolean moduleNeedsWrapper();

   /**
    * Overload of the wrapper question that takes one file-set kind as an argument.
    */
   boolean moduleNeedsWrapper(IModuleGenerateFileSets2.EFileSetKind fileSetKind);

   /**
    * Takes the fileset purpose as an argument, whereas the next overload takes only the logger.
    */
   void generate(IModuleGenerateFileSets.EFilesetPurpose purpose, IMessageLogger logTempReport);

   void generate(IMessageLogger logTempReport);

   /**
    * Keys and values are both plain strings.
    */
   Map<String, String> getResultGenerateFileContents();

   IModuleGenerateHDL.HDLLanguage getForceTopWrapper();

   void setForceTopWrapper(IModuleGenerateHDL.HDLLanguage value);

   void setPurpose(IModuleGenerateFileSets.EFilesetPurpose purpose);

   List<IGenerationInfo> getResultGeneratedEntityInfos();

   List<EntityFileInfo> getResultGeneratedFileInfos();

   void setFileSet(IModuleGenerateFileSets2.IFileSet2 fileSet);

   void setKind(IModuleGenerateFileSets2.EFileSetKind kind);

   void setGenerationFileSetInfo(IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo);

   /**
    * Takes no arguments and returns nothing.
    */
   void pleaseStop();

	
}
