/* Stand-in for the host CAD tool's element (module, connection point or connection): only the members the generator calls. */
package com.torrazo.entityinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public interface IElement {

    String getName();

    void setName(String name);

    IElementClass<?> getElementClass();

    Collection<IParameterDescriptor> getParameterDescriptors();

    void setValue(String parameterName, Object parameterValue);

    void setValueString(String parameterName, String parameterValue);

    <T> T getValue(String parameterName, Class<T> clazz);

    String getValueString(String parameterName);

    boolean validate(IMessageLogger logger);

    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);

    boolean hasExtension(Class<?> clazz);

    <T> T getExtension(Class<T> clazz);
}
