package com.torrazo.sopc.generator.systemview;

import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Represents the change between two {@link InstanceData} elements.
 * <p>
 * Only used as a container to report differences between two implementations of {@link InstanceData}, including
 * their connections. This includes additions or deletions as indicated by the change type.
 *
 * @see ElementView
 * @see InstanceData
 * @see ParameterValue
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ChangedModule extends ChangedElement<ChangedModule, InstanceData> implements IDiffValue<ChangedModule>
{
    @XmlAttribute
    private String path;
    @XmlElement(name = "connection")
    private Set<ChangedConnection> connections;

    ChangedModule()
    {
        super();
        connections = new HashSet<ChangedConnection>();
    }

    public ChangedModule(InstanceData oldElement, InstanceData newElement)
    {
        super(oldElement, newElement);
        connections = new HashSet<ChangedConnection>();
        makePath(oldElement, newElement);
        DiffMapTool<InstanceData, ConnectionView, ChangedConnection> mapper = new DiffMapTool<InstanceData, ConnectionView, ChangedConnection>(oldElement, newElement, id -> id.getConnections(), v -> v.connectionKey(), cc -> cc.connectionKey());
        connections.addAll(mapper.gatherResults().values());
    }

    private void makePath(InstanceData oldElement, InstanceData newElement)
    {
        if (oldElement != null)
        {
            path = oldElement.getPath();
        }
        if (Strings.isNullOrEmpty(path) && newElement != null)
        {
            path = newElement.getPath();
        }
    }

    @Override
    public String toString()
    {
        return Strings.isNullOrEmpty(path) ? name : path;
    }

    @Override
    public ChangedModule flip()
    {
        super.flip();
        connections = connections.stream().map(x -> x.flip()).collect(Collectors.toSet());
        return this;
    }
}
