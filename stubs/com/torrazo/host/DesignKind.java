/* Stand-in for the host CAD tool's element class (kind) of a loaded design: a component kind or system with its version and parameters, or the kind of an interface or connection. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.util.ElementClassBase;
import com.torrazo.sopcmodel.util.Version;

import org.w3c.dom.Element;

import java.util.Collections;
import java.util.List;

public class DesignKind extends ElementClassBase<IModule> {

    private final List<IParameterDescriptor> parameters;
    private final Element definition;
    private final DesignLoader loader;

    public DesignKind(String name) {
        this(name, null, Collections.<IParameterDescriptor>emptyList(), null, null);
    }

    public DesignKind(String name, String version, List<IParameterDescriptor> parameters, Element definition, DesignLoader loader) {
        super(name, name, Version.create(version == null || version.isEmpty() ? "1.0" : version));
        this.parameters = parameters;
        this.definition = definition;
        this.loader = loader;
    }

    public List<IParameterDescriptor> getParameters() {
        return parameters;
    }

    public Element getDefinition() {
        return definition;
    }

    @Override
    public IModule newInstance() {
        return loader == null ? null : loader.instantiate(this, getName());
    }
}
