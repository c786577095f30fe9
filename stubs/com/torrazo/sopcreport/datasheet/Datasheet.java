/* Stand-in for the host CAD tool's datasheet writer: only the members the generator calls. */
package com.torrazo.sopcreport.datasheet;

import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.datasheet.circe.CceTd;
import com.torrazo.utilities.altNode.AltNode;

public final class Datasheet {

    private Datasheet() {
    }

    public static String ensembleReportToDatasheet(EnsembleReport report) {
        AltNode system = report.getSystem();
        AltNode[] moduleNodes = system.getChildren("module");
        AltNode[] connectionNodes = system.getChildren("connection");
        AlteraHtmlPage page = AlteraHtmlPage.create(system.getValue("name") + " Datasheet");
        page.addMainTitle(system.getValue("name"), system.getValue("kind"), system.getValue("version"));
        page.addBlueBar(moduleNodes.length + " modules, " + connectionNodes.length + " connections", "Datasheet");

        AlteraHtmlPage.LabeledItems items = page.addLabeledItems();
        addModule(page, items, system);

        AlteraHtmlPage.Table modules = page.addTable(items.addLabeledItem("Modules"), 3);
        for (AltNode module : moduleNodes) {
            modules.addCell().addB(module.getValue("name"));
            modules.addCell().add(module.getValue("kind"));
            modules.addCell().add(module.getValue("version"));
        }

        AlteraHtmlPage.Table connections = page.addTable(items.addLabeledItem("Connections"), 3);
        for (AltNode connection : connectionNodes) {
            connections.addCell().add(connection.getValue("start"));
            connections.addCell().add(connection.getValue("end"));
            connections.addCell().add(connection.getValue("kind"));
        }

        for (AltNode module : moduleNodes) {
            page.addDivider();
            page.addCenteredTitle(module.getValue("name"));
            addModule(page, page.addLabeledItems(), module);
        }
        page.addDivider();
        return page.toHtml();
    }

    private static void addModule(AlteraHtmlPage page, AlteraHtmlPage.LabeledItems items, AltNode module) {
        items.addLabeledItem("Kind", module.getValue("kind") + " " + module.getValue("version"));

        AlteraHtmlPage.Table parameters = page.addTable(items.addLabeledItem("Parameters"), 2);
        for (AltNode parameter : module.getChildren("parameter")) {
            parameters.addCell().add(parameter.getValue("name"));
            parameters.addCell().add(parameter.getChild("value").getXmlContent());
        }

        AlteraHtmlPage.Table interfaces = page.addTable(items.addLabeledItem("Interfaces"), 2);
        for (AltNode in : module.getChildren("interface")) {
            CceTd name = interfaces.addCell();
            name.addB(in.getValue("name"));
            name.addBr();
            name.add(in.getValue("kind") + (Boolean.parseBoolean(in.getValue("start")) ? " (start)" : " (end)"));
            CceTd ports = interfaces.addCell();
            for (AltNode port : in.getChildren("port")) {
                ports.add(port.getValue("name") + " " + port.getValue("direction") + " " + port.getValue("width"));
                ports.addBr();
            }
        }
    }
}
