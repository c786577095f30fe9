package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;

import java.util.List;
import java.util.Map;

public interface IGenerationReport {

	/**
	 * This gives the name of the report type.
	 */
   String getReportName();

   String getReportDescription();

   String getReportFileSuffix();

   void setOutputDirectory(String outputDirectory);

   void setOutputFile(String outputFile);

   void setAllReportFiles(Map<String, String> contentsMap);

	/**
	 * Sets the component we are generating.
	 */
   void setComponent(IModule component);

	/**
	 * Sets the name of the (relative) input file that specified the component we are generating.
	 */
   void setSourceFile(String sourceFile);

	/**
	 * Sets the date to write in the report.
	 */
   void setDate(String date);

	/**
	 * Builds the report text for the given generation infos and messages.
	 */
   String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger reportLogger);

   boolean isReportWritten();

   void setReportWritten(boolean reportWritten);
   
   void setToolName(String toolName);

   void setPreTransformEnsembleGraph(EnsembleGraph tx);

}
