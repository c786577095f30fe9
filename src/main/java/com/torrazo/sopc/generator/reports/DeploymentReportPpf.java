package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.parameterext.IParameterRequestSystemInfo;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.util.ElementUtils;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.util.List;

/**
 * Provides generation of a .ppf file. The ppf file contains details of the pinnout of the entity
 * at which it is located.
 *
 */
public class DeploymentReportPpf extends DeploymentReportBase implements IGenerationReport {

  // The XML tags strings used when writting the ppf file.
  final static String PINPLAN_TAG = "pinplan";
  final static String PINPLAN_FAMILY_ATTR = "intended_family";
  final static String PINPLAN_VARIATION_ATTR = "variation_name";
  final static String PINPLAN_MEGAFUNCTION_ATTR = "megafunction_name";
  final static String PINPLAN_SPECIFIES_ATTR = "specifies";
  final static String PINPLAN_SPECIFIES_VALUE = "all_ports";
  final static String GLOBAL_TAG = "global";
  final static String PIN_TAG = "pin";
  final static String PIN_NAME_ATTR = "name";
  final static String PIN_DIRECTION_ATTR = "direction";
  final static String PIN_SCOPE_ATTR = "scope";
  private String overrideName;

  public DeploymentReportPpf() {
  }

  @Override
  public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger reportLogger) {
      AltNode root = new AltNode(PINPLAN_TAG);
      AltNode.Builder builder = new AltNode.Builder(root);

      // add basic information to the node;
      addBasicInformation(builder);

      // add pin information to the node
      addPinInformation(builder);

      return AltNodeXML.toXmlString(root);
  }

  /**
   * When specified, used instead of component's name when specifying the variation_name in the ppf
   * file.
   */
  public void setOverrideOutputName(String overrideName) {
      this.overrideName = overrideName;
  }

  /**
   * Add information about the component/device family to the builder its constructed with.
   * 
   * @param builder The builder to add information to
   */
  private void addBasicInformation(AltNode.Builder builder) {
      IModule m = getComponent();

      if (m != null) {
          // add Variation Name information
          String name = m.getName();
          if (AltString.aintBlank(this.overrideName)) {
              name = this.overrideName;
          }
          if (!name.isEmpty()) {
              builder.addAssignment(PINPLAN_VARIATION_ATTR, name);
          }

          // add Megafunction Name information
          String kindName = m.getElementClass().getName();
          if (!kindName.isEmpty()) {
              builder.addAssignment(PINPLAN_MEGAFUNCTION_ATTR, kindName.toUpperCase());
          }

          // add Device Family information
          IParameterDescriptor df = ElementUtils.findSystemInfoParameter(m, IParameterRequestSystemInfo.ESystemInfoType.DEVICE_FAMILY);
          if (df != null) {
              String deviceFamily = m.getValueString(df.getName());
              builder.addAssignment(PINPLAN_FAMILY_ATTR, deviceFamily);
          }

          builder.addAssignment(PINPLAN_SPECIFIES_ATTR, PINPLAN_SPECIFIES_VALUE);
      }
  }

  /**
   * Add information about the ports of the device family to the builder its constructed with.
   * 
   * @param builder The builder to add information to
   */
  private void addPinInformation(AltNode.Builder builder) {
      IModule m = getComponent();
      if (m != null) {
          builder.beginSection(GLOBAL_TAG);
          // get all connection points of the component
          List<IConnectionPoint> connectionPoints = m.getConnectionPoints();

          for (IConnectionPoint p : connectionPoints) {
              for (IPort po : p.getPorts()) {
                  String portName = po.getName();
                  if (portName == null) {
                      // skip the port if it has no name
                      continue;
                  } else {
                      // if the port is a bus add the width information.
                      int portWidth = po.getWidth();
                      if (portWidth > 1) {
                          portName = String.format("%s[%d..0]", portName, portWidth - 1);
                      }
                  }

                  // handle direction.
                  IPort.Direction portDirection = po.getDirection();
                  String direction = "input";
                  if (portDirection != null) {
                      switch (portDirection) {
                          case Bidir:
                              direction = "bidir";
                              break;
                          case Input:
                              direction = "input";
                              break;
                          case Output:
                              direction = "output";
                              break;
                          default:
                              break;
                      }
                  }

                  builder.beginSection(PIN_TAG);
                  builder.addAssignment(PIN_NAME_ATTR, portName);
                  builder.addAssignment(PIN_DIRECTION_ATTR, direction);
                  builder.addAssignment(PIN_SCOPE_ATTR, "external");
                  builder.endSection();
              }
          }
          builder.endSection();
      }
  }

}
