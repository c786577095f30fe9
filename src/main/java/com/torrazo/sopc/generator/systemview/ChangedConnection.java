package com.torrazo.sopc.generator.systemview;

import com.google.common.base.Joiner;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Represents the change between two {@link ConnectionView} elements.
 * <p>
 * Only used as a container to report differences between two connections. This includes additions or deletions as
 * indicated by the change type.
 *
 * @see ConnectionView
 * @see InstanceData
 */
@XmlAccessorType(XmlAccessType.FIELD)
class ChangedConnection extends ChangedElement<ChangedConnection, ConnectionView> implements IDiffValue<ChangedConnection>
{
    @XmlAttribute
    protected String start;
    @XmlAttribute
    protected String end;
    
    private static Joiner hashJoin = Joiner.on("#");

    ChangedConnection()
    {
        super();
    }

    public ChangedConnection(ConnectionView oldElement, ConnectionView newElement)
    {
        super(oldElement, newElement);
        oldValues(oldElement);
        newValues(newElement);
    }

    private void oldValues(ConnectionView oldElement)
    {
        if (oldElement != null)
        {
            start = oldElement.start;
            end = oldElement.end;
        }
    }

    private void newValues(ConnectionView newElement)
    {
        if (newElement != null)
        {
            start = newElement.start;
            end = newElement.end;
        }
    }
    
    /**
     * Unique value for this connection pair for the given system.
     * 
     * @return hash friendly value for the connection-- essentially an address
     */
    public String connectionKey()
    {
        return hashJoin.join(start, end);
    }
    
    @Override
    public ChangedConnection flip()
    {
        super.flip();
        return this;
    }

}
