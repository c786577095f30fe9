package com.torrazo.sopc.generator.systemview;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Represents the change between two {@link ParameterValue} elements.
 * <p>
 * Only used as a container to report differences between two implementations of {@link ParameterValue}.
 * This includes additions or deletions as indicated by the change type.
 *
 * @see ChangedElement
 * @see IDiffValue
 */
@XmlAccessorType(XmlAccessType.FIELD)
class ChangedParameterValue extends BaseChange<ChangedParameterValue> implements IDiffValue<ChangedParameterValue>
{
    @XmlAttribute
    private String name;
    @XmlElement
    ChangeFieldPair<String> value;
    
    ChangedParameterValue()
    {
        super();
        value = new ChangeFieldPair<String>();
    }

    protected ChangedParameterValue(ParameterValue oldElement, ParameterValue newElement)
    {
        super(oldElement, newElement);
        value = new ChangeFieldPair<String>();
        constructOldFields(oldElement);
        constructNewFields(newElement);
    }

    private void constructNewFields(ParameterValue newElement)
    {
        if (newElement == null)
        {
            return;
        }
        name = newElement.getName();
        value.newValue = newElement.getValue();
    }

    private void constructOldFields(ParameterValue oldElement)
    {
        if (oldElement == null)
        {
            return;
        }
        name = oldElement.getName();
        value.oldValue = oldElement.getValue();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public ChangedParameterValue flip()
    {
        super.flip();
        value.flip();
        return this;
    }
}
