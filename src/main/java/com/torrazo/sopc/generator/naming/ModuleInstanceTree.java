/*
 * Keeps a rooted tree of module instances keyed by IModule, where the locate map points each key
 * to one node and every lookup by key goes through it. Adding a key that already exists first
 * detaches its old node together with that node's whole subtree. An add is refused with null when
 * the key already lies on the path from the target node up to the root, which keeps cycles out.
 * Nodes report their path of module names, as a list running upward or as a dotted string from the
 * root down, and offer lazy depth-first and breadth-first walks over their subtree.
 */
package com.torrazo.sopc.generator.Naming;

import com.torrazo.entityinterfaces.IModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;

public class ModuleInstanceTree implements ITree<IModule, InstanceData>{
	

	private ModuleInstanceTreeNode root;
	/**
	 * Index from key to node; detaching a node also drops the keys of its whole subtree from here.
	 */
	private Map<IModule, ModuleInstanceTreeNode> locate = new HashMap<IModule,ModuleInstanceTreeNode>();
	
	public ModuleInstanceTree(IModule key, InstanceData data){
		root = new ModuleInstanceTreeNode(key, data);
		locate.put(key, root);
	}
	
	public ITreeNode<IModule, InstanceData> getRoot(){
		return root ;
	}
	
	/**
	 * The child key is first removed from elsewhere in the tree, so re-adding an existing module
	 * moves it under the root as a fresh leaf and drops its old descendants.
	 */
	public ITreeNode<IModule, InstanceData> addChildToRoot(IModule childKey, InstanceData childData) {
		removeAllInstancesOf(childKey);
		ModuleInstanceTreeNode child = root.addChild(childKey, childData);
		locate.put(childKey, child);
		return child;
	}
	
	/**
	 * Returns null when nodeKey is not in the tree, or when childKey equals the key of the target
	 * node or of any of its ancestors. Otherwise any existing node for childKey is detached with
	 * its subtree first; the ancestor check guarantees the target node is not inside that subtree.
	 */
	public ITreeNode<IModule, InstanceData> addChildToNode(IModule nodeKey, IModule childKey, InstanceData childData){
		ModuleInstanceTreeNode foundNode = locate.get(nodeKey);
		if (foundNode == null) return null;
		if (!foundNode.parentsKeyDifferent(childKey)) return null;
		removeAllInstancesOf(childKey);
		ModuleInstanceTreeNode child = foundNode.addChild(childKey,childData);
		return child;
	}
	
	/**
	 * The node is looked up again by its key, so only the key of the given node matters.
	 */
	public ITreeNode<IModule, InstanceData> addChildToNode(ITreeNode<IModule, InstanceData> node, IModule childKey, InstanceData childData){
		ModuleInstanceTreeNode foundNode = locate.get(node.getKey());
		if (foundNode == null) return null;
		if (!foundNode.parentsKeyDifferent(childKey)) return null;
		removeAllInstancesOf(childKey);
		ModuleInstanceTreeNode child = foundNode.addChild(childKey,childData);
		return child;
	}
	
	

	/**
	 * Returns null for a key not in the tree.
	 */
	public ITreeNode<IModule, InstanceData> getNode(IModule nodeKey){
		return locate.get(nodeKey);
	}

	public Iterable<ITreeNode<IModule, InstanceData>> getDepthFirstSubTreeTraversal() {
		return root.getDepthFirstTraversal();
	}

	public Iterable<ITreeNode<IModule, InstanceData>> getBreadthFirstSubTreeTraversal() {
		return root.getBreadthFirstTraversal();
	}
	
	/**
	 * The key must be in the tree; the lookup result is dereferenced without a null check.
	 */
	public String getDottedPath(IModule nodeKey){
		ModuleInstanceTreeNode foundNode = locate.get(nodeKey);
		return foundNode.getDottedPath();
	}

	@Override
	public List<String> getPathArray(IModule nodeKey) {
		ModuleInstanceTreeNode foundNode = locate.get(nodeKey);
		return foundNode.getPathArray();
	}
	
	/**
	 * Detaches the node for key from its parent and removes it and every key below it from locate,
	 * using the node's depth-first walk, which starts with the node itself. The map holds one node
	 * per key, so the loop body runs once. For the root's key the root stays in place but its
	 * entry leaves locate.
	 */
	private void removeAllInstancesOf(IModule key){
		while(locate.containsKey(key)){
			ModuleInstanceTreeNode locateLeaf = locate.get(key);
			ModuleInstanceTreeNode locatedParent = locateLeaf.parent;
			if (locatedParent == null){
				// It's probably the root, keep it...
			} else {
				locatedParent.removeChild(locateLeaf);
				for (ITreeNode<IModule, InstanceData> gone : locateLeaf.getDepthFirstTraversal()) locate.remove(gone.getKey());
			}
			locate.remove(key);
		}
	}
	
