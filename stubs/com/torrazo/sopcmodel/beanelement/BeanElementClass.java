/* Stand-in for the host CAD tool's element class of a Java bean element (named by BeanElementAnnotation): only the members the generator calls. */
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;

public class BeanElementClass<T> implements IElementClass<T> {

    private final Class<T> beanClass;
    private final String name;
    private final String displayName;

    private BeanElementClass(Class<T> beanClass) {
        this.beanClass = beanClass;
        BeanElementAnnotation.Name nameAnnotation = beanClass.getAnnotation(BeanElementAnnotation.Name.class);
        BeanElementAnnotation.DisplayName displayNameAnnotation = beanClass.getAnnotation(BeanElementAnnotation.DisplayName.class);
        this.name = nameAnnotation != null ? nameAnnotation.value() : beanClass.getSimpleName();
        this.displayName = displayNameAnnotation != null ? displayNameAnnotation.value() : this.name;
    }

    public static <T> BeanElementClass<T> create(Class<T> beanClass) {
        return new BeanElementClass<T>(beanClass);
    }

    public static <T> T newInstance(Class<T> beanClass) {
        return new BeanElementClass<T>(beanClass).newInstance();
    }

    @Override
    public T newInstance() {
        try {
            Constructor<T> constructor;
            try {
                constructor = beanClass.getConstructor(BeanElementClass.class);
                return constructor.newInstance(this);
            } catch (NoSuchMethodException e) {
                constructor = beanClass.getConstructor();
                return constructor.newInstance();
            }
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create bean element " + beanClass.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create bean element " + beanClass.getName(), e.getCause());
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public IVersion getVersion() {
        return null;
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
