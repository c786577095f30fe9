/*
 * Builds an XML debug report from the head of the generation-info list: if that entry is an
 * EntityGenerationInfo, its transformed module goes to EnsembleReportBuilder and the resulting
 * report is serialized with toXml.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.EntityGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.EnsembleReportBuilder;

import java.util.List;

/**
 * Generates a debug report in XML of the transformed top-level module, using
 * {@link EnsembleReportBuilder#createWithDebugVisibleModules(IModule)}.
 *
 */
public class DeploymentReportDebugInfo extends DeploymentReportBase
{
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
    {
        // An empty list yields null instead of a report.
        if (egis.isEmpty())
        {
            return null;
        }


        // Only the first entry is used; later entries, messages and logger are ignored.
        IGenerationInfo topGenerationInfo = egis.get(0);

        if (topGenerationInfo instanceof EntityGenerationInfo)
        {
            IModule parent = ((EntityGenerationInfo) topGenerationInfo).getTransformedModule();
            EnsembleReport report = EnsembleReportBuilder.createWithDebugVisibleModules(parent);

            return report.toXml();
        }
        // A head entry of any other type also yields null.
        return null;
    }
}
