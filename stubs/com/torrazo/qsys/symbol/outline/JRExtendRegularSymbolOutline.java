/* Stand-in for the host CAD tool's block symbol outline: only the members the generator calls. */
package com.torrazo.qsys.symbol.outline;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;

import java.util.ArrayList;
import java.util.List;

public class JRExtendRegularSymbolOutline {

    private IModule module;
    private boolean showInterfaces;
    private boolean viewMode;
    private String titleText;
    private boolean titleVisible;
    private final List<Pin> pins = new ArrayList<Pin>();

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
            boolean right = cp.isStart();
            for (IPort port : cp.getPorts()) {
                String direction = port.getDirection() == null ? "Input" : port.getDirection().name();
                String group = showInterfaces ? cp.getName() : null;
                pins.add(new Pin(group, port.getName(), direction, port.getWidth(), right));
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

    public List<Pin> getPins() {
        return pins;
    }

    public static class Pin {
        private final String group;
        private final String name;
        private final String direction;
        private final int width;
        private final boolean right;

        Pin(String group, String name, String direction, int width, boolean right) {
            this.group = group;
            this.name = name;
            this.direction = direction;
            this.width = width;
            this.right = right;
        }

        public String getGroup() {
            return group;
        }

        public String getName() {
            return name;
        }

        public String getDirection() {
            return direction;
        }

        public int getWidth() {
            return width;
        }

        public boolean isRight() {
            return right;
        }
    }
}
