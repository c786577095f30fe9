/*
 * Builds a plain-text deployment report and returns it as one string. For each generation info it
 * writes the name and the files generated for that core alone, with their lengths. If the core
 * instantiates other cores, it also writes the files generated for those children and the instance
 * names grouped by child. Any messages are appended at the end. Text is collected in the
 * instance's buffer, which is never reset, so each call's output follows the output of earlier
 * calls on the same object.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.utilities.AltString;

import java.util.List;
import java.util.Map;

public class DeploymentReportTxt extends DeploymentReportBase implements
	IGenerationReport {
    static final String CR = "\n";

    StringBuffer buffer = new StringBuffer();

    /**
     * Writes a line holding a single space, not an empty line, as a separator between entries.
     */
    private void addLn() {
	addLn(" ");
    }

    /**
     * The text goes through String.format, so a literal percent sign in fmt must be written as %%.
     * Every call appends exactly one newline.
     */
    private void addLn(String fmt, Object... args) {
	final String text = String.format(fmt, args);
	buffer.append(text);
	buffer.append(CR);
    }

    @Override
    public String getReport(List<IGenerationInfo> egis,
	    List<IMessage> messages, IMessageLogger reportLogger) {
	for (IGenerationInfo egi : egis) {
	    addLn("name: %s", egi.getName());
	    {
		List<IModuleGenerateFileSets2.IEntityFileInfo> generatedFiles = egi.getGeneratedFiles(
			true, false);
		addLn("generated files (just this core):");
		for (IModuleGenerateFileSets2.IEntityFileInfo f : generatedFiles) {
		    final String fName = f.getPath();
		    final int fLen = f.getLength();
		    // %40s right-aligns the path in a 40-character column, and longer paths are not cut.
		    // For example, a 12-character path gets 28 leading spaces.
		    addLn("   %40s (%d)", fName, fLen);
		}
	    }
	    {
		Map<IGenerationInfo, List<String>> instantiations = egi
			.getInstantiations();
		// Child files and the instantiation list appear only when this core instantiates at least
		// one other core.
		if (instantiations.size() > 0) {

		    {
			// The flag pair is reversed from the earlier call, and this list goes under the
			// children heading.
			List<IModuleGenerateFileSets2.IEntityFileInfo> generatedFiles = egi
				.getGeneratedFiles(false, true);
			addLn("generated files (children of this core):");
			for (IModuleGenerateFileSets2.IEntityFileInfo f : generatedFiles) {
			    final String fName = f.getPath();
			    final int fLen = f.getLength();
			    addLn("   %40s (%d)", fName, fLen);
			}
		    }

		    addLn("Instantiates the following:");
		    for (Map.Entry<IGenerationInfo, List<String>> e : instantiations
			    .entrySet()) {
			final IGenerationInfo child = e.getKey();
			// Several instance names of one child share a line. For example, ["a","b"] for child X
			// prints "a, b : X".
			final String insts = AltString.join(e.getValue(), ", ");
			addLn("   %s : %s", insts, child.getName());
		    }
		}
	    }
	    addLn();
	}

	// A null or empty message list adds no separator and no message lines.
	if (messages != null && messages.size() > 0) {
	    addLn();
	    for (IMessage m : messages) {
		final String mS = Message.messageToString(m);
		addLn(" %s", mS);
	    }

	}

	return buffer.toString();
    }

}
