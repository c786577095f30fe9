package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.ISystemGenerator;
import com.torrazo.sopc.generator.naming.WranglerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * General base for a system generator that contains many transforms that are to be run, one after
 * another, with any necessary pre- and post-processing.
 * 
 */

public abstract class TransformableSystemGeneratorBase implements ISystemGenerator
{
	/**
	 * A referring handle to the only module for this generator.
	 */
	protected IModule module;
	/**
	 * A referring handle to the fileSet for this generator.
	 */
	protected IModuleGenerateFileSets2.IFileSet2 fileSet;
	/**
	 * The name of the generated output module.
	 */
	protected String outputModuleName;

	protected TransformableSystemGeneratorBase()
	{
	}

	/**
	 * The directory where generated files are created.
	 */
	protected File outputDirectory = new File(".");
	protected IModuleGenerateHDL.HDLLanguage forceTopWrapper;
	/**
	 * Null until setGenerationFileSetInfo is called, and getKind dereferences it without a check.
	 */
	protected IModuleGenerateFileSets3.IGenerationFileSetInfo fileSetInfo;
	/**
	 * Indicates if this generator has been asked to stop once its current thread unwinds.
	 */
	protected volatile boolean askedToStop;
	/**
	 * A name fixed ahead of time.
	 */
	protected String fixedName;
	/**
	 * Set of names to this generator that are already generated.
	 */
	protected Set<String> generatedNames = new HashSet<String>();
	/**
	 * A referring handle to the librarian for this generator's simple query functions.
	 */
	protected ILibrarian librarian;
	/**
	 * A map maintaining the name - IGenerationInfo link for entities generated as we go.
	 */
	protected Map<String, TSGGenerationInfo> generatedNameToGenerationInfosMap = new LinkedHashMap<String, TSGGenerationInfo>(
			10, 0.75f, true);
	/**
	 * A list of every File Info we generate, as we go.
	 */
	protected List<IModuleGenerateFileSets2.IEntityFileInfo> generatedFiles = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>();
	/**
	 * The current wrangler type for this generator run.
	 */
	protected WranglerFactory.EWranglerType wranglerType = WranglerFactory.EWranglerType.SHA;

	@Override
	public Map<String, String> getResultGenerateFileContents()
	{
		// This base always returns null; subclasses that produce in-memory file contents must
		// override it.
		return null;
	}

	@Override
	public IModuleGenerateHDL.HDLLanguage getForceTopWrapper()
	{
		return forceTopWrapper;
	}

	@Override
	public void setForceTopWrapper(IModuleGenerateHDL.HDLLanguage wrapperLanguage)
	{
		forceTopWrapper = wrapperLanguage;
	}

	@Override
	public List<IGenerationInfo> getResultGeneratedEntityInfos()
	{
		// Returns a copy, so callers cannot change the map through it. The map is access-ordered,
		// so the list runs from least to most recently accessed, and any get on the map reorders
		// it.
		return new ArrayList<IGenerationInfo>(
				generatedNameToGenerationInfosMap.values());
	}

	@Override
	public List<IModuleGenerateFileSets2.IEntityFileInfo> getResultGeneratedFileInfos()
	{
		// Returns the live list, not a copy, so changes made by the caller are seen by this
		// generator.
		return generatedFiles;
	}

	@Override
	public void setFileSet(IModuleGenerateFileSets2.IFileSet2 fileSet)
	{
		this.fileSet = fileSet;
	}

	public void setLibrarian(ILibrarian librarian)
	{
		this.librarian = librarian;
	}

	/**
	 * @return the module
	 */
	@Override
	public IModule getModule()
	{
		return module;
	}

	/**
	 * @param module
	 *            the module to set
	 */
	@Override
	public void setModule(final IModule module)
	{
		this.module = module;
	}

	@Override
	public String getOutputModuleName()
	{
		return outputModuleName;
	}

	@Override
	public void setOutputModuleName(final String outputModuleName)
	{
		this.outputModuleName = outputModuleName;
	}

	@Override
	public String getOutputDirectory()
	{
		// The default "." resolves against the working directory at the time of the call, not at
		// construction.
		return outputDirectory.getAbsolutePath();
	}

	@Override
	public void setOutputDirectory(final String outputDirectory)
	{
		// A null argument keeps the previous directory instead of clearing it.
		if (outputDirectory != null)
		{
			this.outputDirectory = new File(outputDirectory);
		}
	}

	/**
	 * @return true if this module needs wrapper files.
	 */
	@Override
	public boolean moduleNeedsWrapper()
	{
		// Reads the current module, forceTopWrapper, outputModuleName and fileSetInfo, so those
		// setters must run before this is called.
		return GeneratorUtils.moduleNeedsWrapperWithGenInfo(module, forceTopWrapper, outputModuleName, fileSetInfo,
				false);
	}

	/**
	 * Override this.
	 */
	@Override
	abstract public void generate(IMessageLogger logger);

	/**
	 * Determines if this name, as a file, has been generated already in this generator, or not,
	 * and records it as generated.
	 * 
	 * @return true if that name has been generated in this generator, false overwise
	 */
	protected boolean hasNameBeenGenerated(String name)
	{
		// Set.add returns false when the name is already present, so the first call for a name
		// records it and returns false, and every later call returns true. Asking the question
		// always records the name.
		return !generatedNames.add(name);
	}

	/**
	 * Forces all generated names be cleared from the list of already generated items, and "start
	 * clean"
	 */
	protected void clearGeneratedNames()
	{
		// After this, every name is reported as new again on its next check.
		generatedNames.clear();
	}

	private String systemTransformName;

	/**
	 * @return the systemTransformName
	 */
	public String getSystemTransformName()
	{
		return systemTransformName;
	}

	/**
	 * @param systemTransformName
	 *            the systemTransformName to set
	 */
	public void setSystemTransformName(String systemTransformName)
	{
		this.systemTransformName = systemTransformName;
	}

	@Override
	public void setGenerationFileSetInfo(IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo)
	{
		fileSetInfo = genFileSetInfo;
	}

	protected IModuleGenerateFileSets3.IGenerationFileSetInfo getGenerationFileSetInfo()
	{
		return fileSetInfo;
	}

	/**
	 * A unified way to deal with what kind of fileset gets generated (if that is an option).
	 */
	protected IModuleGenerateFileSets2.EFileSetKind getKind()
	{
		// Throws NullPointerException if setGenerationFileSetInfo has not been called with a
		// non-null value.
		return this.fileSetInfo.getFileSetKind();
	}

}
