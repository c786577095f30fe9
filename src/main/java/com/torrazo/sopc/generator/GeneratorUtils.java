package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.infrastructure.devices.DevFamilyManager;
import com.torrazo.infrastructure.devices.IDevFamilyManager;
import com.torrazo.sopc.generator.interfaces.ISystemGenerator;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.ModuleInfoUtils;

import java.util.Collection;

/**
 * Static helpers for choosing wrapper and fixed names, and for generator and target selection.
 */
public class GeneratorUtils {

	/**
	 * Retrieves a module's fixed HDL name, falling back to the fixed name of its best fileset.
	 *
	 * @param moduleForWrapping
	 *            The module to obtain the fixed name of.
	 * @param outputFileset
	 *            The output fileset used to obtain the fixed name.
	 * @return The obtained fixed name or null if it could not be found.
	 */
	public static String getFixedNameFromModuleOrFileset(IModule moduleForWrapping,
			IModuleGenerateFileSets2.EFileSetKind outputFileset) {
		// The module's own fixed HDL name wins. The best fileset's fixed name is consulted only
		// when that is null.
		String wrappingName = ModuleInfoUtils.getModuleFixedHdlName(moduleForWrapping, outputFileset);
		if (wrappingName == null) {
			IModuleGenerateFileSets2.IFileSet2 wrappingFileset = FileSetUtils.getBestFileSetWithLog(moduleForWrapping,
					null, outputFileset, null);
			if (wrappingFileset != null) {
				wrappingName = wrappingFileset.getFixedName();
			}
		}
		return wrappingName;
	}

	/**
	 * Same lookup keyed by generation info. With a null geninfo the module lookup is skipped, and
	 * only the fileset fallback is tried.
	 */
	public static String getFixedNameFromModuleOrFilesetWithGenInfo(IModule moduleForWrapping,
			IModuleGenerateFileSets3.IGenerationFileSetInfo geninfo) {
		String wrappingName = null;
		if (geninfo != null) {
			wrappingName = ModuleInfoUtils.getModuleFixedHdlName(moduleForWrapping, geninfo.getFileSetKind());
		}
		if (wrappingName == null) {
			IModuleGenerateFileSets2.IFileSet2 wrappingFileset = FileSetUtils.getBestFileSetWithLog(moduleForWrapping,
					null, geninfo, null);
			if (wrappingFileset != null) {
				wrappingName = wrappingFileset.getFixedName();
			}
		}
		return wrappingName;
	}

	/**
	 * Check whether the module needs a wrapper file.
	 *
	 * @param forceTopWrapper
	 *            - request for a wrapper (Verilog or VHDL).
	 * @param fileSetKind
	 *            fileset kind for requesting fixed name from
	 */
	public static boolean moduleNeedsWrapper(IModule m, IModuleGenerateHDL.HDLLanguage forceTopWrapper,
			String outputName, IModuleGenerateFileSets2.EFileSetKind fileSetKind, boolean ignoreParameters) {
		// An explicit wrapper language always wins, even over the simgen exemption below.
		if (forceTopWrapper != null) {
			return true;
		}

		// need to consider fileset also when selecting top-level fixed name
		String fixedName = getFixedNameFromModuleOrFileset(m, fileSetKind);
		boolean result = false;
		// Both checks always run. A wrapper is needed when the fixed name differs from the output
		// name, or when any parameter exists on the child HDL.
		result |= checkOutputNameFixed(outputName, fixedName);
		result |= checkParametersForWrapper(m, ignoreParameters);

		// undocumented simgen producers never get a wrapper
		if (ModuleInfoUtils.isUndocumentedSimgenProducer(m, fileSetKind)) {
			// This overrides both checks above.
			result = false;
		}
		return result;
	}

	public static boolean moduleNeedsWrapperWithGenInfo(IModule m, IModuleGenerateHDL.HDLLanguage forceTopWrapper,
			String outputName, IModuleGenerateFileSets3.IGenerationFileSetInfo geninfo, boolean ignoreParameters) {
		if (forceTopWrapper != null) {
			return true;
		}

		String fixedName = getFixedNameFromModuleOrFilesetWithGenInfo(m, geninfo);
		boolean result = false;
		result |= checkOutputNameFixed(outputName, fixedName);
		result |= checkParametersForWrapper(m, ignoreParameters);

		// undocumented simgen producers never get a wrapper
		if (geninfo != null && ModuleInfoUtils.isUndocumentedSimgenProducer(m, geninfo.getFileSetKind())) {
			result = false;
		}
		return result;
	}

	/**
	 * When ignoreParameters is true, parameters never force a wrapper.
	 */
	private static boolean checkParametersForWrapper(IModule m, boolean ignoreParameters) {
		if (!ignoreParameters) {
			// if any of the parameters exist on HDL (parameters which are not HDL only)
			Collection<IParameterDescriptor> pds = m.getParameterDescriptors();
			for (IParameterDescriptor pd : pds) {
				IParameterHDLPresence hdlp = pd.getExtension(IParameterHDLPresence.class);
				if (hdlp != null && hdlp.isExistsOnChildHdl()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * No fixed name never forces a wrapper. The comparison is case-sensitive, and a fixed name
	 * with a null outputName gives true.
	 */
	private static boolean checkOutputNameFixed(String outputName, String fixedName) {
		return fixedName != null && !fixedName.equals(outputName);
	}

	/**
	 * Only a null module fails. It is logged as an internal error against the generator.
	 */
	public static boolean checkGeneratorProperties(IModule module, ISystemGenerator generator, IMessageLogger logger) {
		if (null == module) {
			MessageUtils.errorF(logger, generator, EMessageID.GenerationRelated, UtilMsgs.INTERNAL_ERROR,
					new Object[] { "module is null" });
			return false;
		}
		return true;
	}

	public static String checkFileSetFixedName(IModuleGenerateFileSets2.IFileSet2 fileSet) {
		String fixedName = null;
		if (fileSet != null) {
			fixedName = fileSet.getFixedName();
		}
		return fixedName;
	}

	/*******************************************************************************************************************
	 * Check the selected Device Family to know which generator to used.
	 *
	 * Currently an array of family is checked for which we'll use the extensible generator. If a generator requires
	 * more than one family, please add them in the array below so they use the extensible generator.
	 */
	public static boolean isExtensibleGeneratorForcedDevice(String family) {
		// If the family is a forced device we must use the extensible generator
		IDevFamilyManager manager = DevFamilyManager.getInstance();
		String[] familySupported = { "Arria 10" };
		// Unknown families and families equivalent to a listed one are forced.
		boolean forcesExtensibleGenerator = manager.isUnknownFamily(family)
				|| manager.checkFamilyEquivalence(family, familySupported);
		// Lacking this trait also forces it, even for a known family that is not listed.
		forcesExtensibleGenerator |= !manager.getTraits(family).contains("ALLOWS_COMPILING_OTHER_FAMILY_IP");
		return forcesExtensibleGenerator;
	}

	/**
	 * Returns null for any target other than simulation and synthesis. A null target throws at the
	 * switch.
	 */
	public static String getDirectoryForTarget(IModuleGenerateFileSets.EFileSetTarget target) {
		String genTargetShort = null;
		switch (target) {
		case SIMULATION:
			genTargetShort = "sim";
			break;
		case SYNTHESIS:
			genTargetShort = "synth";
			break;
		default:
			// other targets have no directory
			break;
		}
		return genTargetShort;
	}
}
