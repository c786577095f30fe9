package com.torrazo.sopc.generator.cmsis;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to group information needed to map a master's address domain, and the file containing its
 * CMSIS device description.
 *
 */
public class CmsisMasterDescriptor {
    /**
     * SVD file of the master.
     */
    private File svdFile;
    
    /**
     * Variables specified in ICmsisInfo extension of a master.
     */
    private Map<String, String> cmsisVars;
    
    /**
     * Added to base address of each slave in addressMap of this master.
     */
    BigInteger addressOffset;
    
    /**
     * Grouping name of this master. A CMSIS/SVD file can span multiple address domains, but must have the same group value.
     */
    String addressGroup;

    /**
     * Creates a descriptor with an AddressOffset, AddressGroup and cmsis variables.
     * @param srcFile Master's SVD file.
     * @param addressOffset Address offset for this master. This value is added to the base address of a slave peripheral in the addressMap.
     * @param addressGroup Grouping name of this master for SVD files that span multiple address domains. For most masters, this variable will be empty.
     * @param cmsisVars Device binding parameters set in CMSIS tab.
     */
    public CmsisMasterDescriptor(File srcFile, BigInteger addressOffset, String addressGroup, Map<String, String> cmsisVars) {
	this.svdFile = srcFile;
	this.addressOffset = addressOffset;
	this.addressGroup = addressGroup;
	this.cmsisVars = cmsisVars;
    }

    /**
     * Used to construct from "cmsis.svd.file" extended attribute of module.
     * @param srcFile Master's SVD file.
     */
    public CmsisMasterDescriptor(File srcFile){
	this.svdFile = srcFile;
	this.addressOffset = BigInteger.ZERO;
	this.addressGroup = "";
	this.cmsisVars = new HashMap<String, String>();
    }

    /**
     * @return the svdFile
     */
    public File getSvdFile() {
	return svdFile;
    }

    /**
     * @return the addressOffset
     */
    public BigInteger getAddressOffset() {
	return addressOffset;
    }

    /**
     * @return the addressGroup
     */
    public String getAddressGroup() {
	return addressGroup;
    }

    /**
     * @return the cmsisVars
     */
    public Map<String, String> getCmsisVars() {
	return cmsisVars;
    }

}
