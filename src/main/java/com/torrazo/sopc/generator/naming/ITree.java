/*
 * Declares a keyed tree whose nodes pair a key with data. Children are attached under the root or
 * under a parent, and nodes are found by key. The tree can be walked depth-first or breadth-first,
 * and a key's position can be given as a dotted path or a list of path strings.
 */
package com.torrazo.sopc.generator.Naming;

import java.util.List;

public interface ITree<KEYTYPE, DATATYPE>
{
   ITreeNode<KEYTYPE, DATATYPE> getRoot();

   ITreeNode<KEYTYPE, DATATYPE> addChildToRoot(KEYTYPE childKey,
                                               DATATYPE data);

   ITreeNode<KEYTYPE, DATATYPE> addChildToNode(KEYTYPE parentKey,
                                               KEYTYPE newKey,
                                               DATATYPE data);

   ITreeNode<KEYTYPE, DATATYPE> getNode(KEYTYPE instance);

   Iterable<ITreeNode<KEYTYPE, DATATYPE>> getDepthFirstSubTreeTraversal();

   Iterable<ITreeNode<KEYTYPE, DATATYPE>> getBreadthFirstSubTreeTraversal();

   public String getDottedPath(KEYTYPE key);

   public List<String> getPathArray(KEYTYPE key);

   boolean clear();

   /**
    * Overload of the key-based method above that takes the parent node itself instead of looking
    * it up by key.
    */
   ITreeNode<KEYTYPE, DATATYPE> addChildToNode(ITreeNode<KEYTYPE, DATATYPE> parentNode,
                                               KEYTYPE newInstance, DATATYPE data);
}
