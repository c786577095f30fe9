/*
 * Holds dot-joined paths to elements of a CMSIS SVD device description, plus a helper that joins a
 * deque of names the same way. The helper yields strings in the same form as those path constants.
 */
package com.torrazo.sopc.generator.cmsis;

import java.util.Deque;

public class CmsisSvdUtils {
    public static final String DEVICE_TAG = "device";
    public static final String NAME_TAG = "name";
    public static final String PERIPHERAL_TAG = "peripheral";
    public static final String PERIPHERALS_TAG = "peripherals";

    public static final String DEVICE_NAME_XML_PATH = DEVICE_TAG + '.'
	    + NAME_TAG;
    public static final String PERIPHERALS_XML_PATH = DEVICE_TAG + '.'
	    + PERIPHERALS_TAG;
    public static final String PERIPHERAL_XML_PATH = PERIPHERALS_XML_PATH + '.'
	    + PERIPHERAL_TAG;
    /**
     * Expands to "device.peripherals.peripheral.baseAddress".
     */
    public static final String BASE_ADDRESS_XML_PATH = PERIPHERAL_XML_PATH + '.'
    	    + "baseAddress";
    public static final String PERIPHERAL_NAME_XML_PATH = PERIPHERAL_XML_PATH + '.'
	    + NAME_TAG;


    /**
     * 
     * @param list
     * @return List formatted with "dot" separator.
     */
    public static String formatList(Deque<String> list) {
	StringBuilder dotSepString = new StringBuilder();
	boolean first = true;
	for (String item : list) {
	    // The flag puts a dot only between items, so ["device","name"] gives "device.name" and an
	    // empty deque gives "".
	    if (first)
		first = false;
	    else
		dotSepString.append('.');
	    dotSepString.append(item);
	}
	return dotSepString.toString();
    }

    /**
     * Cr constant.
     */
    public static final String CR = "\n";
}
