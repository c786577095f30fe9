/* Stand-in for the host CAD tool's block symbol outline: only the members the generator calls. */
package com.torrazo.qsys.symbol.outline;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.utilities.altNode.AltNode;

import java.util.ArrayList;
import java.util.List;

public class JRExtendRegularSymbolOutline {

    private IModule module;
    private boolean showInterfaces;
    private boolean viewMode;
    private String titleText;
    private boolean titleVisible;
    private final List<AltNode> pins = new ArrayList<AltNode>();

    public void init(IModule module, boolean showInterfaces) {
        this.module = module;
        this.showInterfaces = showInterfaces;
        this.titleText = module == null ? null : module.getName();
        this.titleVisible = true;
        this.pins.clear();
    }

    public void setViewMode(boolean viewMode) {
        this.viewMode = viewMode;
    }

    public boolean isViewMode() {
        return viewMode;
    }

    public void createOutline() {
        pins.clear();
        if (module == null) {
            return;
        }
        for (IConnectionPoint cp : module.getConnectionPoints()) {
            for (IPort port : cp.getPorts()) {
                AltNode pin = new AltNode("pin");
                pin.setValue("name", port.getName());
                pin.setValue("direction", port.getDirection() == null ? "Input" : port.getDirection().name());
                pin.setValue("width", String.valueOf(port.getWidth()));
                pin.setValue("side", cp.isStart() ? "right" : "left");
                if (showInterfaces) {
                    pin.setValue("interface", cp.getName());
                }
                pins.add(pin);
            }
        }
    }

    public void setTitleText(String titleText, boolean visible) {
        this.titleText = titleText;
        this.titleVisible = visible;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    /** The pins as cnx {@code pin} sections: name, direction, width, side and (when the interfaces show) interface. */
    public List<AltNode> getPins() {
        return pins;
    }
}
