/*
 * Wraps a root node with a hash index from key to node, so lookups and insertions by key avoid
 * walking the tree. Keys must be unique: the constructor indexes every node already under the
 * root, and each insertion rejects a key that is already indexed. Traversals and paths are
 * delegated to the nodes themselves. clear cuts the tree back to the root and resets the index to
 * hold only the root.
 */
package com.torrazo.sopc.generator.tree;

import com.google.common.collect.Maps;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class UniqueTree<KEYTYPE, NODEDATA> implements IUniqueTree<KEYTYPE, NODEDATA> {

    private ITreeNode<KEYTYPE, NODEDATA> root;

    /**
     * Must match the node structure; every insertion goes through addChildToNode so that the new
     * child is indexed.
     */
    Map<KEYTYPE, ITreeNode<KEYTYPE, NODEDATA>> locate = Maps
            .newHashMap();

    public UniqueTree(ITreeNode<KEYTYPE, NODEDATA> rootNode) {
        root = rootNode;

        // No duplicate check here; if the supplied subtree repeats a key, the node visited last in
        // breadth-first order replaces the earlier entry.
        for (ITreeNode<KEYTYPE, NODEDATA> node : rootNode
                .getBreadthFirstTraversal()) {
            locate.put(node.getKey(), node);
        }
    }

    @Override
    public ITreeNode<KEYTYPE, NODEDATA> getRoot() {
        return root;
    }

    @Override
    public ITreeNode<KEYTYPE, NODEDATA> addChildToNode(KEYTYPE nodeKey,
            KEYTYPE childKey, NODEDATA childData) {
        ITreeNode<KEYTYPE, NODEDATA> foundNode = locate.get(nodeKey);
        // An unknown parent key returns null rather than throwing.
        if (foundNode == null) {
            return null;
        }

        // Checked before the child is created, so on a duplicate the tree and index are left
        // unchanged.
        checkForDuplicate(childKey);

        ITreeNode<KEYTYPE, NODEDATA> child = foundNode.addChild(childKey, childData);

        locate.put(childKey, child);

        return child;
    }

    @Override
    public ITreeNode<KEYTYPE, NODEDATA> addChildToNode(ITreeNode<KEYTYPE, NODEDATA> node,
            KEYTYPE childKey, NODEDATA childData) {
        // Resolved by key, so the given node must belong to this tree's index.
        return addChildToNode(node.getKey(), childKey, childData);
    }
    
    @Override
    public ITreeNode<KEYTYPE, NODEDATA> addChildToRoot(KEYTYPE childKey,
            NODEDATA childData) {
        return addChildToNode(this.root.getKey(), childKey, childData);
    }

    private void checkForDuplicate(KEYTYPE childKey) {
        if (locate.containsKey(childKey)) {
            // there is already a node with that key
            throw new IllegalArgumentException(
                    "No duplicate keys are allowed");
        }
    }

    @Override
    public ITreeNode<KEYTYPE, NODEDATA> node(KEYTYPE nodeKey) {
        return locate.get(nodeKey);
    }

    @Override
    public Iterable<ITreeNode<KEYTYPE, NODEDATA>> getDepthFirstSubTreeTraversal() {
        return root.getDepthFirstTraversal();
    }

    @Override
    public Iterable<ITreeNode<KEYTYPE, NODEDATA>> getBreadthFirstSubTreeTraversal() {
        return root.getBreadthFirstTraversal();
    }

    @Override
    public List<KEYTYPE> getPath(KEYTYPE nodeKey) {
        // An unknown key makes the lookup null and throws NullPointerException.
        return locate.get(nodeKey).getPath();
    }

    private void removeAllInstancesOf(KEYTYPE key) {
        ITreeNode<KEYTYPE, NODEDATA> locateLeaf = locate.get(key);
        if (locateLeaf == null) {
            return;
        }

        ITreeNode<KEYTYPE, NODEDATA> locatedParent = locateLeaf.getParent();

        if (null != locatedParent) {
            locatedParent.removeChild(locateLeaf);
        }

        // Only this key leaves the index; keys of the removed node's descendants stay as they are.
        locate.remove(key);
    }

    @Override
    public boolean clear() {

        Queue<ITreeNode<KEYTYPE, NODEDATA>> q = new LinkedList<>();
        q.add(root);

        while (!q.isEmpty()) {
            ITreeNode<KEYTYPE, NODEDATA> tempTree = q.poll();

            // Children are queued before clear() drops them, so every level gets cleared.
            q.addAll(tempTree.getChildren());
            tempTree.clear();
        }

        locate.clear();
        // The root is put back so the tree can still be addressed by key and grow again.
        locate.put(root.getKey(), root);

        return true;
    }

}
