/* Stand-in for the host CAD tool's graph of a system: nodes for its modules (down the hierarchy), connection points and connections. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EnsembleGraph {

    private final List<ModuleNode> moduleNodes = new ArrayList<ModuleNode>();
    private final List<ConnectionNode> connectionNodes = new ArrayList<ConnectionNode>();
    private final Map<IConnectionPoint, ConnectionPointNode> connectionPointNodes = new IdentityHashMap<IConnectionPoint, ConnectionPointNode>();
    private final Map<IModule, ModuleNode> moduleNodesByModule = new IdentityHashMap<IModule, ModuleNode>();

    private EnsembleGraph() {
    }

    public static EnsembleGraph createFromModule(IModule module) {
        EnsembleGraph graph = new EnsembleGraph();
        if (module != null) {
            graph.addModule(module, null);
        }
        return graph;
    }

    private ModuleNode addModule(IModule module, ModuleNode owner) {
        ModuleNode node = new ModuleNode(module, owner);
        moduleNodes.add(node);
        moduleNodesByModule.put(module, node);
        for (IConnectionPoint point : module.getConnectionPoints()) {
            node.connectionPointNodes.add(addConnectionPoint(point, node));
        }
        IModuleSystem2 system = module.getExtension(IModuleSystem2.class);
        if (system != null) {
            for (IModule child : system.getModules()) {
                addModule(child, node);
            }
            for (IConnection connection : system.getConnections()) {
                ConnectionPointNode start = findOrAddConnectionPoint(connection.getStart());
                ConnectionPointNode end = findOrAddConnectionPoint(connection.getEnd());
                ConnectionNode connectionNode = new ConnectionNode(connection, start, end);
                connectionNodes.add(connectionNode);
                start.connectionNodes.add(connectionNode);
                end.connectionNodes.add(connectionNode);
            }
            for (Map.Entry<IConnectionPoint, IConnectionPoint> border : system.getBorderConnectionPointMap().entrySet()) {
                ConnectionPointNode exterior = findOrAddConnectionPoint(border.getKey());
                ConnectionPointNode interior = findOrAddConnectionPoint(border.getValue());
                interior.exteriorConnectionPointNode = exterior;
            }
        }
        return node;
    }

    private ConnectionPointNode addConnectionPoint(IConnectionPoint point, ModuleNode moduleNode) {
        ConnectionPointNode node = new ConnectionPointNode(point, moduleNode);
        connectionPointNodes.put(point, node);
        return node;
    }

    private ConnectionPointNode findOrAddConnectionPoint(IConnectionPoint point) {
        ConnectionPointNode node = connectionPointNodes.get(point);
        if (node == null) {
            ModuleNode moduleNode = moduleNodesByModule.get(point.getModule());
            node = addConnectionPoint(point, moduleNode);
            if (moduleNode != null) {
                moduleNode.connectionPointNodes.add(node);
            }
        }
        return node;
    }

    public List<ModuleNode> getModuleNodes() {
        return moduleNodes;
    }

    public List<ConnectionNode> getConnectionNodes() {
        return connectionNodes;
    }

    public ConnectionPointNode getConnectionPointNode(IConnectionPoint connectionPoint) {
        return connectionPointNodes.get(connectionPoint);
    }

    public static class ModuleNode {

        private final IModule module;
        private final ModuleNode ownerModuleNode;
        private final List<ConnectionPointNode> connectionPointNodes = new ArrayList<ConnectionPointNode>();

        ModuleNode(IModule module, ModuleNode ownerModuleNode) {
            this.module = module;
            this.ownerModuleNode = ownerModuleNode;
        }

        public IModule getModule() {
            return module;
        }

        public ModuleNode getOwnerModuleNode() {
            return ownerModuleNode;
        }

        public List<ConnectionPointNode> getConnectionPointNodes() {
            return connectionPointNodes;
        }

        @Override
        public String toString() {
            return ownerModuleNode == null ? module.getName() : ownerModuleNode + "." + module.getName();
        }
    }

    public static class ConnectionPointNode {

        private final IConnectionPoint connectionPoint;
        private final ModuleNode moduleNode;
        private final List<ConnectionNode> connectionNodes = new ArrayList<ConnectionNode>();
        private ConnectionPointNode exteriorConnectionPointNode;

        ConnectionPointNode(IConnectionPoint connectionPoint, ModuleNode moduleNode) {
            this.connectionPoint = connectionPoint;
            this.moduleNode = moduleNode;
        }

        public IConnectionPoint getConnectionPoint() {
            return connectionPoint;
        }

        public ModuleNode getModuleNode() {
            return moduleNode;
        }

        public List<ConnectionNode> getConnectionNodes() {
            return connectionNodes;
        }

        public ConnectionPointNode getExteriorConnectionPointNode() {
            return exteriorConnectionPointNode;
        }

        @Override
        public String toString() {
            return (moduleNode == null ? connectionPoint.getModule().getName() : moduleNode.toString()) + "." + connectionPoint.getName();
        }
    }

    public static class ConnectionNode {

        private final IConnection connection;
        private final ConnectionPointNode startNode;
        private final ConnectionPointNode endNode;

        ConnectionNode(IConnection connection, ConnectionPointNode startNode, ConnectionPointNode endNode) {
            this.connection = connection;
            this.startNode = startNode;
            this.endNode = endNode;
        }

        public IConnection getConnection() {
            return connection;
        }

        public ConnectionPointNode getOtherNode(ConnectionPointNode node) {
            if (node == startNode) {
                return endNode;
            }
            if (node == endNode) {
                return startNode;
            }
            return null;
        }
    }
}
