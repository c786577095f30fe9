package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.EnsembleReportBuilder;

import java.util.List;

/**
 * This report is the sopcinfo.
 */
public class DeploymentReportSopcinfo
    extends DeploymentReportBase implements IGenerationReport {
    /**
     * Write the Sopcinfo.
     * @param egis List IGenerationExtended Info for a particular module.
     * @param messages List of IMessages Report messages to write.
     * @param reportLogger IMessage Logger Logger used to write
     * messages about the report.
     * @return String sopcinfo.
     */
    @Override
    public String getReport(
        List<IGenerationInfo> egis,
        List<IMessage> messages,
        IMessageLogger reportLogger)
    {
        // The XML is only returned here, not written. This report never marks itself written, so
        // the manager writes the string to the output file.
        EnsembleReport er
            = EnsembleReportBuilder.createWithDebugVisibleModules(getComponent());
        return er.toXml();
    }
}
