/* Stand-in for the host CAD tool's .cnx symbol file writer: only the members the generator calls. */
package com.torrazo.qsys.symbol.cnxxml;

import com.torrazo.qsys.symbol.outline.JRExtendRegularSymbolOutline;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JRCnxXmlReaderWriter {

    private final List<JRExtendRegularSymbolOutline> symbols = new ArrayList<JRExtendRegularSymbolOutline>();

    private JRCnxXmlReaderWriter() {
    }

    public static JRCnxXmlReaderWriter create() {
        return new JRCnxXmlReaderWriter();
    }

    public void addCnxSymbol(JRExtendRegularSymbolOutline symbol) {
        symbols.add(symbol);
    }

    public void writeCnxFile(String path) throws IOException {
        AltNode cnx = new AltNode("cnx");
        for (JRExtendRegularSymbolOutline symbol : symbols) {
            AltNode node = new AltNode("symbol");
            node.setValue("title", symbol.getTitleText());
            node.setValue("showTitle", String.valueOf(symbol.isTitleVisible()));
            node.setValue("viewMode", String.valueOf(symbol.isViewMode()));
            symbol.getPins().forEach(node::addChild);
            cnx.addChild(node);
        }
        AltFile.writeFileX(path, AltNodeXML.toXmlString(cnx, "  "));
    }
}
