/*
 * Builds a pin-plan XML string for the current component. getReport creates a root node and hands
 * its builder first to addBasicInformation, which puts attributes on the root taken from the
 * module's name, element class and device-family system-info parameter. It then hands it to
 * addPinInformation, which opens one global section holding a pin section for each named port on
 * every connection point. Both helpers call getComponent() separately and add nothing when it
 * returns null, leaving only the bare root element.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.List;

/**
 * @ingroup SOPCGenSynthesisGroup
 *
 * Generate ppf pin assignment-related information.
 */
public class DeploymentReportPpf extends DeploymentReportBase implements IGenerationReport
{
    /**
     * Tag of the root element; the five attribute names below are assigned on this root by
     * addBasicInformation.
     */
    static final String PINPLAN_TAG = "pinplan";
    
    static final String PINPLAN_FAMILY_ATTR = "intended_family";
    static final String PINPLAN_VARIATION_ATTR = "variation_name";
    static final String PINPLAN_MEGAFUNCTION_ATTR = "megafunction_name";
    static final String PINPLAN_SPECIFIES_ATTR = "specifies";
    /**
     * Constant value for the specifies attribute, written whenever a module exists, even if name,
     * class and family are all absent.
     */
    static final String PINPLAN_SPECIFIES_VALUE = "all_ports";
    
    static final String GLOBAL_TAG = "global";
    
    static final String PIN_TAG = "pin";
    static final String PIN_NAME_ATTR = "name";
    static final String PIN_DIRECTION_ATTR = "direction";
    static final String PIN_SCOPE_ATTR = "scope";
    
    // --------------------------------------------------------------------------
    /**
     * Build the pinplan XML report for the current component.
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger reportLogger)
    {
        AltNode root = new AltNode(PINPLAN_TAG);
        AltNode.Builder builder = new AltNode.Builder(root);
        
        // Root attributes are added before addPinInformation opens the global section, so they are
        // assigned while the builder is still at the root.
        addBasicInformation(builder);
        
        addPinInformation(builder);
        
        // Serializes the whole tree from the root node, not from the builder, so everything added
        // through the builder is included.
        return AltNodeXML.toXmlString(root);
    }
    
    /**
     * Add basic information about the target device's device family, variation name, and megafunction name.
     * @param builder            AltNode builder
     */
    private void addBasicInformation(AltNode.Builder builder)
    {
        IModule module = getComponent();
        if (module != null) {
            // transfer name
            String name = module.getName();
            // An empty module name leaves out the variation attribute instead of writing an empty
            // value.
            if (!name.isEmpty()) {
                builder.addAssignment(PINPLAN_VARIATION_ATTR, name);
            }
            // transfer module type
            String elementClassName = module.getElementClass().getName();
            if (!elementClassName.isEmpty()) {
                // The class name is upper-cased, so a class named my_ip becomes MY_IP.
                builder.addAssignment(PINPLAN_MEGAFUNCTION_ATTR, elementClassName.toUpperCase());
            }
            // transfer device family directly from module
            IParameterDescriptor deviceFamilyParam = ElementUtils.findSystemInfoParameter(module, IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);
            // The family attribute is only written when the module declares a system-info
            // parameter of device-family type; its current value is then looked up on the module
            // by that parameter's name.
            if (deviceFamilyParam != null) {
                String deviceFamily = module.getValueString(deviceFamilyParam.getName());
                builder.addAssignment(PINPLAN_FAMILY_ATTR, deviceFamily);
            }
            
            builder.addAssignment(PINPLAN_SPECIFIES_ATTR, PINPLAN_SPECIFIES_VALUE);
        }
    }
    
    /**
     * Add pin information to the pinplan file
     * @param builder            AltNode builder
     */
    private void addPinInformation(AltNode.Builder builder)
    {
        IModule module = getComponent();
        if (module != null) {
            // Every pin section below is nested inside this single global section, which is closed
            // after all connection points are visited.
            builder.beginSection(GLOBAL_TAG);

            // get all the connection points for this module
            List<IConnectionPoint> connectionPoints = module.getConnectionPoints();
            
            // for each connection point, look at all its associated ports
            for (IConnectionPoint connectionPoint : connectionPoints) {
                for (IPort port : connectionPoint.getPorts()) {                     
                    
                    // get port name
                    String portName = port.getName();
                    // A port with a null name produces no pin entry at all.
                    if (portName != null) {
                        
                        // if width is greater than 1, write out array notation
                        int portWidth = port.getWidth();
                        if (portWidth > 1) {
                            // Vector ports get a descending range, e.g. width 8 gives data[7..0];
                            // width 1 or less keeps the plain name.
                            portName = String.format("%s[%d..0]", portName, portWidth - 1);
                        }
                        
                        // get port direction
                        IPort.Direction portDirection = port.getDirection();
                        // Input is the fallback, so a null direction, or any value not matched by
                        // the switch, is reported as input.
                        String direction = "input"; //$NON-NLS-1$
                        if (portDirection != null) {
                            switch (portDirection) {
                                case Bidir:
                                    direction = "bidir"; //$NON-NLS-1$
                                    break;
                                case Input:
                                    direction = "input"; //$NON-NLS-1$
                                    break;
                                case Output:
                                    direction = "output"; //$NON-NLS-1$
                                    break;
                            }
                        }
                        
                        // details in the xml report
                        builder.beginSection(PIN_TAG);
                            builder.addAssignment(PIN_NAME_ATTR, portName);
                            builder.addAssignment(PIN_DIRECTION_ATTR, direction);
                            // Scope is fixed to external for every pin, whatever the port or
                            // connection point.
                            builder.addAssignment(PIN_SCOPE_ATTR, "external"); //$NON-NLS-1$
                        builder.endSection();
                        
                    }
                    
                }
            }
        
            // Closes the global section opened above; it is opened and closed even when the module
            // has no connection points.
            builder.endSection();
        }
        
    }
    
}
