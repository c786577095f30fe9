package com.torrazo.sopc.generator.systemview;

import com.torrazo.entityinterfaces.IConnection;
import com.google.common.base.Joiner;

import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * View of an {@link IConnection} with no detached or otherwise lazy loaded fields.
 * <p>
 * The start and end points are stored by name as "module/interface" instead of by reference.
 * <p>
 * Parameters are stored as {@link ParameterValue}s.
 */
@XmlAccessorType(XmlAccessType.NONE)
class ConnectionView extends ElementView<ConnectionView, ChangedConnection> implements IDiffableValue<ConnectionView, ChangedConnection>
{
    @XmlElement
    String end;
    @XmlElement
    String start;
    
    private static Joiner slashJoin = Joiner.on("/");
    private static Joiner hashJoin = Joiner.on("#");

    /** JAXB only. */
    private ConnectionView()
    {
        super();
    }

    public ConnectionView(IConnection ic)
    {
        super(ic);
        name = ic.getName();
        // Stored as "module/interface", e.g. module "cpu" with interface "m0" gives "cpu/m0".
        start = slashJoin.join(ic.getStart().getModule().getName(), ic.getStart().getName());
        end = slashJoin.join(ic.getEnd().getModule().getName(), ic.getEnd().getName());
        // Collected into a Set, so equal ParameterValues collapse to one.
        parameters = ic.getParameterDescriptors().stream().map(pd -> new ParameterValue(pd, ic)).collect(Collectors.toSet());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof ConnectionView))
        {
            return false;
        }
        ConnectionView o2 = (ConnectionView)obj;
        return super.equals(obj) && Objects.equals(end, o2.end) && Objects.equals(start, o2.start);
    }

    /**
     * Unique value for this connection pair for the given system.
     * 
     * @return hash friendly value for the connection-- essentially an address
     */
    public String connectionKey()
    {
        // The key is "start#end", so direction matters: swapping start and end gives a different
        // key. Joiner throws NullPointerException if either is null.
        return hashJoin.join(start, end);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields equals compares, keeping the equals/hashCode contract.
        return Objects.hash(end, start, super.hashCode());
    }

    @Override
    public ChangedConnection diff(ConnectionView other)
    {
        return new ChangedConnection(this, other);
    }
}
