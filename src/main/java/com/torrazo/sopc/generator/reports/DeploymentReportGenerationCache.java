/*
 * Saves the system tree of module instances to the output file through SystemTreeSaveLoad, after
 * rekeying every node by its module's name. If no tree is available, nothing is written and the
 * report stays unmarked.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.systemview.SystemTreeSaveLoad;
import com.torrazo.sopc.generator.tree.ITreeNode;
import com.torrazo.sopc.generator.tree.IUniqueTree;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DeploymentReportGenerationCache extends DeploymentReportBase
		implements IGenerationReport {

	@Override
	public String getReport(List<IGenerationInfo> egis, List<IMessage> messages,
			IMessageLogger reportLogger) {

		IUniqueTree<IModule, InstanceData> tree = getSystemTree();

		// Returns before setReportWritten, so a missing tree leaves the report flagged as not
		// written.
		if (tree == null) {
			return "";
		}

		// Changes the node keys from IModule to String via getName, while each node keeps its
		// InstanceData.
		ITreeNode<String, InstanceData> cacheTree = tree.getRoot().mapKeys(
				IElement::getName);

		try {
			SystemTreeSaveLoad.save(reportLogger, new File(getOutputFile()),
					cacheTree);
		} catch (IOException e) {
			// The failure is only printed to standard error, and execution still falls through to
			// mark the report written.
			e.printStackTrace();
		}
		setReportWritten(true);
		return "";
	}

}
