/* Stand-in for the host CAD tool's design loader: reads a plain XML design file (component kinds and a system) into the host's model, the system being an Ensemble. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo.ESystemInfoType;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.sopc.generator.modules.ModuleWrapper;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.util.ElementUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DesignLoader {

    private final HostLibrarian librarian = new HostLibrarian();
    private IModule system;
    private String deviceFamily;
    private String device;
    private File directory;

    public static DesignLoader load(File file) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        DesignLoader loader = new DesignLoader();
        loader.directory = file.getAbsoluteFile().getParentFile();
        for (Element component : children(root, "component")) {
            loader.librarian.add(loader.newKind(component));
        }
        List<Element> systems = children(root, "system");
        if (systems.size() != 1) {
            throw new IllegalArgumentException(file + " must hold one system");
        }
        loader.deviceFamily = systems.get(0).getAttribute("family");
        loader.device = systems.get(0).getAttribute("device");
        loader.system = loader.newKind(systems.get(0)).newInstance();
        return loader;
    }

    public IModule getSystem() {
        return system;
    }

    public HostLibrarian getLibrarian() {
        return librarian;
    }

    public String getDeviceFamily() {
        return deviceFamily;
    }

    public String getDevice() {
        return device;
    }

    private DesignKind newKind(Element definition) {
        List<IParameterDescriptor> parameters = new ArrayList<IParameterDescriptor>();
        for (Element parameter : children(definition, "parameter")) {
            parameters.add(new DesignParameter(parameter.getAttribute("name"), parameter.getAttribute("default")));
        }
        if (definition.getTagName().equals("system")) {
            parameters.add(new DesignParameter("deviceFamily", definition.getAttribute("family"), ESystemInfoType.DEVICE_FAMILY));
            parameters.add(new DesignParameter("device", definition.getAttribute("device"), ESystemInfoType.DEVICE));
        }
        return new DesignKind(definition.getAttribute("name"), definition.getAttribute("version"), parameters, definition, this);
    }

    IModule instantiate(DesignKind kind, String name) {
        Element definition = kind.getDefinition();
        boolean isSystem = definition.getTagName().equals("system") || !children(definition, "instance|hdl_instance").isEmpty();
        DesignModule module = new DesignModule(name, kind, isSystem);
        for (Element assignment : children(definition, "assignment")) {
            module.assignments.put(assignment.getAttribute("name"), assignment.getAttribute("value"));
        }
        if (!isSystem) {
            for (Element element : children(definition, "interface")) {
                DesignInterface inner = new DesignInterface(module, element.getAttribute("name"), element.getAttribute("kind"),
                        element.getAttribute("direction").equals("start"));
                inner.cmsis = HostCmsis.read(element, directory);
                for (Element port : children(element, "port")) {
                    String width = port.getAttribute("width");
                    inner.ports.add(new DesignPort(port.getAttribute("name"), port.getAttribute("role"),
                            direction(port.getAttribute("direction")), width.isEmpty() ? 1 : Integer.parseInt(width)));
                }
                module.interfaces.add(inner);
            }
            for (Element fileSet : children(definition, "fileset")) {
                Map<String, EFileKind> files = new LinkedHashMap<String, EFileKind>();
                for (Element file : children(fileSet, "file")) {
                    files.put(file.getAttribute("path"), EFileKind.valueOf(file.getAttribute("kind")));
                }
                module.fileSets.add(new DesignFileSet(module, EFileSetKind.valueOf(fileSet.getAttribute("kind")), files));
            }
            return module;
        }
        Map<String, IModule> instances = new LinkedHashMap<String, IModule>();
        for (Element element : children(definition, "instance|hdl_instance")) {
            ICatalogCard card = librarian.findCatalogCard(IModule.class, null, element.getAttribute("kind"), null, null);
            if (!(card instanceof DesignKind)) {
                throw new IllegalArgumentException("Instance " + element.getAttribute("name") + " has an unknown kind " + element.getAttribute("kind"));
            }
            IModule instance = instantiate((DesignKind) card, element.getAttribute("name"));
            for (Element value : children(element, "parameter")) {
                if (ElementUtils.getParameterDescriptor(instance, value.getAttribute("name")) == null) {
                    throw new IllegalArgumentException(card.getName() + " has no parameter " + value.getAttribute("name"));
                }
                instance.setValueString(value.getAttribute("name"), value.getAttribute("value"));
            }
            if (element.getTagName().equals("hdl_instance")) {
                instance = new ModuleWrapper(instance, instance.getName(), kind.getName(), kind.getVersion());
            }
            instances.put(instance.getName(), instance);
            module.modules.add(instance);
        }
        for (Element element : children(definition, "connection")) {
            DesignConnection connection = new DesignConnection(find(instances, element.getAttribute("start")), find(instances, element.getAttribute("end")));
            if (!element.getAttribute("baseAddress").isEmpty()) {
                connection.setValueString("baseAddress", element.getAttribute("baseAddress"));
            }
            module.connections.add(connection);
        }
        for (Element element : children(definition, "export")) {
            IConnectionPoint inner = find(instances, element.getAttribute("interface"));
            String export = element.getAttribute("name");
            DesignInterface outer = new DesignInterface(module, export, inner.getType(), inner.isStart());
            for (IPort port : inner.getPorts()) {
                String suffix = port.getRole() == null || port.getRole().isEmpty() ? port.getName() : port.getRole();
                outer.ports.add(new DesignPort(export + "_" + suffix, port.getRole(), port.getDirection(), port.getWidth()));
            }
            module.interfaces.add(outer);
            module.exports.put(outer, inner);
        }
        return new Ensemble(module, librarian);
    }

    private static IConnectionPoint find(Map<String, IModule> instances, String path) {
        int dot = path.indexOf('.');
        IModule instance = dot < 0 ? null : instances.get(path.substring(0, dot));
        if (instance != null) {
            for (IConnectionPoint point : instance.getConnectionPoints()) {
                if (point.getName().equals(path.substring(dot + 1))) {
                    return point;
                }
            }
        }
        throw new IllegalArgumentException("No interface " + path);
    }

    private static IPort.Direction direction(String text) {
        switch (text) {
            case "output":
                return IPort.Direction.Output;
            case "bidir":
                return IPort.Direction.Bidir;
            default:
                return IPort.Direction.Input;
        }
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().matches(tag)) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
