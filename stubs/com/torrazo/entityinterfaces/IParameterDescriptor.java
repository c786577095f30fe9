/* Stand-in for the host CAD tool's parameter descriptor: only the members the generator calls. */
package com.torrazo.entityinterfaces;

public interface IParameterDescriptor {

    String getName();

    String getDisplayName();

    Class<?> getType();

    Object getDefaultValue();

    String getDefaultValueString();

    boolean isEnabled();

    boolean hasExtension(Class<?> clazz);

    <T> T getExtension(Class<T> clazz);
}
