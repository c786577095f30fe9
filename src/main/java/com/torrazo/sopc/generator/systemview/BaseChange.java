package com.torrazo.sopc.generator.systemview;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Base for change records that tracks how an element changed between an old and a new version.
 *
 * @param <X> type of wrapping child which extends this type
 */
public class BaseChange<X extends BaseChange<X>> implements IDiffValue<X>
{
    @XmlAttribute
    public IDiffValue.ChangeType changeType;

    BaseChange()
    {

    }

    BaseChange(IDiffableValue<?, ?> oldElement, IDiffableValue<?, ?> newElement)
    {
        if (newElement == null)
        {
            // no new element, so it was deleted
            changeType = IDiffValue.ChangeType.DELETED;
        }
        else if (oldElement == null)
        {
            // no old element, so it was added
            changeType = IDiffValue.ChangeType.ADDED;
        }
        else
        {
            // both exist so calculate their equality
            if (!newElement.equals(oldElement))
            {
                changeType = IDiffValue.ChangeType.CHANGED;
            }
            else
            {
                changeType = IDiffValue.ChangeType.UNCHANGED;
            }
        }
    }

    @Override
    public X flip()
    {
        switch (changeType)
        {
            case DELETED :
                changeType = IDiffValue.ChangeType.ADDED;
                break;
            case ADDED :
                changeType = IDiffValue.ChangeType.DELETED;
                break;
            default :
                break;
        }
        return (X)this;
    }
}
