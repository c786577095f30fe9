package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.hdlwriter.utilities.HdlWriterUtilities;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;

import java.util.List;

/**
 * Component declaration report.
 */
public class DeploymentReportCmp extends DeploymentReportBase {
    /**
     * Produce the report.
     * @param egis The generated entity infos.
     * @param messages the messages.
     * @param reportLogger the logger.
     * @return String report.
     */
    @Override
    public String getReport(
        List<IGenerationInfo> egis,
        List<IMessage> messages,
        IMessageLogger reportLogger)
    {
        String componentDeclaration = "";
        if ((egis != null) && (egis.size() > 0)) {
            IGenerationInfo egi = egis.get(0);

            IModule module = egi.getModule();
            componentDeclaration = HdlWriterUtilities.getComponentDeclaration(
                module.getName(), module, IModuleGenerateHDL.HDLLanguage.VHDL);
        }
        return componentDeclaration;
    }
}
