/* Stand-in for the host CAD tool's element class (the kind of an element): only the members the generator calls. */
package com.torrazo.entityinterfaces;

import com.torrazo.librarianinterfaces.ICatalogCard;

import java.io.File;
import java.util.Collection;

public interface IElementClass<T> extends ICatalogCard {

    <E> E getExtension(Class<E> clazz);

    Collection<File> getSourceFiles();

    T newInstance();
}
