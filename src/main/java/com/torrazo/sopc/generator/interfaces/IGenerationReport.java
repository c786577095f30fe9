/*
 * Contract for one kind of named report. The setters hand an implementation its context: the
 * output directory and file, the map of all report files, the module, source file, date, tool
 * name, the ensemble graph before transform, the system tree, device family and device, a debug
 * switch and a librarian. getReport turns a list of generation info and messages into a String. A
 * written flag can also be set and read.
 */
package com.torrazo.sopc.generator.interfaces;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.sopc.generator.systemview.ElementView;
import com.torrazo.sopc.generator.tree.IUniqueTree;
import com.torrazo.sopcmodel.ensemble.EnsembleGraph;

import java.util.List;
import java.util.Map;

public interface IGenerationReport {

	String getReportName();
	String getReportDescription();
	String getReportFileSuffix();
	void setOutputDirectory(String outputDirectory);
	void setOutputFile(String outputFile);
	/**
	 * Both keys and values of the report-file map are Strings.
	 */
	void setAllReportFiles(Map<String, String> allReportFiles);
	void setComponent(IModule component);
	void setSourceFile(String sourceFile);
	void setDate(String date);
	void setToolName(String toolName);
	/**
	 * Returns the report text; the messages list and the logger come in beside the info list.
	 */
	String getReport(List<IGenerationInfo> infoList, List<IMessage> messages, IMessageLogger messageLogger);

	/**
	 * Read side of the flag given through setReportWritten.
	 */
	boolean isReportWritten();
	void setReportWritten(boolean reportWritten);
	void setPreTransformEnsembleGraph(EnsembleGraph ensembleGraph);
	<T extends ElementView<?, ?>> void setSystemTree(IUniqueTree<IModule, T> tree);
	void setDeviceFamily(String deviceFamily);
	void setDevice(String device);
	void setDebug(boolean debug);
	void setLibrarian(IModifiableLibrarian librarian);


}
