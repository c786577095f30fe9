/*
 * Merges generated files, reports, misc files and sim script files into an XML file cache on disk,
 * recording each file by its MD5 hash and its path relative to the cache file's directory. Callers
 * first queue names with the add methods, then call writeToCache, which loads any existing cache,
 * merges the queued entries and saves the result. The queued lists are never cleared, so a second
 * writeToCache adds the same entries again. A flag stored on each entry tells FileTreeDiff whether
 * to skip hash comparison for that file.
 */
package com.torrazo.qsys.filecache;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.systemview.FileCode;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.PathUtils;
import com.torrazo.version.AlteraVersion;
import com.google.common.collect.Lists;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Add a list of IGenerationInfo elements to a file cache.
 */
public class EGIToFileCache
{
    /**
     * Generation infos whose generated files and element class versions form one new fileset in
     * handleEgis.
     */
    private final List<IGenerationInfo> infos = Lists.newArrayList();
    private final List< String > reports = Lists.newArrayList();
    /**
     * Misc files stored with the ignore flag, so a later diff does not report them as changed when
     * their contents differ.
     */
    private final List< String > ignoredFiles = Lists.newArrayList();
    private final List< String > files = Lists.newArrayList();
    private final List< String > simScriptFiles = Lists.newArrayList();

    private IMessageLogger logger;
    private static final HashFunction md5 = Hashing.md5();

    private static enum FileCacheMsgs
    {
        FILE_DOES_NOT_EXIST,
    }

    public EGIToFileCache()
    {

    }

    public EGIToFileCache( IMessageLogger _logger )
    {
        this();
        this.logger = _logger;
    }

    /**
     * Add infos to add to cache.
     *
     * @param _infos
     */
    public void addInfos( Collection< IGenerationInfo > _infos )
    {
        infos.addAll( _infos );
    }

    /**
     * Add report names of reports generated during add.
     *
     * @param newReports
     */
    public void addReports( Collection< String > newReports )
    {
        reports.addAll( newReports );
    }

    /**
     * Add misc files to fileset.
     *
     * @param newFiles
     * @param ignore true ignores hash matching in diff process.
     */
    public void addMiscFiles( Collection< String > newFiles, boolean ignore )
    {
        if ( ignore )
        {
            ignoredFiles.addAll( newFiles );
        }
        else
        {
            files.addAll( newFiles );
        }
    }

    /**
     * Write file cache out.
     *
     * @param cacheLocation
     * @throws IOException
     */
    public void writeToCache( File cacheLocation ) throws IOException
    {
        // Normalizes the path, e.g. "out/./x/../cache.xml" becomes "out/cache.xml", so the
        // self-check on reports and the relative paths in addCachedFile use one form of the
        // location.
        cacheLocation = new File( Files.simplifyPath( cacheLocation.getPath() ) );
        // A missing cache file yields an empty FileCache, so the first write creates the cache.
        FileCache cache = FileCacheSaveLoad.load( logger, cacheLocation );

        // Each step below adds into the same loaded cache, which is then written back in one save.
        handleEgis( cacheLocation, cache );
        handleMiscFiles( cacheLocation, cache );
        handleSimscriptFiles( cacheLocation, cache );

        FileCacheSaveLoad.save( null, cacheLocation, cache );
    }

    private void handleSimscriptFiles( File cacheLocation, FileCache cache ) throws IOException
    {
        for ( String r : simScriptFiles )
        {
            addCachedFile( cacheLocation, cache.simScriptSet, r, true );
        }
    }

    private void handleMiscFiles( File cacheLocation, FileCache cache ) throws IOException
    {
        for ( String r : ignoredFiles )
        {
            addCachedFile( cacheLocation, cache.miscFiles, r, true );
        }
        for ( String r : files )
        {
            addCachedFile( cacheLocation, cache.miscFiles, r, false );
        }
    }

    private void handleEgis( File cacheLocation, FileCache cache ) throws IOException
    {
        FileCache.FileSet fs = new FileCache.FileSet();
        // Every write stamps the new fileset with the running tool's version.
        fs.generatorVersion = Version.create( AlteraVersion.getAlteraVersion() );
        // With no infos queued, no fileset is added, and the queued reports are dropped with it.
        if ( !infos.isEmpty() )
        {
            // The fileset kind comes from the first info only, so all queued infos are taken to
            // share one requested kind.
            fs.type = infos.get( 0 ).getRequestedFileSetKind().toString();
            for ( IGenerationInfo egi : infos )
            {
                for ( IModuleGenerateFileSets2.IEntityFileInfo efi : egi.getGeneratedFileInfos() )
                {
                    addCachedFile( cacheLocation, fs.file, efi.getPath(), false );
                }
                createVersionedElement( fs.classVersion, egi );
            }
            for ( String r : reports )
            {
                File f = new File( Files.simplifyPath( r ) );
                // Skips a report that is the cache file itself, since that file is being rewritten
                // by this call.
                if ( f.getAbsoluteFile().equals( cacheLocation.getAbsoluteFile() ) )
                {
                    continue;
                }
                addCachedFile( cacheLocation, fs.report, r, true );
            }

            cache.addFileset( fs );
        }
    }

    /**
     * Records the element class name and version for one info; an info with no element class adds
     * nothing.
     */
    private void createVersionedElement( Set< FileCache.VersionCode > set, IGenerationInfo egi )
    {
        IElementClass< ? extends Object > elementClass = egi.getElementClass();
        if ( elementClass != null )
        {
            FileCache.VersionCode vc = new FileCache.VersionCode( elementClass.getVersion(),
                    elementClass.getName() );
            // Removing first makes the new object replace an equal entry, because Set.add leaves
            // an existing equal element in place.
            set.remove( vc );
            set.add( vc );
        }
    }

    private FileCode addCachedFile( File cacheLocation, Set< FileCode > set, String path,
            boolean ignore ) throws IOException
    {
        File file = new File( path );
        // Missing files are logged at debug level and left out of the cache instead of failing the
        // write.
        if ( !file.exists() )
        {
            MessageUtils.debugF( logger, this, EMessageID.ReportGenerationRelated,
                    FileCacheMsgs.FILE_DOES_NOT_EXIST, path );
            return null;
        }
        File relative = new File( PathUtils.convertToRelativePath( file,
                cacheLocation.getParentFile() ) );
        // Hashes the file's current contents with MD5; an IOException while reading propagates to
        // writeToCache.
        FileCode fc = new FileCode(relative, Files.hash( file, md5 ),ignore);
        // Removing before adding stores the fresh hash even when the set already holds an equal
        // entry for this path.
        set.remove( fc );
        set.add( fc );
        return fc;
    }

    /**
     * Add a list of simscript file names related to these changes.
     *
     * @param fileNames
     */
    public void addSimscriptFiles( List< String > fileNames )
    {
        simScriptFiles.addAll( fileNames );
    }
}
