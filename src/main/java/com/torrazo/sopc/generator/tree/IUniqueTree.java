/*
 * Defines a rooted tree whose nodes are looked up, extended and given paths by key.
 */
package com.torrazo.sopc.generator.tree;

import java.util.List;

public interface IUniqueTree<KEYTYPE, DATATYPE> {
    ITreeNode<KEYTYPE, DATATYPE> getRoot();

    ITreeNode<KEYTYPE, DATATYPE> addChildToRoot(KEYTYPE childKey,
            DATATYPE childData);

    ITreeNode<KEYTYPE, DATATYPE> addChildToNode(KEYTYPE nodeKey,
            KEYTYPE childKey, DATATYPE childData);

    ITreeNode<KEYTYPE, DATATYPE> node(KEYTYPE nodeKey);

    Iterable<ITreeNode<KEYTYPE, DATATYPE>> getDepthFirstSubTreeTraversal();

    Iterable<ITreeNode<KEYTYPE, DATATYPE>> getBreadthFirstSubTreeTraversal();

    List<KEYTYPE> getPath(KEYTYPE nodeKey);

    boolean clear();

    /**
     * This overload takes the parent node itself instead of its key; the other overload locates
     * the parent by key.
     */
    ITreeNode<KEYTYPE, DATATYPE> addChildToNode(ITreeNode<KEYTYPE, DATATYPE> node, KEYTYPE childKey, DATATYPE childData);

}
