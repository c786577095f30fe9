/* Stand-in for the host CAD tool's walker over the modules, masters and address maps of a system: only the members the generator calls. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopcmodel.extensions.ICmsisInfo;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EnsembleWalker {

    private static final String BASE_ADDRESS = "baseAddress";

    private final EnsembleGraph graph;
    private final EnsembleGraph.ModuleNode rootNode;
    private final Map<IModule, EnsembleGraph.ModuleNode> moduleNodes = new IdentityHashMap<IModule, EnsembleGraph.ModuleNode>();
    private final Map<EnsembleGraph.ConnectionPointNode, EnsembleGraph.ConnectionPointNode> interiorNodes =
            new IdentityHashMap<EnsembleGraph.ConnectionPointNode, EnsembleGraph.ConnectionPointNode>();

    public EnsembleWalker(IModule system) {
        graph = EnsembleGraph.createFromModule(system);
        rootNode = graph.getModuleNodes().isEmpty() ? null : graph.getModuleNodes().get(0);
        for (EnsembleGraph.ModuleNode node : graph.getModuleNodes()) {
            moduleNodes.put(node.getModule(), node);
            for (EnsembleGraph.ConnectionPointNode pointNode : node.getConnectionPointNodes()) {
                if (pointNode.getExteriorConnectionPointNode() != null) {
                    interiorNodes.put(pointNode.getExteriorConnectionPointNode(), pointNode);
                }
            }
        }
    }

    public List<IModule> getModules() {
        List<IModule> modules = new ArrayList<IModule>();
        for (EnsembleGraph.ModuleNode node : graph.getModuleNodes()) {
            if (node != rootNode) {
                modules.add(node.getModule());
            }
        }
        return modules;
    }

    public String getModulePath(IModule module) {
        EnsembleGraph.ModuleNode node = moduleNodes.get(module);
        if (node == null) {
            return module.getName();
        }
        StringBuilder path = new StringBuilder();
        while (node != null && node != rootNode) {
            path.insert(0, path.length() == 0 ? node.getModule().getName() : node.getModule().getName() + ".");
            node = node.getOwnerModuleNode();
        }
        return path.toString();
    }

    public List<IConnectionPoint> getSystemMasterConnectionPoints(boolean topLevelOnly, boolean addressableOnly) {
        List<IConnectionPoint> masters = new ArrayList<IConnectionPoint>();
        for (EnsembleGraph.ModuleNode node : graph.getModuleNodes()) {
            if (node == rootNode || (topLevelOnly && node.getOwnerModuleNode() != rootNode)) {
                continue;
            }
            if (!topLevelOnly && node.getModule().getExtension(IModuleSystem2.class) != null) {
                continue;
            }
            for (EnsembleGraph.ConnectionPointNode pointNode : node.getConnectionPointNodes()) {
                IConnectionPoint point = pointNode.getConnectionPoint();
                if (point.isStart() && (!addressableOnly || EnsembleUtils.isAddressableMaster(point))) {
                    masters.add(point);
                }
            }
        }
        return masters;
    }

    public List<ElementInfo> getSlaveInfos(IConnectionPoint master) {
        List<ElementInfo> infos = new ArrayList<ElementInfo>();
        EnsembleGraph.ConnectionPointNode masterNode = graph.getConnectionPointNode(master);
        while (masterNode != null && masterNode.getConnectionNodes().isEmpty()
                && masterNode.getExteriorConnectionPointNode() != null) {
            masterNode = masterNode.getExteriorConnectionPointNode();
        }
        if (masterNode == null) {
            return infos;
        }
        for (EnsembleGraph.ConnectionNode connectionNode : masterNode.getConnectionNodes()) {
            EnsembleGraph.ConnectionPointNode slaveNode = connectionNode.getOtherNode(masterNode);
            while (slaveNode != null && interiorNodes.containsKey(slaveNode)) {
                slaveNode = interiorNodes.get(slaveNode);
            }
            if (slaveNode == null || slaveNode.getModuleNode() == null || slaveNode.getModuleNode() == rootNode) {
                continue;
            }
            IConnectionPoint slave = slaveNode.getConnectionPoint();
            String path = getModulePath(slaveNode.getModuleNode().getModule());
            infos.add(new ElementInfo(slave, path, baseAddress(connectionNode.getConnection())));
        }
        return infos;
    }

    private static BigInteger baseAddress(IConnection connection) {
        String value = connection.getValueString(BASE_ADDRESS);
        if (value == null || value.trim().isEmpty()) {
            return BigInteger.ZERO;
        }
        value = value.trim();
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return new BigInteger(value.substring(2), 16);
        }
        return new BigInteger(value);
    }

    public static class ElementInfo {

        private final IElement element;
        private final String path;
        private final BigInteger address;

        ElementInfo(IElement element, String path, BigInteger address) {
            this.element = element;
            this.path = path;
            this.address = address;
        }

        public boolean isConnectionPoint() {
            return element instanceof IConnectionPoint;
        }

        public String getName() {
            return element.getName();
        }

        public String getPath() {
            return path;
        }

        public BigInteger getAddress() {
            return address;
        }

        public File getSvdPath() {
            ICmsisInfo cmsisInfo = element.getExtension(ICmsisInfo.class);
            return cmsisInfo == null ? null : cmsisInfo.getCmsisSrcFile();
        }

        public Map<String, String> getCmsisVars() {
            ICmsisInfo cmsisInfo = element.getExtension(ICmsisInfo.class);
            return cmsisInfo == null ? null : cmsisInfo.getCmsisVars();
        }
    }
}
