/* Stand-in for the host CAD tool's catalog card tag: only the members the generator calls. */
package com.torrazo.librarianinterfaces;

public enum ECatalogCardTag {
    AUTHORSHIP,
    INTERNAL_COMPONENT
}
