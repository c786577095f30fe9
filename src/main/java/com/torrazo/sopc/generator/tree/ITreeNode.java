/*
 * Defines a generic tree node that holds a key and data and links to its parent and children. It
 * offers key paths, depth-first and breadth-first traversals, adding and removing children, and
 * mapping keys or data through a function.
 */
package com.torrazo.sopc.generator.tree;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;

public interface ITreeNode<@Nullable KEYTYPE, @Nullable DATATYPE> {
    KEYTYPE getKey();

    DATATYPE getData();

    ITreeNode<KEYTYPE, DATATYPE> getParent();

    Collection<KEYTYPE> getChildKeyCollection();

    Collection<ITreeNode<KEYTYPE, DATATYPE>> getChildren();

    List<KEYTYPE> getPath();

    Iterable<ITreeNode<KEYTYPE, DATATYPE>> getDepthFirstTraversal();

    Iterable<ITreeNode<KEYTYPE, DATATYPE>> getBreadthFirstTraversal();

    boolean clear();

    ITreeNode<KEYTYPE, DATATYPE> addChild(KEYTYPE childKey, DATATYPE leafdata);

    boolean removeChild(ITreeNode<KEYTYPE, DATATYPE> child);

    <@Nullable K2> ITreeNode<K2, DATATYPE> mapKeys(
            Function<KEYTYPE, @Nullable K2> mapper);

    <@Nullable D2> ITreeNode<KEYTYPE, D2> mapValues(
            Function<DATATYPE, @Nullable D2> mapper);

}
