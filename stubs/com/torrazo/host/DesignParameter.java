/* Stand-in for the host CAD tool's parameter descriptor of a component kind: a named text parameter with its default. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;

public class DesignParameter implements IParameterDescriptor, IParameterRequestSystemInfo {

    private final String name;
    private final String defaultValue;
    private final ESystemInfoType systemInfo;

    public DesignParameter(String name, String defaultValue) {
        this(name, defaultValue, null);
    }

    /** A parameter that the system fills with system info of the given type. */
    public DesignParameter(String name, String defaultValue, ESystemInfoType systemInfo) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.systemInfo = systemInfo;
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
        return getExtension(clazz) != null;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return clazz == IParameterRequestSystemInfo.class && systemInfo != null ? clazz.cast(this) : null;
    }

    @Override
    public ESystemInfoType getSystemInfoType() {
        return systemInfo;
    }

    @Override
    public String getSystemInfoArg() {
        return null;
    }
}
