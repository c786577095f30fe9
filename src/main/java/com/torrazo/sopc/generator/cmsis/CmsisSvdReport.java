package com.torrazo.sopc.generator.cmsis;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.ensemble.EnsembleUtils;
import com.torrazo.sopcmodel.ensemble.EnsembleWalker;
import com.torrazo.sopcmodel.extensions.ICmsisInfo;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Class to create CMSIS/SVD merged xml report.
 * 
 * 
 */
public class CmsisSvdReport {

    private IMessageLogger logger;
    private File outputDir;
    /**
     * A HashMap, so the order in which merged files are written is not defined. Entries are never
     * cleared, so calling writeMergedSvds again adds to what is already here.
     */
    private Map<IConnectionPoint, CmsisMasterDescriptor> masterToDescriptor;

    public static String getReportName() {
	return CmsisMsgs.CMSIS_CMD_REPORT_NAME.toString();
    }

    public static String getReportFileSuffix() {
	return "." + CmsisMsgs.CMSIS_CMD_REPORT_NAME.toString();
    }

    public static String getReportDescription() {
	return CmsisMsgs.CMSIS_CMD_HELP_DESCRIPTION.toString();
    }

    public CmsisSvdReport(File outputDir, IMessageLogger logger) {
	this.logger = logger;
	this.outputDir = outputDir;
	this.masterToDescriptor = new HashMap<IConnectionPoint, CmsisMasterDescriptor>();
    }

    /**
     * Populate addressable masters that have a CmsisInfo extension.
     * 
     * @param walker
     */
    private void populateAddressableMastersWithSvds(EnsembleWalker walker) {
	for (IConnectionPoint master : walker.getSystemMasterConnectionPoints(false, true)) {
	    CmsisMasterDescriptor masterDescriptor = getSvdMasterDescriptor(master);
	    // Masters without a CMSIS extension are left out, so later lookups for them return null.
	    if (masterDescriptor != null)
		this.masterToDescriptor.put(master, masterDescriptor);
	}
    }

    /**
     * @param cp
     * @return Master descriptor for this IConnectionPoint. If it has no ICmsisInfo extension, returns null.
     */
    private static CmsisMasterDescriptor getSvdMasterDescriptor(IConnectionPoint cp) {
	CmsisMasterDescriptor masterDescriptor = null;
	ICmsisInfo cmsisExtension = cp.getExtension(ICmsisInfo.class);
	if (cmsisExtension != null) {
	    File svdPath = cmsisExtension.getCmsisSrcFile();
	    Map<String, String> cmsisVars = cmsisExtension.getCmsisVars();
	    BigInteger addressOffset = cmsisExtension.getSvdAddressOffset();
	    // A missing offset counts as zero, so the additions in addSlaveSvds always get a non-null
	    // value.
	    if (addressOffset == null)
		addressOffset = BigInteger.ZERO;
	    String addressGroup = cmsisExtension.getSvdAddressGroup();
	    // A missing group becomes empty, which counts as blank: there is no sibling merging, and
	    // the file name uses the master's name instead.
	    if (addressGroup == null)
		addressGroup = "";
	    masterDescriptor = new CmsisMasterDescriptor(svdPath, addressOffset, addressGroup, cmsisVars);
	}
	return masterDescriptor;
    }

    /**
     * Merge SVDs from each addressable master, and write an XML file per merged set of SVDs. A merged
     * set of SVDs is somtimes simply the SVD of that master. Otherwise, it is composed of SVDs of all
     * slaves in a master's address domain.
     * 
     * @param walker
     * @return List of created files.
     */
    public List<String> writeMergedSvds(EnsembleWalker walker, String topName) {
	this.populateAddressableMastersWithSvds(walker);
	List<String> mergedSvdFiles = new ArrayList<String>();
	Set<String> writtenSvds = new HashSet<String>(); // used to avoid duplicates
	for (Map.Entry<IConnectionPoint, CmsisMasterDescriptor> entry : masterToDescriptor.entrySet()) {
	    IConnectionPoint masterCp = entry.getKey();
	    CmsisMasterDescriptor masterDescriptor = entry.getValue();
	    // Such a master writes no file of its own, but it stays in the map, so a sibling in the
	    // same group still merges its slaves.
	    if (masterDescriptor.getSvdFile() == null)
		continue;
	    StAxCmsisMerger merger = new StAxCmsisMerger(masterDescriptor);
	    this.addSlaveSvds(merger, masterCp, masterDescriptor.getAddressOffset(), walker);
	    this.addSlaveSvdsFromMasterGroup(merger, masterCp, masterDescriptor, walker);
	    String suffix = masterDescriptor.getAddressGroup(); // note: AddressGroup of master is also address
								// group of slaves
	    if (StringUtils.isBlank(suffix))
		suffix = masterCp.getName();
	    // For example, module path "sys.cpu" and master "dm" give "sys_cpu_dm", device
	    // "top_sys_cpu_dm" and file "top_sys_cpu_dm.svd".
	    suffix = walker.getModulePath(masterCp.getModule()).replace('.', '_') + '_' + suffix;
	    String deviceName = topName + '_' + suffix;
	    String fileName = deviceName + ".svd";
	    File outputPath = new File(outputDir, fileName);
	    // Masters of one module that share a group get the same file name, so only the first is
	    // written. Each of their mergers holds the same slaves, only in a different order.
	    if (!writtenSvds.contains(fileName)) {
		if (!outputDir.isDirectory())
		    outputDir.mkdirs();
		writtenSvds.add(fileName);
		File actuallyWritten = writeOneMergedSvd(deviceName, outputPath, merger);
		if (actuallyWritten != null)
		    mergedSvdFiles.add(actuallyWritten.getAbsolutePath());
	    }
	}
	// Now add any module with a CMSIS attribute (not module ref) 
	for (IModule module : walker.getModules()) {
	    IElementExtAssignments assignments = 
		module.getExtension(IElementExtAssignments.class);
	    if (assignments == null)
		continue;
	    Map<String, String> assignmentsMap = assignments.getExtAssignments();
	    String svdFile = assignmentsMap.get("cmsis.svd.file");
	    if (StringUtils.isNotBlank(svdFile) && !writtenSvds.contains(svdFile)) {
		// Compose an output path from the module and suffix (if provided)
		String svdSuffix = StringUtils.stripToEmpty(assignmentsMap.get("cmsis.svd.suffix"));
		// The underscore is added only when a suffix is given, so suffix "a" gives
		// "top_sys_cpu_a".
		if (StringUtils.isNotBlank(svdSuffix))
		    svdSuffix = '_' + svdSuffix;
		String deviceName = topName + '_' + walker.getModulePath(module).replace('.', '_') + svdSuffix;
		// This extension comes from getReportFileSuffix, unlike the fixed ".svd" used for masters
		// above.
		String fileName = deviceName + getReportFileSuffix();
		File outputPath = new File(outputDir, fileName);
		if (!outputDir.isDirectory())
		    outputDir.mkdirs();
		CmsisMasterDescriptor masterDescriptor = new CmsisMasterDescriptor(new File(svdFile));
		for (Map.Entry<String, String> assignment : assignmentsMap.entrySet()) {
		    String key = assignment.getKey();
		    if (StringUtils.startsWith(key, "cmsis.svd.vars.")) {
			// For example, key "cmsis.svd.vars.FOO" stores its value under "FOO".
			String var = StringUtils.removeStart(key, "cmsis.svd.vars.");
			masterDescriptor.getCmsisVars().put(var, assignment.getValue());
		    }
		}
		StAxCmsisMerger merger = new StAxCmsisMerger(masterDescriptor);
		File actuallyWritten = writeOneMergedSvd(deviceName, outputPath, merger);
		if (actuallyWritten != null)
		    mergedSvdFiles.add(actuallyWritten.getAbsolutePath());
	    }
	}
	return mergedSvdFiles;
    }

