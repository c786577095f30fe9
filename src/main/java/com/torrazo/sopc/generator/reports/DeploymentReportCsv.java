/*
 * Writes a generation summary as plain-text CSV tables. Each table starts with a name line ending
 * in a colon and a header row, and '#' lines act as separators and notes. getReport fills one
 * buffer in a fixed order: system-info rows for the component, then a row for each generated file
 * of every generation info, then the instance tree walked recursively from the first generation
 * info. Every row goes through listToCsv, which quotes fields that hold commas, line feeds or
 * double quotes.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeploymentReportCsv extends DeploymentReportBase implements IGenerationReport
{
    /**
     * Joins instance-path segments, so root "sys" and instance "cpu" give the path "sys.cpu".
     */
    private static final String     SEP                  = ".";

    /**
     * Returns the CSV-formatted report, with a table per section, or null if there are no generation infos.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
    {
        IModule component = getComponent();

        StringBuffer csvContents = new StringBuffer();

        // With no generation infos nothing is written and the caller gets null rather than an
        // empty report; getComponent has already been called by this point.
        if (egis == null || egis.size() == 0)
        {
            return null;
        }
        appendSystemInfos(csvContents, component);

        appendFilesList(csvContents, component, egis);

        // Only the first generation info is used as the root of the instance tree; deeper ones are
        // reached through its instantiations.
        appendInstantiations2(csvContents, egis.get(0));

        return csvContents.toString();
    }

    /**
     * Append the hierarchy of instantiations (or the "module tree") to the report.
     */
    private void appendInstantiations2(StringBuffer csvContents, IGenerationInfo egi)
    {
        csvContents.append("#\n");
        csvContents.append("# Map from instance-path to kind of module\n");
        csvContents.append(tableTop("instances", "instancePath", "module"));

        String entityName = egi.getName();

        // The root's name plus the separator seeds the prefix, so every instance path starts with
        // the top entity's name.
        descendInstantiations2(csvContents, egi, egi.getName(), entityName + SEP);
    }

    /**
     * @param instantiatingModuleName instantiating module's name, e.g. "nios2".
     * @param prefix e.g., "systemName.nios2."
     */
    private void descendInstantiations2(StringBuffer csvContents, IGenerationInfo egi,
            String instantiatingModuleName, String prefix)
    {
        Map<IGenerationInfo, List<String>> instantiations = egi.getInstantiations();

        for (Map.Entry<IGenerationInfo, List<String>> e : instantiations.entrySet())
        {
            IGenerationInfo instanceEgi = e.getKey();
            List<String> instanceNames = e.getValue();
            // One module may be instantiated under several names; each name gets its own row and
            // its own subtree.
            for (String instanceName : instanceNames)
            {
                String moduleName = instanceEgi.getName();
                String instancePath = prefix + instanceName;

                csvContents.append(listToCsv(instancePath, moduleName));
                csvContents.append("\n");

                // Recursion extends the prefix with this instance, so a child "alu" of "cpu" under
                // "sys" is written as "sys.cpu.alu".
                descendInstantiations2(csvContents, instanceEgi, instanceName, instancePath + SEP);
            }
        }
    }

    /**
     * This appends the table containing the system-information of the top-level module.
     */
    private void appendSystemInfos(StringBuffer csvContents, IModule component)
    {
        // Rows are written in this order: device, device family, then generation id.
        List<IParameterRequestSystemInfo.ESystemInfoType> systemInfos
                = Utilities.list(new IParameterRequestSystemInfo.ESystemInfoType[] {
                        IParameterRequestSystemInfo.ESystemInfoType.DEVICE,
                        IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY,
                        IParameterRequestSystemInfo.ESystemInfoType.GENERATION_ID});

        csvContents.append(String.format("# system info %s on %s\n", component.getName(), getDate()));
        csvContents.append(tableTop("system_info", "name", "value"));

        for (IParameterRequestSystemInfo.ESystemInfoType si : systemInfos)
        {
            String name = si.name();
            // A system-info type with no matching parameter on the component still gets a row,
            // with an empty value.
            String value = "";

            IParameterDescriptor pd = ElementUtils.findSystemInfoParameter(component, si);
            if (pd != null)
            {
                value = component.getValueString(pd.getName());
            }

            csvContents.append(listToCsv(name, value));
            csvContents.append("\n");
        }

        // Two comment lines separate this table from the files table that follows.
        csvContents.append("#\n#\n");
    }

    /**
     * This appends the table of all files generated for the given generation infos; the first file is marked as top.
     */
    private void appendFilesList(StringBuffer csvContents, IModule component, List<IGenerationInfo> egis)
    {
        csvContents.append(String.format("# Files generated for %s on %s\n", component.getName(), getDate()));
        csvContents.append(tableTop("files", "filepath", "kind", "attributes", "module", "is_top"));

        int fileCount = 0;
        for (IGenerationInfo egi : egis)
        {
            String moduleName = egi.getName();

            List<IModuleGenerateFileSets2.IEntityFileInfo> gfis = egi.getGeneratedFiles(true, false);

            for (IModuleGenerateFileSets2.IEntityFileInfo gfi : gfis)
            {
                String filePath = gfi.getPath();
                // Paths are written relative to the output directory rather than as the file info
                // gives them.
                filePath = AltFile.getRelativePath(getOutputDirectory(), filePath);
                EFileKind kind = gfi.getKind();

                String attrsS = "";
                if (gfi.getAttributes() != null)
                {
                    IModuleGenerateFileSets2.IFileAttributes attributes = gfi.getAttributes();
                    attrsS = attributes.toReportString();
                }

                String kindS = "";
                if (kind != null)
                {
                    kindS = kind.name();
                }

                // fileCount runs across all generation infos and is never reset, so only the very
                // first file of the whole list is marked true, even when earlier infos had no
                // files.
                String isTop = (fileCount == 0) ? ("true") : ("false");

                csvContents.append(listToCsv(filePath, kindS, attrsS, moduleName, isTop));
                csvContents.append("\n");
                fileCount++;
            }
        }
    }

    /**
     * Generates the table name line followed by the table column headers.
     */
    private static String tableTop(String tableName, String... tableColumns)
    {
        String result;

        result = tableName + ":\n";
        // Column names go through the same quoting as data rows.
        result += listToCsv(tableColumns);
        result += "\n";

        return result;
    }

    protected static String listToCsv(List<String> strings)
    {
        List<String> quoted = new ArrayList<String>();

        strings = Utilities.nonNull(strings);

        for (String s : strings)
        {
            // Under certain circumstances, a double quote has to be escaped by another double quote. Such
            // circumstances are if the string contains a comma, a line feed character, or a double quote.
            s = s.replaceAll("\"", "\"\"");
            // Check if a string has to be escaped and do this
            if (s.contains(",") || s.contains("\n") || s.contains("\""))
            {
                s = "\"" + s + "\"";
            }

            quoted.add(s);
        }

        // Fields are joined with commas, with no trailing separator or line end; callers append
        // the newline themselves.
        return AltString.join(quoted, ",");
    }

    private static String listToCsv(String... strings)
    {
        // Varargs convenience that wraps the arguments as a fixed-size list and hands them to the
        // list version.
        return listToCsv(Arrays.asList(strings));
    }
}
