/* Stand-in for the host CAD tool's talkback (usage record) writer: only the members the generator calls. */
package com.torrazo.sopcreport.talkback09;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.altNode.AltNode;

public final class Talkback09 {

    private Talkback09() {
    }

    public static AltNode getSystemTalkback(IModule system, int level) {
        AltNode result = new AltNode(level == 0 ? "talkback" : "subsystem");
        AltNode.Builder b = new AltNode.Builder(result);
        addModuleInfo(b, system);
        b.addAssignment("level", String.valueOf(level));

        IModuleSystem2 contents = system == null ? null : (IModuleSystem2) system.getExtension(IModuleSystem2.class);
        if (contents != null) {
            b.addAssignment("moduleCount", String.valueOf(contents.getModules().size()));
            b.addAssignment("connectionCount", String.valueOf(contents.getConnections().size()));
            for (IModule module : contents.getModules()) {
                if (module.getExtension(IModuleSystem2.class) != null) {
                    b.addChild(getSystemTalkback(module, level + 1));
                } else {
                    b.beginSection("module");
                    addModuleInfo(b, module);
                    b.endSection();
                }
            }
        }
        return result;
    }

    private static void addModuleInfo(AltNode.Builder b, IModule module) {
        if (module == null) {
            return;
        }
        IElementClass<?> ec = module.getElementClass();
        b.addAssignment("name", module.getName());
        if (ec != null) {
            b.addAssignment("kind", ec.getName());
            if (ec.getVersion() != null) {
                b.addAssignment("version", Version.toString(ec.getVersion()));
            }
        }
        for (IParameterDescriptor pd : module.getParameterDescriptors()) {
            b.beginSection("parameter");
            b.addAssignment("name", pd.getName());
            b.addAssignment("value", module.getValueString(pd.getName()));
            b.endSection();
        }
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            b.beginSection("interface");
            b.addAssignment("name", cp.getName());
            b.addAssignment("kind", cp.getType());
            b.endSection();
        }
    }
}
