/*
 * Checks EGIToFileCache, which records listed files into a cache file, together with FileTreeDiff,
 * which compares that cache with a directory, and FileCacheSaveLoad, which reads the cache back.
 * Each test writes a few files into a fresh temporary folder, writes the cache, then changes the
 * files or rewrites the cache.
 */
package com.torrazo.qsys.filecache;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTreeDiffTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the canonical file because the expected sets are compared by File equality with what
     * the diff reports.
     */
    private File write( String name, String text ) throws Exception
    {
        File f = new File( folder.getRoot(), name );
        Files.write( f.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
        return f.getCanonicalFile();
    }

    /**
     * kept is unchanged and must appear in no set; top.cache, though written into the same folder,
     * is expected not to count as new.
     */
    @Test
    public void tellsNewChangedAndDeletedFilesAgainstTheCache() throws Exception
    {
        File kept = write( "kept.v", "module kept; endmodule" );
        File changed = write( "changed.v", "module changed; endmodule" );
        File deleted = write( "deleted.v", "module deleted; endmodule" );
        File cacheFile = new File( folder.getRoot(), "top.cache" );

        EGIToFileCache egiToCache = new EGIToFileCache();
        egiToCache.addMiscFiles( Arrays.asList( kept.getPath(), changed.getPath(), deleted.getPath() ), false );
        egiToCache.writeToCache( cacheFile );

        write( "changed.v", "module changed(input a); endmodule" );
        Files.delete( deleted.toPath() );
        File added = write( "added.v", "module added; endmodule" );

        FileTreeDiff diff = new FileTreeDiff( cacheFile, folder.getRoot() );
        assertEquals( Collections.singleton( added ), diff.newItems() );
        assertEquals( Collections.singleton( changed ), diff.changedItems() );
        assertEquals( Collections.singleton( deleted ), diff.deletedItems() );
    }

    /**
     * Writing the same cache twice must leave a single entry, not two.
     */
    @Test
    public void rewritingTheCacheKeepsOneEntryPerFile() throws Exception
    {
        File kept = write( "kept.v", "module kept; endmodule" );
        File cacheFile = new File( folder.getRoot(), "top.cache" );
        EGIToFileCache egiToCache = new EGIToFileCache();
        egiToCache.addMiscFiles( Collections.singleton( kept.getPath() ), false );
        egiToCache.writeToCache( cacheFile );
        egiToCache.writeToCache( cacheFile );
        assertEquals( 1, FileCacheSaveLoad.load( null, cacheFile ).getMiscFiles().size() );
    }

    /**
     * A cache holding only an unclosed "<fileTree>" is replaced by the new write, leaving one
     * entry, rather than making the write fail.
     */
    @Test
    public void malformedCacheIsWrittenAnew() throws Exception
    {
        File kept = write( "kept.v", "module kept; endmodule" );
        File cacheFile = write( "top.cache", "<fileTree>" );
        EGIToFileCache egiToCache = new EGIToFileCache();
        egiToCache.addMiscFiles( Collections.singleton( kept.getPath() ), false );
        egiToCache.writeToCache( cacheFile );
        assertEquals( 1, FileCacheSaveLoad.load( null, cacheFile ).getMiscFiles().size() );
    }
}
