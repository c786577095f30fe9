/* Stand-in for the host CAD tool's device family manager: only the members the generator calls. */
package com.torrazo.infrastructure.devices;

import java.util.Set;

public interface IDevFamilyManager {

    interface IDevFamily {

        String getDisplayName();
    }

    IDevFamily getUnknownDevFamily();

    String getDefaultFamily();

    boolean isUnknownFamily(String family);

    boolean isValidDeviceFamily(String family);

    String getPreferredName(String family);

    String getAutoDeviceName();

    String getUnknownDeviceName();

    String getFamilyFromPart(String part);

    boolean checkFamilyEquivalence(String family, String[] families);

    boolean isValidPartName(String family, String part);

    Set<String> getTraits(String family);
}
