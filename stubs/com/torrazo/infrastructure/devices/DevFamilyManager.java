/* Stand-in for the host CAD tool's device family manager: a plain list of device family names. */
package com.torrazo.infrastructure.devices;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DevFamilyManager implements IDevFamilyManager {

    private static final String UNKNOWN = "Unknown";
    private static final String AUTO_DEVICE = "AUTO";
    private static final String UNKNOWN_DEVICE = "Unknown";

    private static final List<String> FAMILIES = Arrays.asList(
            "Agilex 7", "Agilex 5", "Agilex 3", "Stratix 10", "Arria 10", "Cyclone 10 GX", "Cyclone 10 LP",
            "MAX 10", "Stratix V", "Arria V", "Arria V GZ", "Cyclone V", "Stratix IV", "Arria II GX",
            "Arria II GZ", "Cyclone IV E", "Cyclone IV GX", "MAX V", "MAX II");

    private static final Map<String, String> PART_PREFIXES = new LinkedHashMap<String, String>();

    static {
        PART_PREFIXES.put("AGF", "Agilex 7");
        PART_PREFIXES.put("AGI", "Agilex 7");
        PART_PREFIXES.put("A5", "Agilex 5");
        PART_PREFIXES.put("A3", "Agilex 3");
        PART_PREFIXES.put("1S", "Stratix 10");
        PART_PREFIXES.put("10AS", "Arria 10");
        PART_PREFIXES.put("10AX", "Arria 10");
        PART_PREFIXES.put("10AT", "Arria 10");
        PART_PREFIXES.put("10CX", "Cyclone 10 GX");
        PART_PREFIXES.put("10CL", "Cyclone 10 LP");
        PART_PREFIXES.put("10M", "MAX 10");
        PART_PREFIXES.put("5S", "Stratix V");
        PART_PREFIXES.put("5AGZ", "Arria V GZ");
        PART_PREFIXES.put("5A", "Arria V");
        PART_PREFIXES.put("5C", "Cyclone V");
        PART_PREFIXES.put("EP4S", "Stratix IV");
        PART_PREFIXES.put("EP2AGX", "Arria II GX");
        PART_PREFIXES.put("EP2AGZ", "Arria II GZ");
        PART_PREFIXES.put("EP4CGX", "Cyclone IV GX");
        PART_PREFIXES.put("EP4CE", "Cyclone IV E");
        PART_PREFIXES.put("5M", "MAX V");
        PART_PREFIXES.put("EPM", "MAX II");
    }

    private static final DevFamilyManager INSTANCE = new DevFamilyManager();

    private DevFamilyManager() {
    }

    public static IDevFamilyManager getInstance() {
        return INSTANCE;
    }

    @Override
    public IDevFamily getUnknownDevFamily() {
        return () -> UNKNOWN;
    }

    @Override
    public String getDefaultFamily() {
        return FAMILIES.get(0);
    }

    @Override
    public boolean isUnknownFamily(String family) {
        return family == null || family.trim().isEmpty() || family.trim().equalsIgnoreCase(UNKNOWN);
    }

    @Override
    public boolean isValidDeviceFamily(String family) {
        return findFamily(family) != null;
    }

    @Override
    public String getPreferredName(String family) {
        String known = findFamily(family);
        return known == null ? family : known;
    }

    @Override
    public String getAutoDeviceName() {
        return AUTO_DEVICE;
    }

    @Override
    public String getUnknownDeviceName() {
        return UNKNOWN_DEVICE;
    }

    @Override
    public String getFamilyFromPart(String part) {
        if (part == null) {
            return null;
        }
        String upper = part.trim().toUpperCase();
        for (Map.Entry<String, String> entry : PART_PREFIXES.entrySet()) {
            if (upper.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public boolean checkFamilyEquivalence(String family, String[] families) {
        String known = getPreferredName(family);
        if (known == null || families == null) {
            return false;
        }
        for (String other : families) {
            if (known.equalsIgnoreCase(getPreferredName(other))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isValidPartName(String family, String part) {
        if (part == null || part.trim().isEmpty()) {
            return false;
        }
        String partFamily = getFamilyFromPart(part);
        return partFamily == null || checkFamilyEquivalence(partFamily, new String[] { family });
    }

    @Override
    public Set<String> getTraits(String family) {
        return Collections.emptySet();
    }

    private static String findFamily(String family) {
        if (family == null) {
            return null;
        }
        String key = normalize(family);
        for (String known : FAMILIES) {
            if (normalize(known).equals(key)) {
                return known;
            }
        }
        return null;
    }

    private static String normalize(String family) {
        return family.replaceAll("[\\s_]", "").toUpperCase();
    }
}
