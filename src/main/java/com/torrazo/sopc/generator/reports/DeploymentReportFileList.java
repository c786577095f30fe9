/*
 * Writes a list of every generated file path, once each, to the report's output file, one path per
 * line and relative to the output directory. Paths are collected from each generation info in
 * order, then written, and the report is marked as written only after the write succeeds.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.utilities.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DeploymentReportFileList extends DeploymentReportBase {

	@Override
	public String getReport(List<IGenerationInfo> egis, List<IMessage> msgs,
			IMessageLogger reportLogger) {

		File outputDirFile = new File(getOutputDirectory());
		if (!outputDirFile.isDirectory()) {
			outputDirFile.mkdirs();
		}
		// Insertion order is kept, so paths are listed in first-seen order across all infos, and a
		// path repeated in a later info is listed once.
		Set<String> fileSet = new LinkedHashSet<String>();

		for (IGenerationInfo egi : egis) {
			for (IModuleGenerateFileSets2.IEntityFileInfo fileInfo : egi.getGeneratedFileInfos()) {
				if (fileSet.contains(fileInfo.getPath())) {
					// we've already got that one
					continue;
				} else {
					fileSet.add(fileInfo.getPath());
				}
			}
		}

		try {
			FileOutputStream oStream = new FileOutputStream(getOutputFile());
			for (String fileName : fileSet) {
				String relativeFileName = PathUtils.convertToRelativePath(
						fileName, getOutputDirectory(), true)
						+ '\n';
				// getBytes uses the platform default charset.
				oStream.write(relativeFileName.getBytes());
			}
			oStream.flush();
			oStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrowing skips setReportWritten below, so a failed write never marks the report
			// written.
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		}

		setReportWritten(true);
		// The listing lives in the file; the returned string stays empty.
		return "";
	}
}
