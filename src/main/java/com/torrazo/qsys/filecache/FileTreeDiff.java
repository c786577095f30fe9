package com.torrazo.qsys.filecache;

import com.torrazo.sopc.generator.systemview.FileChange;
import com.torrazo.sopc.generator.systemview.FileCode;
import com.torrazo.sopc.generator.systemview.FileListChange;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeTraverser;
import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Generate the difference between an existing file structure cache and an
 * existing directory tree.
 *
 * The cached files are loaded into cachedFileCodes and remainingFiles. While the
 * directory tree is traversed, each visible file (other than the cache file)
 * is removed from remainingFiles; files not in the cache are added to
 * newFiles, and cached files whose hash differs (unless marked ignore) are
 * added to changedFiles. After traversal all files left in remainingFiles are
 * the deletedFiles.
 *
 * flattenedChanges() adds all of these changes to fileList.
 */
public class FileTreeDiff implements IDiffTool<File, FileListChange>
{
    private static final HashFunction md5 = Hashing.md5();
    private File rootDirectory;
    private File cacheFile;

    private final Set< File > remainingFiles;
    private final Map< File, FileCode > cachedFileCodes;

    private Set< File > newFiles;
    private Set< File > deletedFiles;
    private Set< File > changedFiles;

    private FileListChange fileList;

    /**
     * Creates a diff of the cache file against the fileStructure starting at a
     * root directory.
     *
     * @param cacheLocation File with xml of files and hashes.
     * @param rootDirectory The directory to check in.
     * @throws java.io.IOException
     */
    public FileTreeDiff( File cacheLocation, File rootDirectory ) throws IOException
    {
        // Both paths are canonical so that traversed files, built from rootDirectory, and cached
        // keys, built from cacheFile's parent, compare equal. File.equals compares path strings
        // only.
        this.cacheFile = cacheLocation.getAbsoluteFile().getCanonicalFile();
        this.rootDirectory = rootDirectory.getAbsoluteFile().getCanonicalFile();
        remainingFiles = Sets.newHashSet();
        cachedFileCodes = Maps.newHashMap();
        newFiles = Sets.newHashSet();
        changedFiles = Sets.newHashSet();
        deletedFiles = Sets.newHashSet();
        fileList = new FileListChange();

        loadCache();
        traverseTreeAndFindChanges();
    }

    private void loadCache() throws IOException
    {
        FileCache cache = FileCacheSaveLoad.load( null, cacheFile );
        for ( FileCache.FileSet fs : cache.getFileSets() )
        {
            // A path listed in several sets keeps the FileCode put last, in this order: fileset
            // files, reports, misc files, sim scripts.
            addFilesFromCollection( fs.file );
            addFilesFromCollection( fs.report );
        }
        addFilesFromCollection( cache.getMiscFiles() );
        addFilesFromCollection( cache.getSimScriptSet() );
        // remainingFiles starts as every cached path. Traversal removes each one it finds, and
        // whatever is left is deleted.
        remainingFiles.addAll( cachedFileCodes.keySet() );
    }

    private void addFilesFromCollection( Set< FileCode > files )
    {
        for ( FileCode fc : files )
        {
            // simplifyPath removes "." and ".." segments. For example, "sub/../a.v" next to a
            // cache in dir becomes dir/a.v, which matches what traversal yields.
            File f = new File( cacheFile.getParentFile(), Files.simplifyPath( fc.getFile().
                    getPath() ) ).getAbsoluteFile();
            FileCode nfc = new FileCode( f, fc.getHashCode(), fc.isIgnore() );
            cachedFileCodes.put( f, nfc );
        }
    }

    private void traverseTreeAndFindChanges() throws IOException
    {
        TreeTraverser< File > ftTraverse = Files.fileTreeTraverser();
        FluentIterable< File > files = ftTraverse.preOrderTraversal( rootDirectory );
        Iterator< File > it = files.
                filter( Files.isFile() ).
                filter( Predicates.not( Predicates.equalTo( cacheFile ) ) ).
                filter( Predicates.not( isHiddenPredicate() ) ).
                iterator();
        while ( it.hasNext() )
        {
            File file = it.next();
            if ( !remainingFiles.remove( file ) )
            {
                newFiles.add( file );
            }
            else
            {
                HashCode fileHash = Files.hash( file, md5 );
                FileCode cachedFileCode = cachedFileCodes.get( file );
                // cachedFileCode is never null here, because remainingFiles came from the map's
                // keys. Ignored files can still be new or deleted but are never reported as
                // changed.
                if ( !cachedFileCode.isIgnore() && !cachedFileCode.getHashCode().equals( fileHash ) )
                {
                    changedFiles.add( file );
                }
            }
        }
        deletedFiles = Sets.newHashSet( remainingFiles );
    }

    private Predicate< File > isHiddenPredicate()
    {
        return new Predicate<File>() {
            @Override
            public boolean apply(File input) {
                return input.isHidden();
            }
        };
    }

    @Override
    public Set< File > newItems()
    {
        return Collections.unmodifiableSet(newFiles);
    }

    @Override
    public Set< File > changedItems()
    {
        return Collections.unmodifiableSet(changedFiles);
    }

    @Override
    public Set< File > deletedItems()
    {
        return Collections.unmodifiableSet(deletedFiles);
    }

    @Override
    public FileListChange flattenedChanges()
    {
        // FileChange takes the old side first. A new file has no old side, a deleted file has no
        // new side, and hashes are not carried over.
        fileList.addFiles( newFiles.stream().
                map( x -> new FileChange( null, new FileCode( x, null, false ) ) ).
                collect( Collectors.toSet() ) );
        fileList.addFiles( deletedFiles.stream().
                map( x -> new FileChange( new FileCode( x, null, false ), null ) ).
                collect( Collectors.toSet() ) );
        fileList.addFiles( changedFiles.stream().
                map( x -> new FileChange( new FileCode( x, null, false ),
                        new FileCode( x, null, false ) ) ).
                collect( Collectors.toSet() ) );
        return fileList;
    }
}
