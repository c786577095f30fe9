/* Stand-in for the host CAD tool's catalog card (a librarian entry): only the members the generator calls. */
package com.torrazo.librarianinterfaces;

public interface ICatalogCard {

    String getName();

    IVersion getVersion();

    String getDisplayName();

    String getDescription();

    String getTag(ECatalogCardTag key);
}
