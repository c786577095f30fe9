/* Stand-in for the host CAD tool's factory of the system of debug modules: only the members the generator calls. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.extensions.IElementExtAssignments;

import java.util.Map;

public class DebugModulesOnlySystemFactory {

    private static final String[] DEBUG_ASSIGNMENTS = { "debug.hostConnection", "debug.providesServices" };

    public static boolean containsDebugModules(IModule system) {
        IModuleSystem2 modules = system == null ? null : system.getExtension(IModuleSystem2.class);
        if (modules == null) {
            return false;
        }
        for (IModule module : modules.getModules()) {
            if (isDebugModule(module) || containsDebugModules(module)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDebugModule(IModule module) {
        IElementExtAssignments assignments = module.getExtension(IElementExtAssignments.class);
        if (assignments == null || assignments.getExtAssignments() == null) {
            return false;
        }
        Map<String, String> map = assignments.getExtAssignments();
        for (String key : DEBUG_ASSIGNMENTS) {
            String value = map.get(key);
            if (value != null && !value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
