/* Stand-in for the host CAD tool's base of a system element (a system, or a loaded design's module, interface or connection): its name, kind, parameter values and change listeners. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ElementBase implements IElement {

    private String name;
    private final IElementClass<?> kind;
    private final List<IParameterDescriptor> parameters;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** An element whose parameters start at their defaults. */
    protected ElementBase(String name, IElementClass<?> kind, List<IParameterDescriptor> parameters) {
        this.name = name;
        this.kind = kind;
        this.parameters = parameters;
        for (IParameterDescriptor parameter : parameters) {
            values.put(parameter.getName(), parameter.getDefaultValueString());
        }
    }

    /** Takes on every value of another element of this kind, those without a descriptor too. */
    protected void copyValues(ElementBase other) {
        values.putAll(other.values);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", oldName, name);
    }

    @Override
    public IElementClass<?> getElementClass() {
        return kind;
    }

    @Override
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return Collections.unmodifiableList(parameters);
    }

    @Override
    public void setValue(String parameterName, Object parameterValue) {
        Object oldValue = values.put(parameterName, parameterValue);
        changeSupport.firePropertyChange(parameterName, oldValue, parameterValue);
    }

    @Override
    public void setValueString(String parameterName, String parameterValue) {
        setValue(parameterName, parameterValue);
    }

    @Override
    public <T> T getValue(String parameterName, Class<T> clazz) {
        Object value = values.get(parameterName);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    @Override
    public String getValueString(String parameterName) {
        Object value = values.get(parameterName);
        return value == null ? null : value.toString();
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        return true;
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return getExtension(clazz) != null;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return clazz.isInstance(this) ? clazz.cast(this) : null;
    }
}
