/* Stand-in for the host CAD tool's second-version catalog card: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

import com.torrazo.entityinterfaces.elementclassext.IElementClassDocumentationInfo;
import com.torrazo.librarianinterfaces.ICatalogCard;

import java.util.List;

public interface ICatalogCard2 extends ICatalogCard {

    List<String> getCategories();

    List<IElementClassDocumentationInfo.IDocumentUrl> getDocumentUrls();
}
