/*
 * Builds the HTML generation report and returns it as a string. The page starts with a title block
 * holding the component name, class and version, followed by the output directory and the files
 * generated for the first generation info. It then shows a table that pairs each generation info
 * with its child instantiations, and ends with the generation messages.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.sopcreport.datasheet.AlteraHtmlPage;
import com.torrazo.sopcreport.datasheet.circe.CceTd;
import com.torrazo.sopcreport.datasheet.circe.CceXItemContainer;
import com.torrazo.utilities.AltString;

import java.util.List;
import java.util.Map;

/**
 * Produces the HTML generation report.
 *
 */
public class DeploymentReportHtml extends DeploymentReportBase implements IGenerationReport {


  public DeploymentReportHtml() {
  }

  public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger reportLogger) {
      AlteraHtmlPage page = AlteraHtmlPage.create("Report");

      // A few basic information
      IModule component = getComponent();
      page.addMainTitle(component.getName(), component.getElementClass().getName(), Version.toString(component.getElementClass()
        .getVersion()));
      page.addBlueBar(getDate(), "Generation Report");

      // Where it is
      AlteraHtmlPage.LabeledItems items = page.addLabeledItems();
      items.addLabeledItem("Output Directory", getOutputDirectory());

      // Generated files
      if (egis.size() > 0) {
          CceXItemContainer d = items.addLabeledItem("Files");
          for (IModuleGenerateFileSets2.IEntityFileInfo gfi : egis.get(0).getGeneratedFiles(true, false))
              showFile(d, gfi);
          d.addBr();
          for (IModuleGenerateFileSets2.IEntityFileInfo gfi : egis.get(0).getGeneratedFiles(false, true))
              showFile(d, gfi);
      }

      // Instantiations
      addInstantiationTable(egis, page, items);

      page.addSpacer();
      page.addCenteredTitle("Generation Messages");
      page.addMessages(messages, "Generation Messages");

      page.addDivider();
      return page.toHtml();
  }

    /**
     * Each file takes one line in the form "path (N bytes TYPE)". When the file has no type,
     * "unknown type" is shown instead.
     */
    private void showFile(CceXItemContainer c, IModuleGenerateFileSets2.IEntityFileInfo gfi) {
        String typeS = "unknown type";
        FileType type = gfi.getType();
        if (type != null)
            typeS = type.name();

        String s = String.format("%s (%d bytes %s)", gfi.getPath(), gfi.getLength(), typeS);
        c.add(s);
        c.addBr();
    }

    private static void addInstantiationTable(List<IGenerationInfo> egis, AlteraHtmlPage page, AlteraHtmlPage.LabeledItems items) {
        // Need a container to add the table to.
        CceXItemContainer container = items.addLabeledItem("Instantiations");
        // A two-column table in which every generation info adds exactly two cells, one for its
        // name and class and one for its instantiations, so the cells pair up row by row.
        AlteraHtmlPage.Table t = page.addTable(container, 2);
        for (IGenerationInfo egi : egis) {
            CceTd c = t.addCell();
            c.addB(egi.getName());
            IElementClass<?> ec = egi.getElementClass();
            // Class name and version are shown only when an element class exists. Otherwise the
            // first cell holds just the bold name.
            if (ec != null) {
                c.addBr();
                c.add(ec.getName());
                c.add(" v" + Version.toString(ec.getVersion()));
            }

            c = t.addCell();
            Map<IGenerationInfo, List<String>> instantiations = egi.getInstantiations();
            // Each child is shown in bold with its instance names joined by commas. For example, a
            // child "fifo" instantiated as ["f0", "f1"] reads "fifo as f0, f1".
            for (Map.Entry<IGenerationInfo, List<String>> e : instantiations.entrySet()) {
                IGenerationInfo child = e.getKey();
                String names = AltString.join(e.getValue(), ", ");
                c.addB(child.getName());
                c.add(" as " + names);
                c.addBr();
            }
        }
    }
}
