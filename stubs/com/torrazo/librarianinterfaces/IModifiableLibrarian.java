/* Stand-in for the host CAD tool's modifiable librarian: only the members the generator calls. */
package com.torrazo.librarianinterfaces;

public interface IModifiableLibrarian extends ILibrarian {
}
