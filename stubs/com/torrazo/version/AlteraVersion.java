/* Stand-in for the host CAD tool's own version: only the members the generator calls. */
package com.torrazo.version;

import com.torrazo.sopcmodel.util.Version;

public class AlteraVersion {

    private static final String VERSION_STRING = "23.1";

    public static final Version VERSION = Version.create(VERSION_STRING);

    public static String getAlteraVersion() {
        return VERSION_STRING;
    }
}
