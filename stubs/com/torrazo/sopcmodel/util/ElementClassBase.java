/* Stand-in for the host CAD tool's base of an element class (the kind of an element): its name, display name and version, with no extensions, tags or source files. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

public abstract class ElementClassBase<T> implements IElementClass<T> {

    private final String name;
    private final String displayName;
    private final IVersion version;

    protected ElementClassBase(String name, String displayName, IVersion version) {
        this.name = name;
        this.displayName = displayName;
        this.version = version;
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
        return displayName;
    }

    @Override
    public String getDescription() {
        return displayName;
    }

    @Override
    public String getTag(ECatalogCardTag key) {
        return null;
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