	/**
	 * Walks breadth-first, queuing each node's children before emptying its child list. Afterwards
	 * locate holds only the root. Detached nodes keep their parent links. Always returns true.
	 */
	public boolean clear(){
		Queue<ModuleInstanceTreeNode> queue = new LinkedList<ModuleInstanceTreeNode>();
		queue.add(root);
		while(!queue.isEmpty()){
			ModuleInstanceTreeNode tempTree = queue.poll();
			queue.addAll(tempTree.children);
			tempTree.clear();
		}
		locate.clear();
		locate.put(root.getKey(), root);
		return true;
	}
	
	/**
	 * Node with a key, its data, an ordered child list and a parent link that is null for the root
	 * or for a node not yet attached.
	 */
	private class ModuleInstanceTreeNode  implements ITreeNode<IModule, InstanceData> {

		private IModule key;
		private Collection<ModuleInstanceTreeNode> children = new ArrayList<ModuleInstanceTreeNode>();
		private ModuleInstanceTreeNode parent = null;
		private InstanceData data;
		
		protected ModuleInstanceTreeNode(IModule key, InstanceData data){
			this.key = key;
			this.data = data;
		}
		
		/**
		 * Removes every occurrence of the given node; equals is not overridden, so matching is by
		 * identity.
		 */
		protected void removeChild(ModuleInstanceTreeNode childKey){
			while (children.remove(childKey) == true){
			}
		}
		
		/**
		 * Returns null if the key matches this node or any ancestor; otherwise the new node
		 * replaces any prior locate entry for that key.
		 */
		protected ModuleInstanceTreeNode addChild(IModule childKey, InstanceData leafdata){
			if (!parentsKeyDifferent(childKey)) return null;
			ModuleInstanceTreeNode child =  new ModuleInstanceTreeNode(childKey, leafdata);
			removeAllInstancesOf(childKey);
			children.add(child);
			child.parent = this;
			locate.put(childKey, child);
			return child;
		}
		
		// True if no node on the path from this node up to the root has the given key.
		private boolean parentsKeyDifferent(IModule leaf){
			ModuleInstanceTreeNode tempParent = this;
			while(tempParent != null){
				if(tempParent.key.equals(leaf)) return false;
				tempParent = tempParent.parent;
			}
			return true;
		}
		
		/**
		 * In the add paths shown, the tree-level removal has already dropped the key from locate,
		 * so this loop finds nothing to do.
		 */
		private void removeAllInstancesOf(IModule leaf){
			while(locate.containsKey(leaf)){
				ModuleInstanceTreeNode locateLeaf = locate.get(leaf);
				ModuleInstanceTreeNode locatedParent = locateLeaf.parent;
				if (locatedParent == null){
					// It's probably the root, keep it...
				} else {
					while(locatedParent.children.contains(locateLeaf)){
						locatedParent.children.remove(locateLeaf);
					}
				}

			}
		}
		
		
		public IModule getKey(){
			return this.key;
		}
		
		public InstanceData getData(){
			return this.data;
		}
		
		public ITreeNode<IModule, InstanceData> getParent(){
			return this.parent;
		}
		
		/**
		 * Builds a new list of child keys in child order; changing it does not change the tree.
		 */
		public Collection<IModule> getChildKeyCollection(){
			Collection<IModule> childrenCollection = new ArrayList<IModule>();
			for(ModuleInstanceTreeNode leaf : children){
				childrenCollection.add(leaf.getKey());
			}
			return childrenCollection;
		} 
		
		/**
		 * Returns a new list, so callers can't add or remove children through it, though the nodes
		 * are shared.
		 */
		public Collection<ITreeNode<IModule, InstanceData>> getChildren(){
			Collection<ITreeNode<IModule, InstanceData>> listToReturn = new ArrayList<ITreeNode<IModule, InstanceData>>();
			for(ModuleInstanceTreeNode leaf : children){
				listToReturn.add(leaf);
			}
			return  listToReturn;
		}
		
		
		
