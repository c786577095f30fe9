/*
 * Turns a list of generation infos into "file" sections of an AltNode tree, one section per
 * generated file. Each section holds the file's path relative to the output directory, its kind,
 * an optional library, simulator and SystemVerilog package attributes, and nested include
 * sections. buildFileElements first calls gatherFileElementsInProperOrder, which walks the infos
 * from last to first. For each info it splits the files into include-kind files and the rest, and
 * builds a FileElement record for each of the rest. Shared SystemVerilog package files are written
 * once per package name, ahead of all other files, under one fixed library name.
 */
package com.torrazo.sopc.generator.reports.helpers;

import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileAttribute;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IEntityFileInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileAttributes;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.IFileSet2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.ILibraryInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class SimInfoFileElementsBuilder
{
	public static final String FILE_TAG = "file";
    public static final String FILE_PATH_ATTR = "path";
    public static final String FILE_TYPE_ATTR = "type";
    public static final String FILE_LIB_ATTR = "library";
    public static final String INCLUDE_TAG = "include";
    public static final String SYSTEMVERILOG_PACKAGE = "systemVerilogPackageName";
    public static final String CONTAINS_INLINE_CONFIGURATIONS = "hasInlineConfiguration";
    public static final String IS_CONFIGURATION_PACKAGE = "isConfigurationPackage";
    public static final String SIMULATOR_ATTR = "simulator";
    public static final String COMMON_SV_LIB_PKG_NAME = "altera_common_sv_packages";

    /**
     * Maps vendor-specific file attributes to the simulator names written in the "simulator"
     * attribute; an attribute not in this map yields no simulator name.
     */
    private static Map<IModuleGenerateFileSets2.EFileAttribute, String> vendorToSimulator = new HashMap<IModuleGenerateFileSets2.EFileAttribute, String>();
    static
    {
        vendorToSimulator.put(IModuleGenerateFileSets2.EFileAttribute.ALDEC_SPECIFIC, "riviera");
        vendorToSimulator.put(IModuleGenerateFileSets2.EFileAttribute.MENTOR_SPECIFIC, "modelsim");
        vendorToSimulator.put(IModuleGenerateFileSets2.EFileAttribute.CADENCE_SPECIFIC, "ncsim");
        vendorToSimulator.put(IModuleGenerateFileSets2.EFileAttribute.SYNOPSYS_SPECIFIC, "vcs");
    }

    /**
     * One pending file section: the file info plus the library name and include paths worked out
     * during gathering, read later by buildFileElements.
     */
    private static class FileElement 
    {
        private FileElement(IEntityFileInfo entityFileInfo)
        {
            this.entityFileInfo = entityFileInfo;
            this.libraryName = null;
            this.verilogIncludes = new LinkedList<String>();
        }

        IEntityFileInfo entityFileInfo;        
        // null means no library name
        String libraryName;
        // zero or more verilog include paths
        List<String> verilogIncludes;
    }

    /**
     * Files of these kinds never get a file section of their own; at most, their paths appear as
     * include entries of other files from the same generation info.
     */
    private static List<EFileKind> verilogIncludeKinds = Arrays.asList(EFileKind.VERILOG_INCLUDE, EFileKind.SYSTEM_VERILOG_INCLUDE);

    private String outputDirectory;

    public SimInfoFileElementsBuilder(String outputDirectory)
    {
        this.outputDirectory = outputDirectory;
    }

    /**
     * Writes one "file" section per gathered element, in gathered order; path and type are always
     * written, the library only when gathering set one.
     */
    public void buildFileElements(List<IGenerationInfo> egis, AltNode.Builder builder)
    {
        List<FileElement> gatheredElements = new LinkedList<FileElement>();
        gatherFileElementsInProperOrder(egis, gatheredElements);
        
        for (FileElement element : gatheredElements) {
            IEntityFileInfo fileInfo = element.entityFileInfo;
            String filePath = AltFile.getRelativePath(getOutputDirectory(), fileInfo.getPath());
            String fileType = fileInfo.getKind().name();
            
            builder.beginSection(FILE_TAG);
            builder.addAssignment(FILE_PATH_ATTR, filePath);
            builder.addAssignment(FILE_TYPE_ATTR, fileType);
            if (element.libraryName != null) {
                builder.addAssignment(FILE_LIB_ATTR, element.libraryName);
            }

            IFileAttributes attributes = fileInfo.getAttributes();
            if (null != attributes) {
                List<String> simulators = new ArrayList<String>();
                // Vendor attributes are collected into one list, so a file marked both
                // MENTOR_SPECIFIC and SYNOPSYS_SPECIFIC gets "modelsim, vcs", in the order
                // getBooleanAttributes returns them; the two configuration flags are written as
                // true, and any other attribute is dropped.
                for (EFileAttribute fileAttribute : attributes.getBooleanAttributes()) {
                    String simulator = vendorToSimulator.get(fileAttribute);
                    if (simulator != null) {
                        simulators.add(simulator);
                    } else if (fileAttribute == EFileAttribute.CONTAINS_INLINE_CONFIGURATION) {
                        builder.addAssignment(CONTAINS_INLINE_CONFIGURATIONS, AltString.booleanToString(true));
                    } else if (fileAttribute == EFileAttribute.IS_CONFIGURATION_PACKAGE) {
                        builder.addAssignment(IS_CONFIGURATION_PACKAGE, AltString.booleanToString(true));
                    }
                }
                if (!simulators.isEmpty()) {
                    builder.addAssignment(SIMULATOR_ATTR, StringUtils.join(simulators, ", "));
                }
                
                // Any non-null package name is written here, even a blank one, although gathering
                // treats a blank name as no package.
                String systemVerilogPackageName = attributes.getAttribute(EFileAttribute.COMMON_SYSTEMVERILOG_PACKAGE);
                if (systemVerilogPackageName != null) {
                    builder.addAssignment(SYSTEMVERILOG_PACKAGE, systemVerilogPackageName);
                }
            }

            // Each include path becomes its own nested include section, so these sections must
            // close before the enclosing file section ends.
            if (!element.verilogIncludes.isEmpty()) {
                for (String include : element.verilogIncludes) {
                    builder.beginSection(INCLUDE_TAG);
                    builder.addAssignment(FILE_PATH_ATTR, include);
                    builder.endSection();
                }
            }
            
            builder.endSection();
        }
    }

    private String getOutputDirectory()
    {
        return outputDirectory;
    }

    /**
     * Appends elements to gatheredElements: first the common SystemVerilog package files, then
     * every other file, each group in bottom-up order.
     */
    private void gatherFileElementsInProperOrder(List<IGenerationInfo> egis, List<FileElement> gatheredElements)
    {
        // Start with the bottom-most egi (i.e subsystem or leaf module) and work
        // our way up from there.
        List<IGenerationInfo> bottomUpEgis = new ArrayList<IGenerationInfo>(egis);
        // For egis [top, sub, leaf], the processing order is leaf, sub, top, so files of
        // lower-level infos come before those of higher ones.
        Collections.reverse(bottomUpEgis);

        // The first info in the original list counts as the top level; an empty list makes get(0)
        // throw.
        IGenerationInfo topEgi = egis.get(0);

        // Package names already taken. A later file with the same name is skipped entirely, so the
        // first one met in bottom-up order is kept.
        Set<String> knownSystemVerilogPackages = new HashSet<String>();

        // A List will maintain the order its elements are added.
        List<FileElement> gruntFileElements = new LinkedList<FileElement>();

        for (IGenerationInfo egi : bottomUpEgis)
        {
            List<IEntityFileInfo> normalFiles = new ArrayList<IEntityFileInfo>();
            List<IEntityFileInfo> verilogIncludes = new ArrayList<IEntityFileInfo>();
            // Splits this info's files by kind while keeping their order; include files are used
            // only as include paths below.
            gatherGeneratedFiles(egi, normalFiles, verilogIncludes);

            for (IEntityFileInfo fileInfo : normalFiles)
            {
                FileElement newElement = new FileElement(fileInfo);
                boolean isCommonSystemVerilogPackage = false;
                IFileAttributes attributes = fileInfo.getAttributes();
                if (null != attributes)
                {
                    String svPackage = attributes.getAttribute(EFileAttribute.COMMON_SYSTEMVERILOG_PACKAGE);
                    // A null or blank package name marks an ordinary file, which goes to the
                    // non-package list below.
                    if (StringUtils.isNotBlank(svPackage))
                    {
                        isCommonSystemVerilogPackage = true;
                        if (knownSystemVerilogPackages.contains(svPackage))
                        {
                            continue;
                        }
                        knownSystemVerilogPackages.add(svPackage);
                        // Package files go straight into the result, so they precede every
                        // ordinary file, because those are appended only after the loop.
                        gatheredElements.add(newElement);
                        newElement.libraryName = COMMON_SV_LIB_PKG_NAME;
                    }
                }

                if (!isCommonSystemVerilogPackage)
                {
                    gruntFileElements.add(newElement);

                    ILibraryInfo libraryInfo = fileInfo.getLibraryInfo();
                    // Set the library name:
                    //  - always for non-top-level egis
                    //  - for the top-level egi only if the library is package based.
    
                    if (egi != topEgi || libraryInfo.isPackageBasedLibrary()) {
                        // Outside the top info every ordinary file gets its library name; a
                        // top-level file gets one only when its library is package based.
                        newElement.libraryName = libraryInfo.getLibraryName();
                    }
                }

                IFileSet2 fileSet = egi.getFileSet();
                // A missing file set or a missing attribute value both count as false.
                boolean enableRelativeIncludePath = fileSet == null ? false : BooleanUtils.toBoolean((Boolean) fileSet.getAttribute(IFileSet2.EFilesetAttribute.ENABLE_RELATIVE_INCLUDE_PATH));
                // With relative include paths on, the file's own relative path is its only include
                // entry and the info's include files are ignored. Otherwise every include file of
                // the same info is attached to every file of that info, common package files
                // included.
                if (enableRelativeIncludePath)
                {
                    String verilogIncludeFilePath = AltFile.getRelativePath(getOutputDirectory(), fileInfo.getPath());
                    newElement.verilogIncludes.add(verilogIncludeFilePath);
                } else {
                    for (IEntityFileInfo verilogIncludedEfi : verilogIncludes)
                    {
                        String verilogIncludeFilePath = AltFile.getRelativePath(getOutputDirectory(), verilogIncludedEfi.getPath());
                        newElement.verilogIncludes.add(verilogIncludeFilePath);
                    }
                }
            }
        }

        // Ordinary files follow the common packages collected during the loop.
        gatheredElements.addAll(gruntFileElements);
    }

    /**
     * Sorts an info's generated files into include files and all other files by kind, appending to
     * the two caller-supplied lists.
     */
    private static void gatherGeneratedFiles(IGenerationInfo egi, List<IModuleGenerateFileSets2.IEntityFileInfo> gatheredFiles, List<IModuleGenerateFileSets2.IEntityFileInfo> gatheredVerilogIncludes) {
        for (IModuleGenerateFileSets2.IEntityFileInfo efi : egi.getGeneratedFiles(true, false)) {
            EFileKind kind = efi.getKind();
            if (verilogIncludeKinds.contains(kind)) {
                gatheredVerilogIncludes.add(efi);
            } else {
                gatheredFiles.add(efi);
            }
        }
    }
}
