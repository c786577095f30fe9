/*
 * A generic tree node holding a key, a data value, an insertion-ordered set of child nodes and a
 * link back to its parent, mapped to XML through JAXB. addChild creates a child and sets its
 * parent link, and after unmarshalling the afterUnmarshal callback restores that link, which is
 * not written to XML. getPath walks parent links up to the root, while the depth-first and
 * breadth-first iterables walk down from this node through a shared deque. mapKeys and mapValues
 * copy the subtree recursively and relink parents inside the copy.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.sopc.generator.tree.ITreeNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.checkerframework.checker.nullness.qual.Nullable;

@XmlRootElement(name = "node")
@XmlType(name = "node")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TreeNode<@Nullable KEYTYPE, @Nullable DATATYPE> implements
        ITreeNode<KEYTYPE, DATATYPE> {

    @XmlElement(name = "instanceKey")
    private KEYTYPE key;

    @XmlElement(name = "instanceData")
    private DATATYPE data;

    @XmlElement(name = "node")
    @XmlElementWrapper(name = "children")
    private Set<TreeNode<KEYTYPE, DATATYPE>> children = Sets.newLinkedHashSet();

    @XmlTransient
    private TreeNode<KEYTYPE, DATATYPE> parent = null;

    /**
     * No-argument constructor for JAXB to instantiate nodes while unmarshalling.
     */
    TreeNode() {
    }

    public TreeNode(KEYTYPE key, DATATYPE data) {
        this();

        this.key = key;
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        this.parent = (TreeNode<KEYTYPE, DATATYPE>) parent;
    }

    @Override
    public boolean removeChild(ITreeNode<KEYTYPE, DATATYPE> child) {
        // Returns false when the node is not a direct child; the removed child keeps its own
        // parent reference.
        return children.remove(child);
    }

    @Override
    public ITreeNode<KEYTYPE, DATATYPE> addChild(KEYTYPE childKey,
            DATATYPE leafdata) {
        TreeNode<KEYTYPE, DATATYPE> child = new TreeNode<KEYTYPE, DATATYPE>(
                childKey, leafdata);
        children.add(child);
        // Set after insertion so getPath from the new child reaches this node and its ancestors.
        child.parent = this;

        return child;
    }

    @Override
    public KEYTYPE getKey() {
        return key;
    }

    @Override
    public DATATYPE getData() {
        return data;
    }

    @Override
    public ITreeNode<KEYTYPE, DATATYPE> getParent() {
        return parent;
    }

    @Override
    public Collection<KEYTYPE> getChildKeyCollection() {
        // Built fresh on each call, so callers may change it without touching the child set.
        Collection<KEYTYPE> childrenCollection = new ArrayList<>();

        for (ITreeNode<KEYTYPE, DATATYPE> leaf : children) {
            childrenCollection.add(leaf.getKey());
        }

        return childrenCollection;
    }

    @Override
    public Collection<ITreeNode<KEYTYPE, DATATYPE>> getChildren() {
        // Also a fresh list, so iterators that queue children never share the node's own set.
        Collection<ITreeNode<KEYTYPE, DATATYPE>> listToReturn = new ArrayList<ITreeNode<KEYTYPE, DATATYPE>>();

        for (ITreeNode<KEYTYPE, DATATYPE> leaf : children) {
            listToReturn.add(leaf);
        }

        return listToReturn;
    }

    @Override
    public List<KEYTYPE> getPath() {
        // push adds at the head, so after climbing, the deque runs from the root down; for C under
        // B under root A the result is [A, B, C].
        Deque<KEYTYPE> path = Queues.newArrayDeque();

        TreeNode<KEYTYPE, DATATYPE> t = this;
        do {
            if (null == t) {
                break;
            }

            path.push(t.getKey());

            t = t.parent;
        } while (true);

        return Lists.newArrayList(path);
    }

    @Override
    public boolean clear() {
        // Drops only the direct children; grandchildren stay attached to the dropped children. It
        // always returns true.
        children.clear();
        return true;
    }

    private class DepthFirstTraversal
            implements
                Iterable<ITreeNode<KEYTYPE, DATATYPE>>
    {
        @Override
        public Iterator<ITreeNode<KEYTYPE, DATATYPE>> iterator() {
            return new DepthFirstIterator();
        }
    }

    private class BreadthFirstTraversal
            implements
                Iterable<ITreeNode<KEYTYPE, DATATYPE>>
    {
        @Override
        public Iterator<ITreeNode<KEYTYPE, DATATYPE>> iterator() {
            return new BreadthFirstIterator();
        }
    }

    private class DepthFirstIterator extends BaseIterator {
        @Override
        public boolean hasNext() {
            return iterationQueueHasNext();
        }

        @Override
        public ITreeNode<KEYTYPE, DATATYPE> next() {
            // pollLast makes the deque act as a stack; with root R and children A then B, the
            // order is R, B, A, and B's subtree is visited before A.
            ITreeNode<KEYTYPE, DATATYPE> currentTree = iterationQueue.pollLast();

            addLeafsToQueue(currentTree);

            return currentTree;
        }

        @Override
        public void remove() {
        }
    }

    private class BreadthFirstIterator extends BaseIterator {
        @Override
        public boolean hasNext() {
            return iterationQueueHasNext();
        }

        @Override
        public ITreeNode<KEYTYPE, DATATYPE> next() {
            // pollFirst makes the deque a FIFO queue, giving level order: R, A, B, then the
            // grandchildren.
            ITreeNode<KEYTYPE, DATATYPE> currentTree = iterationQueue
                    .pollFirst();

            addLeafsToQueue(currentTree);

            return currentTree;
        }

        @Override
        public void remove() {
        }
    }

    /**
     * Each iterator gets its own deque, so one Iterable can be walked repeatedly and concurrent
     * iterations do not interfere.
     */
    private abstract class BaseIterator
            implements
                Iterator<ITreeNode<KEYTYPE, DATATYPE>>
    {
        Deque<ITreeNode<KEYTYPE, DATATYPE>> iterationQueue;

        public BaseIterator() {
            initializeIterationQueue();
        }

        protected void initializeIterationQueue() {
            this.iterationQueue = new LinkedList<ITreeNode<KEYTYPE, DATATYPE>>();
            // Seeded with the node the traversal was requested from, so only that subtree is
            // visited.
            this.iterationQueue
                    .add(TreeNode.this);
        }

        @Override
        public abstract boolean hasNext();

        protected boolean iterationQueueHasNext() {
            return (!iterationQueue.isEmpty());
        }

        @Override
        public abstract ITreeNode<KEYTYPE, DATATYPE> next();

        /**
         * Callers must check hasNext first: on an empty deque the poll yields null and this method
         * would dereference it.
         */
        protected void addLeafsToQueue(ITreeNode<KEYTYPE, DATATYPE> currentTree) {
            if (!currentTree.getChildren().isEmpty()) {
                iterationQueue.addAll(currentTree.getChildren());
            }
        }

        @Override
        public abstract void remove();
    }

    @Override
    public Iterable<ITreeNode<KEYTYPE, DATATYPE>> getDepthFirstTraversal() {
        return new DepthFirstTraversal();
    }

    @Override
    public Iterable<ITreeNode<KEYTYPE, DATATYPE>> getBreadthFirstTraversal() {
        return new BreadthFirstTraversal();
    }

    @Override
    public <@Nullable K2> TreeNode<K2, DATATYPE> mapKeys(
            Function<KEYTYPE, K2> mapper) {
        // The copy's root keeps no parent even if this node has one; data values are passed by
        // reference, not copied.
        TreeNode<K2, DATATYPE> tn = new TreeNode<>(mapper.apply(getKey()),
                getData());
        tn.children = children.stream()
                             .map(child -> child.mapKeys(mapper))
                             .collect(Collectors.toCollection(Sets::newLinkedHashSet));
        // Parents are relinked after collecting because each recursive copy was built without
        // knowing its new parent.
        tn.children.forEach(child -> child.parent = tn);
        return tn;
    }

    @Override
    public <@Nullable D2> TreeNode<KEYTYPE, D2> mapValues(
            Function<DATATYPE, D2> mapper) {
        TreeNode<KEYTYPE, D2> tn = new TreeNode<KEYTYPE, D2>(getKey(),
                mapper.apply(getData()));
        tn.children = children.stream()
                             .map(child -> child.mapValues(mapper))
                             .collect(Collectors.toCollection(Sets::newLinkedHashSet));
        tn.children.forEach(child -> child.parent = tn);
        return tn;
    }

}
