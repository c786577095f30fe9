/*
 * Builds a greybox Verilog netlist for the current component by writing a Tcl script and running
 * it through quartus_sh. getReport stores the logger and output directory, looks up the QIP path
 * among the report files, resolves the device family and device, and then calls greyboxFlow.
 * greyboxFlow does nothing if either resolution step logged an error. Otherwise it writes the
 * script into a freshly emptied work directory, runs synthesis and then the eda netlist writer,
 * and moves the resulting _syn.v file to the output path. The work directory is deleted afterwards
 * unless debug is on. The steps share state through instance fields, so getQipFile and
 * setupDeviceAndFamily must run before greyboxFlow.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.infrastructure.common.QuartusPrime;
import com.torrazo.infrastructure.devices.DevFamilyManager;
import com.torrazo.infrastructure.devices.IDevFamilyManager;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.RunQuartusCommandHelperUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.QuartusPlatform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Produces a greybox verilog for a component. This is the model used to estimate area and timing
 * for a component by a third-party synthesis flow utility.
 * 
 * The model is built from the QIP file listed among the report files. The value of
 * variationDirectory controls the directory that the output file goes to when the output file
 * is a relative path.
 */
public class DeploymentReportGreybox extends DeploymentReportBase
{
	private IMessageLogger logger;
	private boolean generateQip;
	private IDevFamilyManager devManager;
	private File qipFile;
	private String variationDirectory;
	/**
	 * Cleared by setupDeviceAndFamily when the family or part name is invalid, which makes
	 * greyboxFlow return at once. Nothing sets it back to true after construction, so once it is
	 * cleared, later getReport calls on the same instance also skip generation.
	 */
	private boolean okToGenerate;


	public DeploymentReportGreybox()
	{
		this.devManager = DevFamilyManager.getInstance();
		this.okToGenerate = true;
	}

