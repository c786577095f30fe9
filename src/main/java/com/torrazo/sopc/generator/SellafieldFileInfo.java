/*
 * Pairs a generated file's path, contents, category and type, which are passed to the superclass,
 * with one library-info object per instance. setLibraryName writes into that object.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;

public final class SellafieldFileInfo extends EntityFileInfo
{
    private final EntityGenerationInfo.EGILibraryInfo libraryInfo = new EntityGenerationInfo.EGILibraryInfo();

    @Override
    public IModuleGenerateFileSets2.ILibraryInfo getLibraryInfo()
    {
        // Returns the field itself, so a name set later is seen through this same reference.
        return libraryInfo;
    }

    public void setLibraryName( String libraryName )
    {
    	libraryInfo.setLibraryName(libraryName);
    }

    public SellafieldFileInfo( String path, byte[] contents, IGenerateCallbacks.FileCategory category, FileType type )
    {
    	super(path, contents, category, type);
    }
}
