/*
 * Pairs a generated file's path, contents, category and type, which are passed to the superclass,
 * with one library-info object per instance. setLibraryName fills that object, and getLibraryInfo
 * returns it.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;

public final class TSGFileInfo extends EntityFileInfo
{
    private final TSGGenerationInfo.TSGLibraryInfo libraryInfo = new TSGGenerationInfo.TSGLibraryInfo();

    @Override
    public IModuleGenerateFileSets2.ILibraryInfo getLibraryInfo()
    {
        return libraryInfo;
    }
    
    /**
     * Sets the name and the package flag together, so one call never leaves them from different
     * calls.
     */
    public void setLibraryName( String libraryName, boolean isPackage )
    {
    	libraryInfo.setLibraryName(libraryName);
    	libraryInfo.setIsPackage(isPackage);
    }
    
    public TSGFileInfo( String path, byte[] contents, IGenerateCallbacks.FileCategory category, FileType type )
    {
        super(path, contents, category, type);
    }
    
    /**
     * Path-only form: contents, category and type reach the superclass as null.
     */
    public TSGFileInfo( String path )
    {
        super(path, null, null, null);
    }
}
