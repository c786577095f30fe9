/*
 * Builds a file-cache report by loading an EGIToFileCache with the generation infos and every
 * collected report file, then writing it to the output file. The messages argument is not used,
 * and the logger goes only to the cache writer.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.qsys.filecache.EGIToFileCache;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DeploymentReportFileCache extends DeploymentReportBase implements
		IGenerationReport {

	@Override
	public String getReport(List<IGenerationInfo> egis, List<IMessage> messages,
			IMessageLogger reportLogger) {

		EGIToFileCache cacheWriter = new EGIToFileCache(reportLogger);

		Map<String, String> reports = getAllReportFiles();

		cacheWriter.addInfos(egis);

		// Only the map's values are passed, so the keys of getAllReportFiles are dropped here.
		cacheWriter.addReports(reports.values());

		try {
			cacheWriter.writeToCache(new File(getOutputFile()));
		} catch (IOException e) {
			// a failed cache write is silently ignored
		}
		// Reached even when writeToCache threw, so the report counts as written whether or not the
		// file exists.
		setReportWritten(true);
		// The result lives in the output file, so no text is returned.
		return "";
	}
}
