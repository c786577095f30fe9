package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.IPreGenerationModuleUpdater;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Traverses the module tree breadth-first and runs
 * {@link IPreGenerationModuleUpdater#performUpdate(IMessageLogger)} on every
 * module that provides the {@link IPreGenerationModuleUpdater} extension.
 */
public class PreGenerationModuleTreeTraversalUpdater {

    /**
     * The simplest BFS across the tree.
     * @param topLevel - root of the elaborated module tree
     */
    public void treeTraversalElaboration(final IModule topLevel, IMessageLogger logger) {
        final Queue<IModule> queue = new LinkedList<IModule>();
        // A null topLevel is polled as null and skipped, so nothing is updated.
        queue.add(topLevel);
        while (!queue.isEmpty()) {
            processQueue(queue, logger);
        }
    }

    /**
     * Queue building for BFS. Call updater hook when hit a matching node.
     * @param queue - the modules still to process
     */
    private void processQueue(final Queue<IModule> queue, IMessageLogger logger) {
        final IModule current = queue.poll();
        if (current != null) {
            // The update runs before the children are read, so changes it makes to the child list
            // decide which children are visited.
            processNode(current, logger);
            final IModuleSystem2 system = current.getExtension(IModuleSystem2.class);
            if (system != null) {
                // There is no visited set, so a module listed under two systems is updated twice.
                for (final IModule module : system.getModules()) {
                    queue.add(module);
                }
            }
        }
    }

    /**
     * If this node has IPreGenerationModuleUpdater, run the update hook.
     * @param node - IModule that may provide the IPreGenerationModuleUpdater implementation
     */
    private void processNode(final IModule node, IMessageLogger logger) {
        final IPreGenerationModuleUpdater updater = node.getExtension(IPreGenerationModuleUpdater.class);
        if (null != updater) {
            updater.performUpdate(logger);
        }
    }
}
