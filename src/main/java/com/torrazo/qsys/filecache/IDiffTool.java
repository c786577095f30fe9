package com.torrazo.qsys.filecache;

import com.torrazo.sopc.generator.systemview.BaseChange;

import java.util.Set;

/**
 * Interface to describe behavior of class that compares directories.
 *
 */
public interface IDiffTool< X, Y extends BaseChange< Y >>
{

    /**
     * Return items that are present now but were not in the initial cache.
     *
     * @return Set of new items.
     */
    Set< X > newItems();

    /**
     * Return items present both now and in the initial cache, yet differ.
     *
     * @return Set of changed items.
     */
    Set< X > changedItems();

    /**
     * Return items that were in the initial cache but are no longer present.
     *
     * @return Set of deleted items.
     */
    Set< X > deletedItems();

    /**
     * Return flattened change object.
     *
     * @return FileList of differences.
     */
    Y flattenedChanges();

}
