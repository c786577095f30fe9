package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcreport.talkback09.Talkback09;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.List;

/**
 * Defines a report for Talkback info.
 */
public class DeploymentReportTalkback extends DeploymentReportBase implements IGenerationReport
{
    /**
     * Return the talkback XML for the current component.
     * 
     * @return  The talkback report.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
        // Built from the component only, so the result does not depend on egis, messages or
        // logger.
        AltNode talkbackNode = Talkback09.getSystemTalkback(getComponent(), 0);
        return AltNodeXML.toXmlString(talkbackNode);
    }
}
