package com.torrazo.sopc.generator.systemview;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.naming.IVersionTypeAdapter;

import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An abstract view of a {@link IElement}.
 * <p>
 * This strips the reference mapping of the element and keeps its name, class name, version and parameters.
 * Parameters are stored as {@link ParameterValue}s.
 * <p>
 * Changes between two views are represented by a {@link ChangedElement}.
 */
public abstract class ElementView<Y extends ElementView<Y, X>, X extends ChangedElement<X, Y>> implements
        IDiffableValue<Y, X>
{
    @XmlElementWrapper(name = "parameters")
    @XmlElement(name = "parameter")
    protected Set<ParameterValue> parameters;
    @XmlElement
    private String className;
    @XmlElement
    @XmlJavaTypeAdapter(IVersionTypeAdapter.class)
    private IVersion version;
    @XmlElement
    String name;

    /** JAXB only. */
    protected ElementView()
    {
    }

    public ElementView(IElement workingElement)
    {
        name = workingElement.getName();
        IElementClass<?> workingClass = workingElement.getElementClass();
        className = workingClass.getName();
        version = workingClass.getVersion();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof ElementView))
        {
            return false;
        }
        ElementView<Y, X> o2 = (ElementView<Y, X>)obj;
        return Objects.equals(name, o2.name) && Objects.equals(version, o2.version) && Objects.equals(className, o2.className) && Objects.equals(parameters, o2.parameters);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, version, className, parameters);
    }

    public String getClassName()
    {
        return className;
    }

    public IVersion getVersion()
    {
        return version;
    }

    public Set<ParameterValue> getParameters()
    {
        return parameters;
    }

    public String getName()
    {
        return name;
    }

}
