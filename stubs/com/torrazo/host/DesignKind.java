/* Stand-in for the host CAD tool's element class (kind) of a loaded design: a component kind or system with its version and parameters, or the kind of an interface or connection. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import org.w3c.dom.Element;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DesignKind implements IElementClass<IModule> {

    private final String name;
    private final IVersion version;
    private final List<IParameterDescriptor> parameters;
    private final Element definition;
    private final DesignLoader loader;

    public DesignKind(String name) {
        this(name, null, Collections.<IParameterDescriptor>emptyList(), null, null);
    }

    public DesignKind(String name, String version, List<IParameterDescriptor> parameters, Element definition, DesignLoader loader) {
        this.name = name;
        this.version = Version.create(version == null || version.isEmpty() ? "1.0" : version);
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
        return loader == null ? null : loader.instantiate(this, name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IVersion getVersion() {
        return version;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getDescription() {
        return name;
    }

    @Override
    public String getTag(ECatalogCardTag key) {
        return null;
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return false;
    }

    @Override
    public <E> E getExtension(Class<E> clazz) {
        return null;
    }

    @Override
    public Collection<File> getSourceFiles() {
        return Collections.emptyList();
    }
}
