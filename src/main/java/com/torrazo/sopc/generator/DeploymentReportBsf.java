package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.bsf.BsfModule;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;

import java.util.List;

/**
 * Report wrapper for bsf.
 */
public class DeploymentReportBsf
    extends DeploymentReportBase implements IGenerationReport
{
    /**
     * Perform report generation of a module.
     * @param egis List IGenerationExtended Info for a particular module.
     * @param messages List of IMessages Report messages to write.
     * @param reportLogger IMessage Logger Logger used to write
     * messages about the report.
     * @return String result.
     */
    @Override
    public String getReport(
        List<IGenerationInfo> egis,
        List<IMessage> messages,
        IMessageLogger reportLogger)
    {
        // This report writes the file itself, using the component and output locations the manager
        // set beforehand.
        BsfModule.writeBsf(getComponent(), getOutputDirectory(), getOutputFile());
        // Marking the report written stops the manager from writing the empty return value over
        // the file just produced.
        setReportWritten(true);
        return "";
    }


}
