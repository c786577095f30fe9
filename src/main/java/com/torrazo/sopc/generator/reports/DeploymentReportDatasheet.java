/*
 * Produces a datasheet-style text report for the component by building an ensemble report of it
 * and rendering that report as a datasheet string.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.EnsembleReportBuilder;
import com.torrazo.sopcreport.datasheet.Datasheet;

import java.util.List;

/**
 * Generates a datasheet-like report and returns that as string.
 * 
 */
public class DeploymentReportDatasheet extends DeploymentReportBase implements IGenerationReport
{
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
    {
        IModule mo = getComponent();

        // The report is built from the component alone; the generation infos, messages and logger
        // passed in are not consulted.
        EnsembleReport er = EnsembleReportBuilder.create(mo);

        return Datasheet.ensembleReportToDatasheet(er);
    }
}
