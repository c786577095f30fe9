/* Stand-in for the host CAD tool's IModuleGenerateFileSets2 extension: file sets of kinds, generated through callbacks; only the members the generator calls. */
package com.torrazo.entityinterfaces.moduleext;

import com.google.common.collect.Table.Cell;
import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFileSetTarget;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

public interface IModuleGenerateFileSets2 {

    enum EFileSetKind {
        QUARTUS_SYNTH(EFileSetTarget.SYNTHESIS, null),
        SIM_VERILOG(EFileSetTarget.SIMULATION, HDLLanguage.VERILOG),
        SIM_VHDL(EFileSetTarget.SIMULATION, HDLLanguage.VHDL),
        EXAMPLE_DESIGN(EFileSetTarget.EXAMPLE_DESIGN, null);

        private final EFileSetTarget fileSetTarget;
        private final HDLLanguage language;

        EFileSetKind(EFileSetTarget fileSetTarget, HDLLanguage language) {
            this.fileSetTarget = fileSetTarget;
            this.language = language;
        }

        public EFileSetTarget getFileSetTarget() {
            return fileSetTarget;
        }

        public HDLLanguage getHDLLanguage() {
            return language;
        }
    }

    enum EFileAttribute {
        ALDEC_SPECIFIC,
        CADENCE_SPECIFIC,
        MENTOR_SPECIFIC,
        SYNOPSYS_SPECIFIC,
        CONTAINS_INLINE_CONFIGURATION,
        IS_CONFIGURATION_PACKAGE,
        COMMON_SYSTEMVERILOG_PACKAGE
    }

    enum EOperatingSystem {
    }

    enum ESimulatorProperty {
        ;

        public enum EPropertyUsage {
            ALDEC_ELAB,
            ALDEC_SIM,
            ALDEC_ENV,
            CADENCE_ELAB,
            CADENCE_SIM,
            CADENCE_ENV,
            MENTOR_ELAB,
            MENTOR_SIM,
            MENTOR_ENV,
            SYNOPSYS_ELAB,
            SYNOPSYS_SIM,
            SYNOPSYS_ENV
        }

        public enum EPropertyType {
            BOOLEAN_TRUE_WINS,
            MULTI_JOIN_COLON_SEP,
            MULTI_JOIN_SPACE_SEP,
            MULTI_REPEAT_LOOSE,
            MULTI_REPEAT_TIGHT,
            SINGLE_FIRST_WINS
        }

        private final String name;
        private final EPropertyUsage propertyUsage;
        private final EPropertyType propertyType;

        ESimulatorProperty(String name, EPropertyUsage propertyUsage, EPropertyType propertyType) {
            this.name = name;
            this.propertyUsage = propertyUsage;
            this.propertyType = propertyType;
        }

        public String getName() {
            return name;
        }

        public EPropertyUsage getPropertyUsage() {
            return propertyUsage;
        }

        public EPropertyType getPropertyType() {
            return propertyType;
        }
    }

    interface ISimulatorProperties {
        Set<Cell<EOperatingSystem, ESimulatorProperty, Object>> getSimulatorProperties();
    }

    interface IFileAttributes {
        List<EFileAttribute> getBooleanAttributes();

        String getAttribute(EFileAttribute attribute);

        default String toReportString() {
            List<EFileAttribute> booleanAttributes = getBooleanAttributes();
            StringJoiner result = new StringJoiner(" ");
            for (EFileAttribute attribute : EFileAttribute.values()) {
                String value = getAttribute(attribute);
                if ((booleanAttributes != null) && booleanAttributes.contains(attribute)) {
                    result.add(attribute.name());
                } else if (value != null) {
                    result.add(attribute.name() + "=" + value);
                }
            }
            return result.toString();
        }
    }

    interface ILibraryInfo {
        String getLibraryName();

        boolean isPackageBasedLibrary();
    }

    interface IEntityFileInfo {

        enum EWriteResult {
            FILE_WRITTEN_OK,
            FILE_UNWRITTEN_OK,
            FILE_UNWRITTEN_ERROR
        }

        class PathComparator implements Comparator<IEntityFileInfo> {
            @Override
            public int compare(IEntityFileInfo a, IEntityFileInfo b) {
                return Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(a.getPath(), b.getPath());
            }
        }

        String getPath();

        FileType getType();

        EFileKind getKind();

        IFileAttributes getAttributes();

        ILibraryInfo getLibraryInfo();

        byte[] getContents();

        int getLength();

        void clearContents();

        void setWriteResult(EWriteResult writeResult);
    }

    interface IInstantiationInfo2 {
        String getName();

        String getLibrary();

        boolean getUseHdlParams();
    }

    interface IInstantiationInfo3 extends IInstantiationInfo2 {
        String getConfigurationName();

        HDLLanguage getChildGenerationLanguage();
    }

    interface IGenerateConfigurationCallback {
        boolean isRequireConfigurations();

        boolean isSynthesis();

        OutputStream getOutputStream(String filePath, EFileKind kind, IFileAttributes attributes);

        OutputStream getOutputStream(String filePath, IModule module, EFileKind kind, IFileAttributes attributes);

        String registerConfiguration(String configurationName);

        String getFixedCoreLibraryName();
    }

    interface IGenerateCallbacks2 {
        OutputStream getOutputStream(String filePath, EFileKind kind, IFileAttributes attributes);

        OutputStream getOutputStream(String filePath, IModule module, EFileKind kind, IFileAttributes attributes);

        IInstantiationInfo2 generateSubmodule(IModule module);

        boolean isRequireConfigurations();

        boolean isSynthesis();

        String registerConfiguration(String configurationName);

        String getFixedCoreLibraryName();
    }

    interface IFileSet2 {

        enum EFilesetAttribute {
            ENABLE_RELATIVE_INCLUDE_PATH,
            SIMULATOR_PROPERTIES
        }

        String getName();

        String getDisplayName();

        EFileSetKind getKind();

        String getFixedName();

        boolean getUsesHdlParams();

        boolean isSimgen();

        boolean isFileOverwriteEnabled();

        Object getAttribute(EFilesetAttribute attributeName);

        void generate(String outputName, IMessageLogger logger, IGenerateCallbacks2 callbacks);
    }

    List<IFileSet2> getFileSets();
}
