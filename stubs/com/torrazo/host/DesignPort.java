/* Stand-in for the host CAD tool's port of an interface: name, role, direction and width. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IPort;

public class DesignPort implements IPort {

    private final String name;
    private final String role;
    private final Direction direction;
    private final int width;

    public DesignPort(String name, String role, Direction direction, int width) {
        this.name = name;
        this.role = role;
        this.direction = direction;
        this.width = width;
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return false;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public String getVhdlWidthExpression() {
        return Integer.toString(width);
    }

    @Override
    public int getLowerBound() {
        return 0;
    }

    @Override
    public VhdlType getVhdlType() {
        return width > 1 ? VhdlType.STD_LOGIC_VECTOR : VhdlType.STD_LOGIC;
    }

    @Override
    public String getRole() {
        return role;
    }
}
