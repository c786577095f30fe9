/*
 * Declares one tree node: its key, data and parent, its children as keys or as nodes, its path as
 * a dotted string or list, and depth-first and breadth-first traversals from it.
 */
package com.torrazo.sopc.generator.Naming;

import java.util.Collection;
import java.util.List;

public interface ITreeNode<KEYTYPE, DATATYPE>
{
   KEYTYPE getKey();

   DATATYPE getData();

   ITreeNode<KEYTYPE, DATATYPE> getParent();

   Collection<KEYTYPE> getChildKeyCollection();

   Collection<ITreeNode<KEYTYPE, DATATYPE>> getChildren();

   String getDottedPath();

   List<String> getPathArray();

   Iterable<ITreeNode<KEYTYPE, DATATYPE>> getDepthFirstTraversal();

   Iterable<ITreeNode<KEYTYPE, DATATYPE>> getBreadthFirstTraversal();
}
