package com.torrazo.sopc.generator.systemview;

import javax.xml.bind.annotation.XmlElement;

/**
 * Generic field change container for use within the changed set between two elements.
 *
 * @param <T> The type which wraps the old and new fields necessary to indicate a change.
 */
public class ChangeFieldPair<T> implements IDiffValue<ChangeFieldPair<T>>
{
    @XmlElement
    protected T oldValue;
    @XmlElement
    protected T newValue;

    @Override
    public ChangeFieldPair<T> flip()
    {
        T temp = oldValue;
        oldValue = newValue;
        newValue = temp;
        return this;
    }
}
