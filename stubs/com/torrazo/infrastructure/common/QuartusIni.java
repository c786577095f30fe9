/* Stand-in for the host CAD tool's quartus.ini settings: only the members the generator calls. */
package com.torrazo.infrastructure.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class QuartusIni {

    private static QuartusIni instance;

    private final Map<String, String> settings = new HashMap<String, String>();

    private QuartusIni(Path iniFile) {
        if (!Files.isRegularFile(iniFile)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(iniFile, StandardCharsets.UTF_8)) {
                int equals = line.indexOf('=');
                if (line.trim().startsWith("#") || equals <= 0) {
                    continue;
                }
                settings.put(line.substring(0, equals).trim().toLowerCase(), line.substring(equals + 1).trim());
            }
        } catch (IOException e) {
            settings.clear();
        }
    }

    public static synchronized QuartusIni getInstance() {
        if (instance == null) {
            instance = new QuartusIni(Paths.get("quartus.ini"));
        }
        return instance;
    }

    public boolean isEnabled(String name) {
        if (name == null) {
            return false;
        }
        String value = settings.get(name.toLowerCase());
        if (value == null) {
            return false;
        }
        value = value.toLowerCase();
        return value.equals("on") || value.equals("true") || value.equals("1") || value.equals("yes");
    }
}
