/* Stand-in for the host CAD tool's element class documentation extension: only the members the generator calls. */
package com.torrazo.entityinterfaces.elementclassext;

public interface IElementClassDocumentationInfo {

    interface IDocumentUrl {

        String getUrl();
    }
}
