/* Stand-in for the host CAD tool's datasheet writer: only the members the generator calls. */
package com.torrazo.sopcreport.datasheet;

import com.torrazo.sopcreport.EnsembleReport;
import com.torrazo.sopcreport.datasheet.circe.CceTd;
import com.torrazo.sopcreport.datasheet.circe.CceXItemContainer;

import java.util.Map;

public final class Datasheet {

    private Datasheet() {
    }

    public static String ensembleReportToDatasheet(EnsembleReport report) {
        EnsembleReport.ModuleEntry system = report.getSystem();
        AlteraHtmlPage page = AlteraHtmlPage.create(system.getName() + " Datasheet");
        page.addMainTitle(system.getName(), system.getKind(), system.getVersion());
        page.addBlueBar(report.getModules().size() + " modules, " + report.getConnections().size() + " connections", "Datasheet");

        AlteraHtmlPage.LabeledItems items = page.addLabeledItems();
        addModule(page, items, system);

        CceXItemContainer moduleList = items.addLabeledItem("Modules");
        AlteraHtmlPage.Table modules = page.addTable(moduleList, 3);
        for (EnsembleReport.ModuleEntry module : report.getModules()) {
            modules.addCell().addB(module.getName());
            modules.addCell().add(module.getKind());
            modules.addCell().add(module.getVersion());
        }

        CceXItemContainer connectionList = items.addLabeledItem("Connections");
        AlteraHtmlPage.Table connections = page.addTable(connectionList, 3);
        for (EnsembleReport.ConnectionEntry connection : report.getConnections()) {
            connections.addCell().add(connection.getStart());
            connections.addCell().add(connection.getEnd());
            connections.addCell().add(connection.getKind());
        }

        for (EnsembleReport.ModuleEntry module : report.getModules()) {
            page.addDivider();
            page.addCenteredTitle(module.getName());
            addModule(page, page.addLabeledItems(), module);
        }
        page.addDivider();
        return page.toHtml();
    }

    private static void addModule(AlteraHtmlPage page, AlteraHtmlPage.LabeledItems items, EnsembleReport.ModuleEntry module) {
        items.addLabeledItem("Kind", module.getKind() + " " + module.getVersion());

        AlteraHtmlPage.Table parameters = page.addTable(items.addLabeledItem("Parameters"), 2);
        for (Map.Entry<String, String> e : module.getParameters().entrySet()) {
            parameters.addCell().add(e.getKey());
            parameters.addCell().add(e.getValue());
        }

        AlteraHtmlPage.Table interfaces = page.addTable(items.addLabeledItem("Interfaces"), 2);
        for (EnsembleReport.InterfaceEntry in : module.getInterfaces()) {
            CceTd name = interfaces.addCell();
            name.addB(in.getName());
            name.addBr();
            name.add(in.getKind() + (in.isStart() ? " (start)" : " (end)"));
            CceTd ports = interfaces.addCell();
            for (EnsembleReport.PortEntry port : in.getPorts()) {
                ports.add(port.getName() + " " + port.getDirection() + " " + port.getWidth());
                ports.addBr();
            }
        }
    }
}
