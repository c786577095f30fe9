/*
 * Returns the component's system talkback, serialized as an XML string; the generation infos,
 * messages and logger passed to getReport are all ignored, so the report depends on the component
 * alone.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcreport.talkback09.Talkback09;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.List;

public class DeploymentReportTalkback extends DeploymentReportBase implements IGenerationReport
{
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
    {
	final AltNode tbA = Talkback09.getSystemTalkback(getComponent(),0);
	return AltNodeXML.toXmlString(tbA);
    }
}
