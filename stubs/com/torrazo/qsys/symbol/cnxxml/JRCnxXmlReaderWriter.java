/* Stand-in for the host CAD tool's .cnx symbol file writer: only the members the generator calls. */
package com.torrazo.qsys.symbol.cnxxml;

import com.torrazo.qsys.symbol.outline.JRExtendRegularSymbolOutline;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        try (Writer w = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            w.write("<cnx>\n");
            for (JRExtendRegularSymbolOutline symbol : symbols) {
                w.write("  <symbol title=\"" + escape(symbol.getTitleText()) + "\" showTitle=\"" + symbol.isTitleVisible()
                        + "\" viewMode=\"" + symbol.isViewMode() + "\">\n");
                for (JRExtendRegularSymbolOutline.Pin pin : symbol.getPins()) {
                    w.write("    <pin name=\"" + escape(pin.getName()) + "\" direction=\"" + escape(pin.getDirection())
                            + "\" width=\"" + pin.getWidth() + "\" side=\"" + (pin.isRight() ? "right" : "left") + "\"");
                    if (pin.getGroup() != null) {
                        w.write(" interface=\"" + escape(pin.getGroup()) + "\"");
                    }
                    w.write("/>\n");
                }
                w.write("  </symbol>\n");
            }
            w.write("</cnx>\n");
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
