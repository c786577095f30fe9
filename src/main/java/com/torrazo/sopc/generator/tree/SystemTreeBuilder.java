/*
 * Builds a tree of module instances, keyed by module and carrying instance data from an injected
 * builder, starting from a root module. gatherSubmodules walks modules breadth-first, and for each
 * one that exposes a system extension it adds that module's submodules as children and then queues
 * them. Each child's data receives a dotted path of module names from the root. The data builder
 * is told the current parent while its children are built, and the parent is reset to null
 * afterwards. Because the tree rejects duplicate keys, a module reached twice throws
 * IllegalArgumentException.
 */
package com.torrazo.sopc.generator.tree;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopc.generator.systemview.InstanceData;
import com.torrazo.sopc.generator.systemview.TreeNode;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;
import java.util.stream.Collectors;

public class SystemTreeBuilder {

    final IUniqueTree<IModule, InstanceData> instanceTree;

    final IInstanceDataBuilder dataBuilder;

    public SystemTreeBuilder(IModule root, IInstanceDataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;
        // The root's data is built before the tree exists; the UniqueTree constructor then indexes
        // this node.
        TreeNode<IModule, InstanceData> rootNode = new TreeNode<IModule, InstanceData>(
                root,
                dataBuilder.build(root));

        instanceTree = new UniqueTree<IModule, InstanceData>(rootNode);

    }

    /**
     * startingModule must already be in the tree, either as the root or as an added child, or
     * node() returns null and addChildrenFromCollection fails on it.
     */
    public final void gatherSubmodules(IModule startingModule) {
        // the thing to do in this case is basically design a breadth first
        // traversal - visit all the nodes of the queue and add the new moduleSystem
        // elements to the queue

        Queue<IModule> q = new LinkedList<IModule>();
        q.add(startingModule);

        while (!q.isEmpty()) {
            IModule currentModule = q.poll();
            // The IModuleSystem2 extension is preferred, with IModuleSystem as a fallback; modules
            // with neither are treated as leaves and queue nothing.
            IModuleSystem currentSystemModule = currentModule
                    .getExtension(IModuleSystem2.class);

            if (null == currentSystemModule) {
                currentSystemModule = currentModule
                        .getExtension(IModuleSystem.class);
            }

            if (null != currentSystemModule) {
                ITreeNode<IModule, InstanceData> currentTree = node(currentModule);
                addChildrenFromCollection(currentSystemModule.getModules(),
                        currentTree);

                // now that the children are compounded, add these sub structures to the
                // queue to be analyzed in the future
                q.addAll(currentSystemModule.getModules());
            }
        }
    }

    final ITreeNode<IModule, InstanceData> node(IModule requestor) {
        return instanceTree.node(requestor);
    }

    public IUniqueTree<IModule, InstanceData> getInstanceTree() {
        return instanceTree;
    }

    void addChildrenFromCollection(Collection<IModule> children,
            ITreeNode<IModule, InstanceData> currentTree) {
        // Iterates over a copy, so the loop does not run over the module's own collection while
        // the tree is being changed.
        Collection<IModule> localChildren = Lists.newArrayList(children);

        // Set before any build call so the builder can see which module the new children belong
        // to.
        dataBuilder.setParent(currentTree.getKey());

        for (IModule leaf : localChildren) {
            // now generate the instance data for this child
            InstanceData data = createInstanceData(currentTree.getKey(), leaf);

            instanceTree.addChildToNode(currentTree, leaf, data);

            // The path is set only after insertion because getPath looks the leaf up in the tree's
            // index; a child "cpu" under root "top" gets "top.cpu".
            data.setPath(getPath(leaf));
        }

        // Reset so later builds, outside this loop, see no parent.
        dataBuilder.setParent(null);
    }

    private String getPath(IModule requestor) {
        return instanceTree.getPath(requestor)
                           .stream()
                           .map(IElement::getName)
                           .collect(Collectors.joining("."));
    }

    private InstanceData createInstanceData(IModule key, IModule leaf) {
        // The data is built from the leaf alone; the parent reaches the builder through setParent.
        return dataBuilder.build(leaf);
    }

}
