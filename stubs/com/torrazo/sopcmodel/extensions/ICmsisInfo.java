/* Stand-in for the host CAD tool's CMSIS/SVD information extension of a connection point: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

import java.io.File;
import java.math.BigInteger;
import java.util.Map;

public interface ICmsisInfo {

    File getCmsisSrcFile();

    Map<String, String> getCmsisVars();

    BigInteger getSvdAddressOffset();

    String getSvdAddressGroup();
}
