/* Stand-in for the host CAD tool's librarian: only the members the generator calls. */
package com.torrazo.librarianinterfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

public interface ILibrarian {

    ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, IMessageLogger logger);
}
