/*
 * Records how an element's name, version, class name and parameters differ between an old and a
 * new ElementView, in a form JAXB can write to XML. Either side may be null, which marks an
 * addition or a deletion. The constructor fills the old fields first, then the new ones, then
 * diffs the parameters by name. flip swaps old and new values throughout and returns the same
 * object.
 */
package com.torrazo.sopc.generator.systemview;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Represents the change between two {@link ElementView} elements.
 * <p>
 * Only used as a container to report differences between two elements, including their version, class name and
 * parameters. This includes additions or deletions as indicated by the change type.
 *
 * @see ElementView
 * @see InstanceData
 * @see ParameterValue
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class ChangedElement<X extends ChangedElement<X, Y>, Y extends ElementView<Y, X>> extends BaseChange<X>
{
    /**
     * Set from the old element, then overwritten by the new element when present, so a renamed
     * element reports its new name.
     */
    @XmlAttribute
    String name;
    @XmlElement
    private ChangeFieldPair<String> version;
    @XmlElement
    private ChangeFieldPair<String> elementClass;
    @XmlElement(name = "parameter")
    private Set<ChangedParameterValue> parameters;

    /**
     * Leaves the version, class and parameter holders empty rather than null, so flip and the
     * getters work on an instance with no data.
     */
    ChangedElement()
    {
        super();
        version = new ChangeFieldPair<String>();
        elementClass = new ChangeFieldPair<String>();
        parameters = new HashSet<ChangedParameterValue>();
    }

    public ChangedElement(Y oldElement, Y newElement)
    {
        super(oldElement, newElement);
        version = new ChangeFieldPair<String>();
        elementClass = new ChangeFieldPair<String>();
        parameters = new HashSet<ChangedParameterValue>();
        constructOldFields(oldElement);
        constructNewFields(newElement);
        // Parameters are matched by name on both sides, and each resulting change becomes one
        // entry in the set.
        constructParameterSet(oldElement, newElement);
    }

    private void constructParameterSet(Y oldElement, Y newElement)
    {
        DiffMapTool<Y, ParameterValue, ChangedParameterValue> mapper = new DiffMapTool<Y, ParameterValue, ChangedParameterValue>(oldElement, newElement, col -> col.getParameters(), v -> v.getName(), cv -> cv.getName());
        parameters.addAll(mapper.gatherResults().values());
    }

    private void constructNewFields(Y newElement)
    {
        if (newElement == null)
        {
            return;
        }
        // A null version leaves that side of the version pair unset, while the class name is
        // copied even when null.
        if (newElement.getVersion() != null)
        {
            version.newValue = newElement.getVersion().toString();
        }
        elementClass.newValue = newElement.getClassName();
        name = newElement.getName();
    }

    private void constructOldFields(Y oldElement)
    {
        if (oldElement == null)
        {
            return;
        }
        if (oldElement.getVersion() != null)
        {
            version.oldValue = oldElement.getVersion().toString();
        }
        elementClass.oldValue = oldElement.getClassName();
        name = oldElement.getName();
    }

    public String getName()
    {
        return name;
    }

    @Override
    public X flip()
    {
        super.flip();
        version.flip();
        elementClass.flip();
        // Each parameter change is flipped, and the results are gathered into a new set that
        // replaces the old one.
        parameters = parameters.stream().map(x -> x.flip()).collect(Collectors.toSet());
        // The cast holds only when X is the concrete subclass of this object, as the type bound
        // requires.
        return (X)this;
    }
}
