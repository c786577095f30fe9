package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo.ESystemInfoType;
import com.torrazo.infrastructure.devices.DevFamilyManager;
import com.torrazo.infrastructure.devices.IDevFamilyManager;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.reports.helpers.QipReportVisitor;
import com.torrazo.sopcmodel.ensemble.DebugModulesOnlySystemFactory;
import com.torrazo.sopcmodel.extensions.IGeneratedDeviceFamilyCompatibility;
import com.torrazo.sopcmodel.extensions.IStandAloneSystem;
import com.torrazo.sopcmodel.internal.util.QipEntry;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipEntryType;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipFieldType;
import com.torrazo.sopcmodel.internal.util.QipEntry.EQipFileType;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.TclUtilities;
import com.torrazo.version.AlteraVersion;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <P>Generate a QIP file for the generated system.
 * </P>
 * 
 */
public class DeploymentReportQip extends DeploymentReportBase implements
		IGenerationReport {

	/**
	 * The qip path variable that file entries are made relative to
	 */
	public static final String QIP_PATH = "qip_path"; //$NON-NLS-1$



	/**
	 * Assignment listing the device families the generated system supports
	 */
	public static final String SUPPORTED_FAMILY_ASSIGNMENT = "IP_GENERATED_DEVICE_FAMILY"; //$NON-NLS-1$

	/**
	 * Assignment naming the device family the system was generated for
	 */
	public static final String TARGETED_FAMILY_ASSIGNMENT = "IP_TARGETED_DEVICE_FAMILY"; //$NON-NLS-1$

	/**
	 * Assignment carrying trait::value pairs of the targeted part
	 */
	public static final String TARGETED_PART_TRAIT_ASSIGNMENT = "IP_TARGETED_PART_TRAIT"; //$NON-NLS-1$
	
	/**
	 * Assignment carrying the Qsys mode of the system
	 */
	public static final String MODE_ASSIGNMENT = "IP_QSYS_MODE";//$NON-NLS-1$

	/**
	 * Written when a device part trait has no value
	 */
	public static final String QIP_VALUE_UNKNOWN = "Unknown";//$NON-NLS-1$

	/**
	 * When the generated component is device agnostic, write this as the 
	 * assignment value
	 */
	public static final String SUPPORT_IS_DEVICE_AGNOSTIC = "{Device Agnostic}"; //$NON-NLS-1$
	
	/**
	 * The mode written in the IP_QSYS_MODE assignment.
	 */
	private enum QipQsysMode {
		/**
		 * The system is not stand-alone
		 */
		SYSTEM,
		/**
		 * The system is stand-alone
		 */
		STANDALONE,
		/**
		 * The stand-alone extension is absent
		 */
		UNKNOWN
	}

	
	private IModifiableLibrarian librarian;

	/**
	 * Set the librarian to use, primarily to search for and derive additional 
	 * files to list in the qip settings (e.g. verilog sim files). 
	 * 
	 * @param librarian the librarian to search
	 */
	@Override
	public void setLibrarian(IModifiableLibrarian librarian) {
		this.librarian = librarian;
	}
	
	
	@Override
	public String getReport(	List<IGenerationInfo> egis,
								List<IMessage> messages,
								IMessageLogger logger) {

		// Only the first generation info is used. With an empty list it stays null and no visitor
		// entries are appended below.
		IGenerationInfo egi = null;
		if(!egis.isEmpty()) {
			egi = egis.get(0);
		}

		// A blank tool name falls back to "mwpim". Only in that case may the element class below
		// replace the reported tool name and version.
		String tool = getToolName();
		if(AltString.isBlank(tool)) {
			tool = "mwpim"; //$NON-NLS-1$
		}

		List<QipEntry> qipList = new ArrayList<QipEntry>();

		IModule component = getComponent();
		String entity = null;
		String library = null;

		// Without a component, only the synthesis-only entry and the .qsys entry are produced,
		// both with a null library.
		if(component != null) {

			List<Pair<String, IModule>> allModules = gatherAllModulesInHierarchy(component);

			entity = component.getName();
			// Library is the entity name when that name is non-blank. Otherwise it stays null and
			// every entry is built with a null library.
			if (AltString.aintBlank(entity  )){
				library = entity;
			}

			IElementClass<?> elementClass = component.getElementClass();

			String ipToolName = tool;
			String ipToolVersion = AlteraVersion.VERSION.toString();
			if ("mwpim".equals(tool) && elementClass != null) { //$NON-NLS-1$
				ipToolName = elementClass.getName();
				// A class with no version reports an empty IP_TOOL_VERSION instead of the tool
				// version.
				ipToolVersion = elementClass.getVersion() == null ? "" : elementClass.getVersion().getShortString();
			}

			// Entries are written in list order, so these calls fix the order of lines in the qip
			// file.
			addSystemQipEntries(tool, qipList, library, entity, ipToolName, ipToolVersion);

			addSopcInfoQipEntry(component, qipList, library, entity, egi);
			addOtherReportFiles(qipList,library);

			addTargetedDeviceFamilyEntry(qipList, component, library,entity );
			addTargetedPartTraitEntries(qipList, component, allModules, library, entity );

			addSupportedDeviceFamiliesEntry(qipList, component, library,entity );

			addStandaloneEntry(qipList, component, library,entity );

		}
		// Always mark the qip as synthesis only
		addSynthOnlyQipEntry(qipList);
		// This runs even without a component, so a .qsys source is always listed.
		addQsysFileQipEntry(qipList, library);



		// Convert to string

		StringBuilder qipContents = new StringBuilder();
		// File paths are written relative to the qip_path variable, resolved against the output
		// directory.
		qipContents.append(QipEntry.makeQipContents(qipList, getOutputDirectory(), QIP_PATH));
		if (egi != null) {
			// Get the QIP entries for the general system
			QipReportVisitor visitor = new QipReportVisitor(library, tool, librarian);
			egi.accept(visitor);

			// Qip entries are grouped by kind; each group of file entries
			// is separated by one \n.
			if (visitor.getGeneralPurposeQipList().size() > 0)
				qipContents.append(QipEntry.makeQipContents(visitor.getGeneralPurposeQipList(), getOutputDirectory(), QIP_PATH));
			// The general-purpose group is appended with no separator. Only the file and talkback
			// groups are preceded by a newline.
			if (visitor.getFileEntryList().size() > 0) {
			  qipContents.append('\n');
				qipContents.append(QipEntry.makeQipContents(visitor.getFileEntryList(), getOutputDirectory(), QIP_PATH));
			}
			if (visitor.getTalkbackList().size() > 0) {
			  qipContents.append('\n');
				qipContents.append(QipEntry.makeQipContents(visitor.getTalkbackList(), getOutputDirectory(), QIP_PATH));
			}
		}
		return qipContents.toString();
	}

	/**
	 * Add the "synthesis only" qip entry.
	 * 
	 * @param qipList where to add the entry
	 */
	private void addSynthOnlyQipEntry(List<QipEntry> qipList) {
		QipEntry synthOnlyEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);

		synthOnlyEntry.setQipField(EQipFieldType.ASSIGNMENT_NAME, "SYNTHESIS_ONLY_QIP"); //$NON-NLS-1$
		synthOnlyEntry.setQipField(EQipFieldType.ASSIGNMENT_VALUE, "ON"); //$NON-NLS-1$

		qipList.add(synthOnlyEntry);
	}

	
	
	/**
	 * Add a qip file entry for the input qsys file if the source file is
	 * a .qsys file.
	 * 
	 * @param qipList where to add the entry
	 * @param library the qip library name to use
	 */
	private void addQsysFileQipEntry(List<QipEntry> qipList, String library) {
		String sourceFile = getSourceFile();
		// The suffix match is case-sensitive, so ".QSYS" is not listed.
		if(sourceFile != null && sourceFile.endsWith(".qsys")) { //$NON-NLS-1$
			QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);

			newEntry.setFileEntryFields(sourceFile, library, EQipFileType.MISC_FILE);
			qipList.add(newEntry);
		}
	}

	
	
	/**
	 * Add qip file entries for the cmp, regmap, svd and debuginfo report files
	 * 
	 * @param qipList where to add the entry
	 * @param library the qip library name to use
	 */
	private void addOtherReportFiles(List<QipEntry> qipList, String library) {
		// With no report file map, no cmp, regmap, svd or debuginfo entries are added.
		Map<String, String> allReportFiles = this.getAllReportFiles();
		if(allReportFiles == null)
			return;

		// The cmp and svd files are listed as MISC_FILE. The regmap and debuginfo files are listed
		// as SLD_FILE.
		String cmpFile = allReportFiles.get("cmp"); //$NON-NLS-1$
		if(StringUtils.isNotBlank(cmpFile)) {
			QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);
			newEntry.setFileEntryFields(cmpFile, library, EQipFileType.MISC_FILE);
			qipList.add(newEntry);
		}

		String regMapFile = allReportFiles.get("regmap"); //$NON-NLS-1$
		if(StringUtils.isNotBlank(regMapFile)) {
			QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);
			newEntry.setFileEntryFields(regMapFile, library, EQipFileType.SLD_FILE);
			qipList.add(newEntry);
		}


		String svdFiles = allReportFiles.get("svd"); //$NON-NLS-1$
		if(StringUtils.isNotBlank(svdFiles)) {
			// This is possibly a composite field, delimited by colons. So iterate
			// it explicitly
			for(String svdFile :StringUtils.split(svdFiles, ':')) {
				QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);
				newEntry.setFileEntryFields(svdFile, library, EQipFileType.MISC_FILE);
				qipList.add(newEntry);
			}
		}

		String debugInfoFile = allReportFiles.get("debuginfo"); //$NON-NLS-1$
		if(StringUtils.isNotBlank(debugInfoFile)) {
			QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);
			newEntry.setFileEntryFields(debugInfoFile, library, EQipFileType.SLD_FILE);
			qipList.add(newEntry);
		}
	}



	/**
	 * Add the sopcinfo file entry, and additional sopc info in an assignment
	 * line. 
	 * 
	 * @param module the system
	 * @param qipList where to add the entry
	 * @param library the qip library name to use
	 * @param entity the entity/component/system name
	 * @param egi the generation info
	 * 
	 */
	private void addSopcInfoQipEntry(IModule module, List<QipEntry> qipList, String library, String entity, IGenerationInfo egi) {
		Map<String, String> allReportFiles = this.getAllReportFiles();
		// The sopcinfo lookup tolerates a null report map, unlike the early return in
		// addOtherReportFiles.
		String sopcinfoFile = allReportFiles!= null ? allReportFiles.get("sopcinfo") : null ;   //$NON-NLS-1$
		
		boolean hasSopcinfo = AltString.isNotBlank(sopcinfoFile);

		// The sld_info is emitted if the system contains debug modules,
		// even if "hasSopcinfo" is false.
		if(!hasSopcinfo && !DebugModulesOnlySystemFactory.containsDebugModules(getComponent()) ) {
			return;
		}

		if (hasSopcinfo) {
			QipEntry newEntry  = new QipEntry(EQipEntryType.FILE);
			newEntry.setFileEntryFields(sopcinfoFile, library, EQipFileType.SOPCINFO_FILE);
			qipList.add(newEntry);
		}

		// sld info
		QipEntry newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);

		StringBuilder text = new StringBuilder();
		// With no sopcinfo, the text is, for example, "QSYS_NAME top HAS_SOPCINFO 0".
		text.append("QSYS_NAME " + entity); //$NON-NLS-1$

		// Set flag that indicates whether a Sopcinfo file has been generated.
		text.append(String.format(" HAS_SOPCINFO %d",(hasSopcinfo ? 1 : 0))); //$NON-NLS-1$


		// GENERATION_ID is appended only when the module declares the AUTO_GENERATION_ID
		// parameter.
		if(ElementUtils.getParameterDescriptor(module, "AUTO_GENERATION_ID") != null) {  //$NON-NLS-1$
			text.append(" GENERATION_ID " + module.getValueString( "AUTO_GENERATION_ID")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		newEntry.setAssignmentFields("SLD_INFO", text.toString(), library, entity); //$NON-NLS-1$
		qipList.add(newEntry);
	}

	/**
	 * Add entries describing the tool that generated this system
	 * @param env
	 * @param qipList
	 * @param library
	 * @param entity
	 * @param tool
	 * @param version
	 */
	private void addSystemQipEntries(String env, List<QipEntry> qipList, String library, String entity, String tool, String version) {
		// env is the raw tool name, while tool and version may come from the element class. The
		// three assignments are always added in this order.
		QipEntry newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
		newEntry.setAssignmentFields("IP_TOOL_NAME", tool, library, entity); //$NON-NLS-1$
		qipList.add(newEntry);

		newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
		newEntry.setAssignmentFields("IP_TOOL_VERSION", version, library, entity); //$NON-NLS-1$
		qipList.add(newEntry);

		newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
		newEntry.setAssignmentFields("IP_TOOL_ENV", env, library, entity); //$NON-NLS-1$
		qipList.add(newEntry);
	}

	



	/**
	 * Add an assignment listing the device families that this entity
	 * supports.
	 *
	 * @param qipList where to add the entry
	 * @param module the system
	 * @param library the qip library name to use
	 * @param entity the entity/component/system name
	 */
	private void addSupportedDeviceFamiliesEntry(List<QipEntry> qipList, IModule module, String library, String entity) {

		QipEntry newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);

		Collection<String> compatibleFamilies = getCompatibleFamilies(module);
		String value = compatibleFamiliesToQipValue(compatibleFamilies);
		newEntry.setAssignmentFields(SUPPORTED_FAMILY_ASSIGNMENT, value, library, entity);
		qipList.add(newEntry);
	}
	
	/**
	 * An empty collection means no family restriction and gives "{Device Agnostic}". Otherwise all
	 * families are packed into one Tcl list value.
	 */
	String compatibleFamiliesToQipValue(Collection<String> compatibleFamilies) {
		String value;
		if(compatibleFamilies.isEmpty()) {
			value = SUPPORT_IS_DEVICE_AGNOSTIC;
		} else {
			value = 
					TclUtilities.stringArrayToTclList(
							compatibleFamilies.toArray(new String[0]));
		}
		return value;
	}

	/**
	 * The currently targeted family, from the system top level system info
	 * @return non null, non empty device family - never null, but it may have the value "Unknown"
	 */
	String  getGeneratedFamily(IModule module) {
		
		IDevFamilyManager man = DevFamilyManager.getInstance();
		
		String deviceFamily = ElementUtils.findSystemInfoValueString(module, ESystemInfoType.DEVICE_FAMILY);
		// A null or empty DEVICE_FAMILY system info falls back to the unknown family's display
		// name.
		if (Strings.isNullOrEmpty(deviceFamily )){
			deviceFamily = man.getUnknownDevFamily().getDisplayName();
		}
		return deviceFamily;
	}
	
	/**
	 * The device families supported by the whole system, as exported via the
	 * IGeneratedDeviceFamilyCompatibility extension.
	 * @param module the system
	 * @return compatible device families, non-null, but may be empty
	 */
	Collection<String> getCompatibleFamilies(IModule module) {
		// The empty set is immutable, so callers must not add to the returned collection.
		Collection<String> compatibleDeviceFamilies = Collections.emptySet();;
		IGeneratedDeviceFamilyCompatibility compatibilityExt = module.getExtension(IGeneratedDeviceFamilyCompatibility.class);
		if(compatibilityExt != null) {
			compatibleDeviceFamilies = compatibilityExt.getGeneratedDeviceFamilyCompatibility(); 
		}
		return compatibleDeviceFamilies;
	}


	/**
	 * Add assignments capturing the traits of the part that the system has
	 * been targeted at, as requested by the modules of the system.
	 *
	 * @param qipList where to add the entry
	 * @param topModule the system
	 * @param allModules the system and all its child modules
	 * @param library the qip library name to use
	 * @param entity the entity/component/system name
	 */
	private void addTargetedPartTraitEntries(List<QipEntry> qipList, IModule topModule, List<Pair<String, IModule>> allModules, String library, String entity) {

		// A linked map keeps the first-insertion order of trait keys. A trait requested by several
		// modules yields one assignment, and a later put keeps the key's position.
		Map<String,String> traitsMap = Maps.newLinkedHashMap();
		
		String deviceFamily = getGeneratedFamily(topModule);
		
		IParameterDescriptor deviceParam = ElementUtils.findSystemInfoParameter(topModule, ESystemInfoType.DEVICE) ; 
		// Without a DEVICE system info parameter, no part trait assignments are written at all.
		if(deviceParam == null) {
			return;
		}
		String deviceName = topModule.getValueString(deviceParam.getName());
		
		
		for(Pair<String, IModule> pathModulePair : allModules) {

			IModule module = pathModulePair.getRight();

			List<IParameterDescriptor> descriptors = 
					ElementUtils.findAllSystemInfoParametersOfType(
							module, ESystemInfoType.PART_TRAIT);
			
			for( IParameterDescriptor oneDescriptor : descriptors ){
				String partTrait = ElementUtils.getSystemInfoArg(oneDescriptor);
				
				if(StringUtils.isBlank(partTrait)) {
					// skip descriptors that do not name a part trait
					continue;
				}
	
				// Family and device are the same for every module, so a trait repeated across
				// modules resolves to the same value.
				String  value = ElementUtils.getPartTrait(partTrait, deviceFamily, deviceName );  
				
				if(StringUtils.equals(partTrait, "DEVICE_SPEEDGRADE") //$NON-NLS-1$
					|| StringUtils.equals(partTrait, "DEVICE") //$NON-NLS-1$
					|| StringUtils.equals(partTrait, "BASE_DEVICE")) { // $NON-NLS-1$ 
					// no "part." prefix for these
					if(StringUtils.isBlank(value)) {
						value = QIP_VALUE_UNKNOWN;
					}
					traitsMap.put(partTrait, value);
					
				} else {
					// Exactly one "part." prefix is kept, so "foo" and "part.foo" share the key
					// "part.foo".
					if(partTrait.startsWith("part.")) {
						
						traitsMap.put(partTrait, value);
					} else {
						traitsMap.put("part."+partTrait, value);
					}
					
				}
			}
		}
			
		for( Entry<String, String> oneTrait : traitsMap.entrySet() ){
			QipEntry newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
			// For example, "part.foo::bar" or "DEVICE_SPEEDGRADE::Unknown".
			String value = oneTrait.getKey() + "::" + oneTrait.getValue();
			newEntry.setAssignmentFields(TARGETED_PART_TRAIT_ASSIGNMENT, value, library, entity);
			qipList.add(newEntry);
		}
			
	}


	/**
	 * Add an assignment naming the targeted device family
	 * @param qipList where to add the entry
	 * @param module the system
	 * @param library the qip library name to use
	 * @param entity the entity/component/system name
	 */
	private void addTargetedDeviceFamilyEntry (List<QipEntry> qipList, IModule module, String library , String entity) {
		QipEntry newEntry  = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
		String name  = TARGETED_FAMILY_ASSIGNMENT;
		String value = getGeneratedFamily(module);
		newEntry.setAssignmentFields(name, value, library, entity);
		qipList.add(newEntry);
	}


	

	/**
	 * Add the IP_QSYS_MODE assignment
	 * 
	 * @param qipList where to add the entry
	 * @param module the system
	 * @param library the qip library name to use
	 * @param entity the entity/component/system name
	 */
	private void addStandaloneEntry( List<QipEntry> qipList, IModule module,
									String library, String entity) {

		QipEntry newEntry = new QipEntry(EQipEntryType.GLOBAL_ASSIGNMENT);
		String name  = MODE_ASSIGNMENT;
		String value = getQsysMode(module);

		newEntry.setAssignmentFields(	name, value, library, entity);

		qipList.add(newEntry);
	}


	/**
	 * The result is the enum constant name. Without the extension it is "UNKNOWN".
	 */
	String getQsysMode(IModule module) {

		IStandAloneSystem standalone = module.getExtension(IStandAloneSystem.class);

		QipQsysMode mode;
		if(standalone != null) {
			if(standalone.isStandAlone()) {
				mode = QipQsysMode.STANDALONE;
			} else {
				mode = QipQsysMode.SYSTEM;
			}
		} else {
			mode = QipQsysMode.UNKNOWN;
		}
		return mode.toString();
	}
}
