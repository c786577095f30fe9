/*
 * Describes a module wrapper as a catalog element class. The static factory derives the class name
 * from a parent name and the wrapped inner module's element class, and stores a prototype wrapper
 * that each new instance is cloned from. Most catalog queries return null or false. Only the name,
 * version, authorship tag and instance-extension check give real answers.
 */
package com.torrazo.sopc.generator.modules;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterStatics;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;
import com.google.common.base.Joiner;

import java.io.File;
import java.util.Collection;

/**
 * IElementClass for the module wrapper entity.
 */
public class ModuleWrapperClass implements IElementClass<ModuleWrapper> {

    private final String className;

    private final ModuleWrapper wrapper;

    private final IVersion version;

    /**
     * Private, so create is the only way to obtain an instance.
     */
    private ModuleWrapperClass(String className, ModuleWrapper wrapper,
            IVersion version) {
        this.className = className;
        this.wrapper = wrapper;
        this.version = version;

    }

    public boolean hasExtension(Class clazz) {
        return false;
    }

    public <T> T getExtension(Class<T> clazz) {
        return null;
    }

    public Class<?> getType() {
        return null;
    }

    public Class<?> getSubtype() {
        return null;
    }

    public String getName() {
        return className;
    }

    public IVersion getVersion() {
        return version;
    }

    public String getDisplayName() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public Collection<String> getCategories() {
        return null;
    }

    public Collection<File> getSourceFiles() {
        return null;
    }

    public <T> T getObject(Class<T> clazz) {
        return null;
    }

    /**
     * Only AUTHORSHIP yields a fixed string; every other key falls through to null.
     */
    public String getTag(ECatalogCardTag key) {
        switch (key) {
        case AUTHORSHIP:
            return "Sample Devices Ltd";
        default:
            break;
        }

        return null;
    }

    /**
     * Returns the result of clone rather than the stored prototype itself, so callers never
     * receive the wrapper passed to create.
     */
    public ModuleWrapper newInstance() {
        return wrapper.clone();
    }

    public Collection<IParameterStatics> getParameterStatics() {
        return null;
    }

    /**
     * Delegates to a static check on ModuleWrapper, so the answer does not depend on this object's
     * state.
     */
    public boolean instanceHasExtension(Class<?> clazz) {
        return ModuleWrapper.classHasExtension(clazz);
    }

    public static ModuleWrapperClass create(String parentElementClassName,
            ModuleWrapper wrapper, IVersion version) {

        // Stays null when the wrapper has no inner module or that module has no element class.
        String innerElementClassName = null;
        IModule innerModule = wrapper.getInnnerModule();
        if (innerModule != null) {
            IElementClass elementClass = innerModule.getElementClass();
            if (elementClass != null) {
                innerElementClassName = elementClass.getName();
            }
        }
        // skipNulls drops a null part: "Parent" and "Inner" give "Parent_Inner", a missing inner
        // name gives "Parent", and two nulls give an empty string.
        String className = Joiner.on("_").skipNulls()
                .join(parentElementClassName, innerElementClassName);

        return new ModuleWrapperClass(className, wrapper, version);

    }

}
