/* Stand-in for the host CAD tool's program launcher: only the members the generator calls. */
package com.torrazo.utilities;

import java.io.IOException;

public class Launcher {

    public static int createAndRunCommand(String[] command) {
        if (command == null || command.length == 0) {
            return -1;
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.inheritIO();
        try {
            Process process = builder.start();
            return process.waitFor();
        } catch (IOException e) {
            System.err.println("Could not run " + command[0] + ": " + e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
