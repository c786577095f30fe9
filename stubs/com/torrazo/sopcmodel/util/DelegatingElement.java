/* Stand-in for the host CAD tool's element wrapper: an element that hands every IElement call on to the element it wraps (the wrapper overrides what it changes). */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public abstract class DelegatingElement<E extends IElement> implements IElement {

    protected final E inner;

    protected DelegatingElement(E inner) {
        this.inner = inner;
    }

    @Override
    public String getName() {
        return inner.getName();
    }

    @Override
    public void setName(String name) {
        inner.setName(name);
    }

    @Override
    public IElementClass<?> getElementClass() {
        return inner.getElementClass();
    }

    @Override
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        return inner.getParameterDescriptors();
    }

    @Override
    public void setValue(String parameterName, Object parameterValue) {
        inner.setValue(parameterName, parameterValue);
    }

    @Override
    public void setValueString(String parameterName, String parameterValue) {
        inner.setValueString(parameterName, parameterValue);
    }

    @Override
    public <T> T getValue(String parameterName, Class<T> clazz) {
        return inner.getValue(parameterName, clazz);
    }

    @Override
    public String getValueString(String parameterName) {
        return inner.getValueString(parameterName);
    }

    @Override
    public boolean validate(IMessageLogger logger) {
        return inner.validate(logger);
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        inner.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        inner.removeChangeListener(listener);
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return inner.hasExtension(clazz);
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        return inner.getExtension(clazz);
    }
}
