package com.torrazo.sopc.generator.cmsis;

import com.torrazo.utilities.StringResource;

/**
 * Simple class to hold all CMSIS messages as enums, plus a toString for easy message strings.
 * 
 */
public enum CmsisMsgs {
    CANT_READ_DEVICE_NAME, CMSIS_FILE_NOT_FOUND, CMSIS_FILE_NOT_CREATED, CMSIS_PERIPHS_XML_ERROR, CMSIS_PERIPHS_FILE_ERROR, CMSIS_CMD_REPORT_NAME, CMSIS_CMD_HELP_DESCRIPTION;

    /**
     * Format message without parameters
     * 
     * @return String with the message.
     */
    @Override
    public String toString() {
	return StringResource.getResourceString(this);
    }
}
