/* Stand-in for the host CAD tool's element class of a Java bean element (named by BeanElementAnnotation): only the members the generator calls. */
package com.torrazo.sopcmodel.beanelement;

import com.torrazo.sopcmodel.util.ElementClassBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BeanElementClass<T> extends ElementClassBase<T> {

    private final Class<T> beanClass;

    private BeanElementClass(Class<T> beanClass) {
        super(name(beanClass), displayName(beanClass), null);
        this.beanClass = beanClass;
    }

    private static String name(Class<?> beanClass) {
        BeanElementAnnotation.Name name = beanClass.getAnnotation(BeanElementAnnotation.Name.class);
        return name != null ? name.value() : beanClass.getSimpleName();
    }

    private static String displayName(Class<?> beanClass) {
        BeanElementAnnotation.DisplayName displayName = beanClass.getAnnotation(BeanElementAnnotation.DisplayName.class);
        return displayName != null ? displayName.value() : name(beanClass);
    }

    public static <T> BeanElementClass<T> create(Class<T> beanClass) {
        return new BeanElementClass<T>(beanClass);
    }

    public static <T> T newInstance(Class<T> beanClass) {
        return create(beanClass).newInstance();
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
}