    private void addSlaveSvds(StAxCmsisMerger merger, IConnectionPoint master, BigInteger addressOffset,
	    EnsembleWalker walker) {
	for (EnsembleWalker.ElementInfo slaveInfo : walker.getSlaveInfos(master)) {
	    if (!slaveInfo.isConnectionPoint())
		continue;
	    Map<String, String> cmsisVars = slaveInfo.getCmsisVars();
	    File svdPath = slaveInfo.getSvdPath();
	    // Slaves without both an SVD path and variables are left out of the merge.
	    if (svdPath != null && cmsisVars != null) {
		// The slave's address is shifted by the offset of the master it is reached through: offset
		// 0x1000 plus slave address 0x200 gives 0x1200.
		BigInteger baseAddress = addressOffset.add(slaveInfo.getAddress());
		String instanceName = slaveInfo.getPath().replace('.', '_');
		String slaveName = slaveInfo.getName();
		CmsisSlaveDescriptor slaveDescriptor = new CmsisSlaveDescriptor(svdPath, baseAddress,
			instanceName, slaveName, cmsisVars);
		merger.addSlave(slaveDescriptor);
	    }
	}
    }

    /**
     * If multiple masters of the same module share this master's address group, add all slaves
     * assigned to those sibling masters as well.
     * 
     * @param merger
     * @param masterCp
     * @param masterDescriptor
     * @param walker
     */
    private void addSlaveSvdsFromMasterGroup(StAxCmsisMerger merger, IConnectionPoint masterCp,
	    CmsisMasterDescriptor masterDescriptor, EnsembleWalker walker) {
	List<IConnectionPoint> siblings = masterCp.getModule().getConnectionPoints();
	String svdAddressGroup = masterDescriptor.getAddressGroup();
	// With a blank group there is nothing to share, so only the master's own slaves are merged.
	if (StringUtils.isBlank(svdAddressGroup))
	    return;
	for (IConnectionPoint siblingCp : siblings) {
	    // Uses identity comparison so the master is never added twice. Only addressable masters of
	    // the same module are considered.
	    if (siblingCp != masterCp && EnsembleUtils.isAddressableMaster(siblingCp)) {
		CmsisMasterDescriptor siblingDescriptor = this.masterToDescriptor.get(siblingCp);
		if (siblingDescriptor == null)
		    continue;
		String siblingGroup = siblingDescriptor.getAddressGroup();
		if (svdAddressGroup.equals(siblingGroup)) {
		    // Add slaves of this sibling master to be merged into this master's file
		    this.addSlaveSvds(merger, siblingCp, siblingDescriptor.getAddressOffset(), walker);
		}
	    }
	}
    }

    private File writeOneMergedSvd(String deviceName, File outputPath, StAxCmsisMerger merger) {
	// The stream is closed even if writing fails. Any exception is logged and null is returned, so
	// the caller leaves this path out of its result list.
	try (FileOutputStream oStream = new FileOutputStream(outputPath)) {
	    merger.writeMergedSvd(oStream, deviceName);
	    oStream.flush();
	    return outputPath;
	} catch (Exception e) {
	    MessageUtils.errorF(logger, this, EMessageID.Other, CmsisMsgs.CMSIS_FILE_NOT_CREATED,
		    new Object[] { outputPath.getAbsolutePath() });
	}
	return null;
    }

}
