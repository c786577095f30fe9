package com.torrazo.sopc.generator.cmsis;

import java.io.File;
import java.math.BigInteger;
import java.util.Map;

/**
 * Used to group information needed to map one peripheral in a master's address domain.
 * 1 CmsisMasterDescriptor has multiple CmsisSlaveDescriptors associated with it.
 */
public class CmsisSlaveDescriptor {
    
    /**
     * SVD File for this slave.
     */
    private File slaveFile;
    
    /**
     * Slave base address.
     */
    private BigInteger baseAddress;
    
    /**
     * Name for this slave.
     */
    private String instanceName;
    
    /**
     * Connection point name of this slave.
     */
    private String cpName;
    
    /**
     * Binding parameters declared in CMSIS tab.
     */
    private Map<String, String> cmsisVars;
    
    CmsisSlaveDescriptor(File slaveFile, BigInteger baseAddress, String instanceName, String cpName, Map<String, String> cmsisVars)
    {
	this.slaveFile = slaveFile;
	this.baseAddress = baseAddress;
	this.instanceName = instanceName;
	this.cpName = cpName;
	this.cmsisVars = cmsisVars;
    }

    public File getSlaveFile() {
        return slaveFile;
    }

    public BigInteger getBaseAddress() {
        return baseAddress;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getCpName() {
        return cpName;
    }

    public Map<String, String> getCmsisVars() {
        return cmsisVars;
    }
    
    public void setCmsisVars(Map<String, String> map) {
        cmsisVars = map;
    }
    
    @Override
    public String toString() {
	StringBuilder builder = new StringBuilder();
	if (slaveFile != null)
	    builder.append("Slave File: " + slaveFile.getAbsolutePath() + '\n');
	if (baseAddress != null)
	    builder.append("   Base Address: " + String.format("0x%x", baseAddress) + '\n');
	if (instanceName != null)
	    builder.append("   Instance Name: " + instanceName);
	if (cpName != null)
	    builder.append(" (" + cpName + ")");
	builder.append("\n");
	if (cmsisVars != null)
	    for (Map.Entry<String, String> varAssign : cmsisVars.entrySet()) {
		builder.append(String.format("   Variable: %s = '%s'", varAssign.getKey(), varAssign.getValue()));
	    }
	return builder.toString();
    }

}
