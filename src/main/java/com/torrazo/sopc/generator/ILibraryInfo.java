/*
 * Exposes a library name through a getter and setter pair.
 */
package com.torrazo.sopc.generator;

public interface ILibraryInfo {

	String getLibraryName();
	void setLibraryName(String libraryName);

}