	/**
	 * Always returns an empty string, because the output is the netlist file on disk and every
	 * problem is reported through the logger. setReportWritten(true) runs even when greyboxFlow
	 * skipped generation.
	 */
	public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger _logger)
	{
		this.logger = _logger;
		this.variationDirectory = getOutputDirectory();
		getQipFile();
		FamilyAndDevice fd = this.setupDeviceAndFamily();
		this.greyboxFlow(fd);
		setReportWritten(true);
		return "";
	}

	private class FamilyAndDevice
	{
		String family;
		String device;

	}

	/**
	 * The family is taken from the component's DEVICE_FAMILY system-info parameter if there is
	 * one, otherwise from the non-blank parent family, otherwise from the manager default. An
	 * unknown-family marker is mapped back to the default. An invalid family is logged as an error
	 * but is still passed through getPreferredName.
	 */
	private FamilyAndDevice setupDeviceAndFamily()
	{
		FamilyAndDevice fd = new FamilyAndDevice();
		fd.family = this.devManager.getDefaultFamily();

		// get deviceFamily
		IParameterDescriptor pd = ElementUtils.findSystemInfoParameter(getComponent(),
				IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);
		String parentDeviceFamily = this.getDeviceFamily();

		if(pd != null)
		{
			fd.family = this.getComponent().getValue(pd.getName(), String.class);
		}
		else if (AltString.aintBlank(parentDeviceFamily))
		{
			fd.family = parentDeviceFamily;
		}

		// replace special string with default family
		if (devManager.isUnknownFamily(fd.family))
		{
			fd.family = devManager.getDefaultFamily();
		}

		// check valididity of device family
		if(!devManager.isValidDeviceFamily(fd.family))
		{
			logError("Invalid device family: %s", fd.family);
			this.okToGenerate = false;
		}
		// if old name, convert to new name
		fd.family = this.devManager.getPreferredName(fd.family);

		// get device
		fd.device = devManager.getAutoDeviceName();

		// The device follows the same order: the DEVICE parameter, then the non-blank parent
		// device, then the auto device name, which also replaces the unknown-device marker.
		pd = ElementUtils.findSystemInfoParameter(getComponent(),
				IParameterRequestSystemInfo.ESystemInfoType.DEVICE);

		String parentDevice = this.getDevice();
		if(pd != null)
		{
			fd.device = this.getComponent().getValue(pd.getName(), String.class);
		}
		else if (AltString.aintBlank(parentDevice))
		{
			fd.device = parentDevice;
		}

		if (devManager.getUnknownDeviceName().equals(fd.device))
		{
			fd.device = devManager.getAutoDeviceName();
		}

		// warn if device doesn't match device family
		String partFamily = devManager.getFamilyFromPart(fd.device);

		// Part checks are skipped for the auto device name. A family mismatch is only logged as
		// info, but an invalid part name blocks generation.
		if (!devManager.getAutoDeviceName().equals(fd.device))
		{
			if (!devManager.checkFamilyEquivalence(partFamily, new String[] { fd.family}))
			{
				logInfo("Family %s for part %s, does not match specified deviceFamily %s", partFamily, fd.device, fd.family);
			}

			// Generate error message if part name is invalid
			if(!devManager.isValidPartName(fd.family, fd.device))
			{
				logError("Invalid device: %s", fd.device);
				this.okToGenerate = false;
			}		
		}

		return fd;
	}

	/**
	 * generateQip records only whether a "qip" entry exists. greyboxFlow uses it to choose the
	 * error text when the file is absent. getReport ignores the return value.
	 */
	private boolean getQipFile()
	{
		String qipFileName = this.getAllReportFiles().get("qip");
		this.generateQip = qipFileName != null;

		if (this.generateQip)
		{
			qipFile = new File(qipFileName);
		}

		return this.generateQip;
	}

	private void greyboxFlow(FamilyAndDevice fd)
	{
		if (!this.okToGenerate)
		{
			return;
		}
		String outputName = getComponent().getName();
		String outputFileString = getOutputFile();
		File outputFile = new File(outputFileString);

		// A QIP entry whose file does not exist on disk reports "Missing QIP file". No entry at
		// all reports that QIP generation is suppressed.
		if (qipFile == null || !qipFile.exists())
		{
			if (this.generateQip)
			{
				logError("Can't generate timing and resource estimation netlist: Missing QIP file");
			}
			else
			{
				logError("Can't generate timing and resource estimation netlist: QIP file generation is suppresed");
			}
			return;
		}

		// makeDebugWorkdir removes any earlier directory with the same name, so results from an
		// earlier run cannot be picked up as this run's netlist.
		File workDir = this.makeDebugWorkdir();
		logInfo("Generating third-party timing and resource estimation model ...");

		// On a null result the flow returns without logging a message of its own here.
		File tclWorkingDir = RunQuartusCommandHelperUtils.createTclWorkDir(workDir, "symbol", logger);
		if (tclWorkingDir == null)
		{
			return;
		}

		// Generate Quartus Import TCL Script
		try
		{
			File tclFile = new File(tclWorkingDir, "quartus_greybox.tcl");
			BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(tclFile));
			PrintWriter tcl = new PrintWriter(outFile, true);

			// Use forward slashes in the path passed to Quartus
			String qipFilePath = qipFile.getCanonicalPath().replace('\\', '/');

			// Create Project
			tcl.println("project_new -overwrite " + outputName);
			tcl.println("set_global_assignment -name \"FAMILY\" \"" + fd.family + "\"");
			tcl.println("set_global_assignment -name \"DEVICE\" \"" + fd.device + "\"");
			tcl.println("set_global_assignment -name \"QIP_FILE\" \"" + qipFilePath + "\"");
			String initStrings = "--ini=greybox_disable_cut_checks=on "
					+ "--ini=cut_skip_ddr_atoms_legality_check=on "
					+ "--ini=disable_check_quartus_compatibility_qsys_only=on ";

			tcl.println("load_package flow");
			// The script runs synthesis with the tool from getQuartusCompilerName and then eda
			// with --greybox_verilog. Either failure prints the error and exits with 1, so
			// quartus_sh returns non-zero. For a component named fifo0 the netlist written in
			// tclWorkingDir is fifo0_syn.v.
			tcl.println("if { [catch {execute_module -tool " + getQuartusCompilerName() + " -args \"" + initStrings +
					"\" } result] } {");
			tcl.println("\tputs \"Greybox netlist generation failed : $result\"");
			tcl.println("\texit 1");
			tcl.println("} else {");
			tcl.println("\tif { [catch {execute_module -tool eda -args \"--greybox_verilog --netlist=" + outputName + "_syn.v\"} result] } {");
			tcl.println("\t\tputs \"Greybox netlist generation failed: $result\"");
			tcl.println("\t\texit 1");
			tcl.println("\t}");
			tcl.println("}");
			outFile.flush();
			tcl.close();
		}
		catch (Exception ex)
		{
			logError("Third-party timing and resource estimation model creation failed. Failed to create file: quartus_greybox.tcl.");
			return;
		}

		// Get Quartus Binary Directory
		String szQuartusRootdir = RunQuartusCommandHelperUtils.getCanonicalQuartusRootdir(logger);
		if (szQuartusRootdir == null)
		{
			return;
		}

		int result = 0;
		String quartusToolDir = QuartusPlatform.getQuartusToolDir(szQuartusRootdir);

		// Run the generated Tcl script in quartus_sh
		List<String> command = new ArrayList<String>();
		command.add(quartusToolDir + "/quartus_sh");
		command.add("-t");
		// The script name is relative, so it resolves only because runQuartusTcl is given
		// tclWorkingDir as the directory to run in.
		command.add("quartus_greybox.tcl");
		result = RunQuartusCommandHelperUtils.runQuartusTcl(command, tclWorkingDir, logger, this.isDebug());
		if (result != 0)
		{
			logError("Third-party timing and resource estimation model project creation failed: " + StringUtils.join(command, ' '));
			if (!this.isDebug())
			{
				RunQuartusCommandHelperUtils.delete(workDir);
			}
			return;
		}

		// Rename work-dir netlist and move output dir
		try
		{
			File projectResult;
			// A relative output path is resolved against variationDirectory. For example,
			// "fifo0.v" with variationDirectory "/proj/gen" becomes /proj/gen/fifo0.v.
			if (!outputFile.isAbsolute())
			{
				projectResult = new File(variationDirectory, outputFile.getPath());
			}
			else
			{
				projectResult = outputFile;
			}

			// Any existing file at the target is deleted first so the rename lands on an empty
			// path.
			if (projectResult.exists())
			{
				RunQuartusCommandHelperUtils.delete(projectResult);
			}

			// move the generated netlist to the output location
			File simgenResult = new File(tclWorkingDir, outputName + "_syn.v");
			if (simgenResult.exists())
			{
				simgenResult.renameTo(projectResult);
			}

			if (!this.isDebug())
			{
				RunQuartusCommandHelperUtils.delete(workDir);
			}
		}
		catch (Exception ex)
		{
			logError("Third-party timing and resource estimation model Creation Failed. Failed to move model file to project directory.");
			return;
		}
		logInfo("Done generating third-party timing and resource estimation model.");
	}

	private void logInfo(String format, Object... args)
	{
		MessageUtils.infoF(this.logger, this, EMessageID.GenerationRelated, format, args);
	}

	/**
	 * Log an error on behalf of this reportGenerator.
	 * 
	 * @see MessageUtils#errorF(IMessageLogger, Object, EMessageID, String, Object...)
	 */
	private void logError(String format, Object... args)
	{
		MessageUtils.errorF(this.logger, this, EMessageID.GenerationRelated, format, args);
	}
	
	/**
	 * Returns "syn" when Quartus Pro is installed and "map" otherwise. The generated script uses
	 * this name for the first execute_module call.
	 */
	public static String getQuartusCompilerName()
	{
		String toolName = "map";
		if (QuartusPrime.instance().isPro())
		{ // set to SYN when Quartus Pro is installed
			toolName = "syn";
		}
		return toolName;
	}

	private File makeDebugWorkdir() {
		// The path is built by plain concatenation, so variationDirectory must end with a
		// separator for the directory to sit inside it. For example, "/out/" + "cpu" + "_debug"
		// gives /out/cpu_debug.
		String dirPath = variationDirectory + this.getComponent().getName() + "_debug";
	    File workDir = new File(dirPath);
	    if (workDir.exists())
	    {
	      RunQuartusCommandHelperUtils.delete(workDir);
	    }
	    workDir.mkdir();
	    return workDir;
	}
}
