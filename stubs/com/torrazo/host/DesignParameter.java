/* Stand-in for the host CAD tool's parameter descriptor of a component kind: a named text parameter with its default. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IParameterDescriptor;

public class DesignParameter implements IParameterDescriptor {

    private final String name;
    private final String defaultValue;

    public DesignParameter(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public Class<?> getType() {
        return String.class;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getDefaultValueString() {
        return defaultValue;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return false;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return null;
    }
}