		/**
		 * The path list runs from this node up, so it is read backwards to put the root first: for
		 * root top, child cpu and grandchild alu, [alu, cpu, top] becomes top.cpu.alu.
		 */
		public String getDottedPath(){
			List<String> list = getPathArray();
			StringBuilder builder = new StringBuilder(25);
			for (ListIterator<String> iterator = list.listIterator(list.size());iterator.hasPrevious();){
				builder.append(iterator.previous());
				if (iterator.hasPrevious()) builder.append(".");
			}
			return builder.toString();
		}
		
		/**
		 * Collects module names from this node up to the root, this node's name first; the root
		 * alone gives a one-element list.
		 */
		public List<String> getPathArray(){
			List<String> pathArray = new ArrayList<String>();
			ModuleInstanceTreeNode foundTree = this;
			while(foundTree != null){
				pathArray.add(foundTree.getKey().getName());
				foundTree = foundTree.parent;
			}
			return pathArray;
		}
		
		/**
		 * Only the child list is emptied; children keep their parent link and locate entries until
		 * the tree-level clear() resets locate.
		 */
		private boolean clear(){
			children.clear();
			return true;
		}
		
		/*
		 * ******************  ITERATOR      RELATED       ************************
		 */
		
        public class DepthFirstTraversal implements Iterable<ITreeNode<IModule, InstanceData>>{
        	
        	public Iterator<ITreeNode<IModule, InstanceData>> iterator(){
        		return new DepthFirstIterator();
        	}
        }
        
        private class BreadthFirstTraversal implements Iterable<ITreeNode<IModule, InstanceData>>{
        	public Iterator<ITreeNode<IModule, InstanceData>> iterator(){
        		return new BreadthFirstIterator();
        	}
        }
		
        /**
         * Uses the deque as a stack: next() pops the last node and appends its children, giving
         * pre-order with siblings in reverse insertion order. For a root with children A then B:
         * root, B, B's subtree, A. Children are read when their parent is returned, so changes
         * made mid-walk are seen.
         */
        private class DepthFirstIterator implements Iterator<ITreeNode<IModule, InstanceData>>{
			private final Deque<ModuleInstanceTreeNode> iterationQueue = initializeIterationQueue();

			public boolean hasNext() {
				return IterationQueueHasNext(iterationQueue);
			}

			public ModuleInstanceTreeNode next() {
				ModuleInstanceTreeNode currentTree = iterationQueue.pollLast();
				addLeafsToQueue(iterationQueue, currentTree);
				return currentTree;
			}

			/**
			 * Does not remove anything.
			 */
			public void remove() {
			}
        	
        }
        
        /**
         * Uses the deque as a FIFO queue, giving level order with siblings in insertion order:
         * root, A, B, then their children.
         */
        private class BreadthFirstIterator implements Iterator<ITreeNode<IModule, InstanceData>>{
			private final Deque<ModuleInstanceTreeNode> iterationQueue = initializeIterationQueue();

			public boolean hasNext() {
				return IterationQueueHasNext(iterationQueue);
			}

			public ModuleInstanceTreeNode next() {
				ModuleInstanceTreeNode currentTree = iterationQueue.pollFirst();
				addLeafsToQueue(iterationQueue, currentTree);
				return currentTree;
			}

			public void remove() {
			}
        }
        
        private boolean IterationQueueHasNext(Deque<ModuleInstanceTreeNode> iterationQueue){
        	return !iterationQueue.isEmpty();
        }
       
    	private void addLeafsToQueue(Deque<ModuleInstanceTreeNode> iterationQueue, ModuleInstanceTreeNode currentTree){
    		if(!currentTree.children.isEmpty()){
    			iterationQueue.addAll(currentTree.children);
    		}
    	}

        /**
         * Each iterator starts from the node that created it, so a walk covers that node and its
         * subtree.
         */
        private Deque<ModuleInstanceTreeNode> initializeIterationQueue(){
        	Deque<ModuleInstanceTreeNode> iterationQueue = new LinkedList<ModuleInstanceTreeNode>();
        	iterationQueue.add(this);
        	return iterationQueue;
        }
		
		/**
		 * Each call gives a fresh Iterable, and each iterator() call on it starts a new walk.
		 */
		public Iterable<ITreeNode<IModule, InstanceData>> getDepthFirstTraversal(){
			return new DepthFirstTraversal();
		}
		
		public Iterable<ITreeNode<IModule, InstanceData>> getBreadthFirstTraversal(){
			return new BreadthFirstTraversal();
		}

	}
}
