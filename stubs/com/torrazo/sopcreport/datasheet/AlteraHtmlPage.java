/* Stand-in for the host CAD tool's HTML report page: only the members the generator calls. */
package com.torrazo.sopcreport.datasheet;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcreport.datasheet.circe.CceTd;
import com.torrazo.sopcreport.datasheet.circe.CceXItemContainer;

import java.util.ArrayList;
import java.util.List;

public class AlteraHtmlPage {

    private final String title;
    private final List<Object> parts = new ArrayList<Object>();

    private AlteraHtmlPage(String title) {
        this.title = title;
    }

    public static AlteraHtmlPage create(String title) {
        return new AlteraHtmlPage(title);
    }

    public void addMainTitle(String name, String kind, String version) {
        parts.add("<h1>" + esc(name) + "</h1>\n<div class=\"subtitle\">" + esc(kind) + " " + esc(version) + "</div>\n");
    }

    public void addBlueBar(String left, String right) {
        parts.add("<table class=\"bluebar\" width=\"100%\"><tr><td>" + esc(left) + "</td><td align=\"right\">"
                + esc(right) + "</td></tr></table>\n");
    }

    public LabeledItems addLabeledItems() {
        LabeledItems items = new LabeledItems();
        parts.add(items);
        return items;
    }

    public Table addTable(CceXItemContainer container, int columns) {
        Table table = new Table(columns);
        container.add(table);
        return table;
    }

    public void addSpacer() {
        parts.add("<div style=\"height: 16px\"></div>\n");
    }

    public void addCenteredTitle(String text) {
        parts.add("<h2 align=\"center\">" + esc(text) + "</h2>\n");
    }

    public void addMessages(List<IMessage> messages, String caption) {
        StringBuilder sb = new StringBuilder();
        sb.append("<table class=\"messages\" summary=\"").append(esc(caption)).append("\">\n");
        if (messages == null || messages.isEmpty()) {
            sb.append("<tr><td>No messages</td></tr>\n");
        } else {
            for (IMessage m : messages) {
                sb.append("<tr><td>").append(esc(String.valueOf(m.getLevel()))).append("</td><td>")
                        .append(esc(m.getObjectName())).append("</td><td>")
                        .append(esc(m.getProblemDescription())).append("</td></tr>\n");
            }
        }
        sb.append("</table>\n");
        parts.add(sb.toString());
    }

    public void addDivider() {
        parts.add("<hr/>\n");
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\"/>\n<title>").append(esc(title)).append("</title>\n");
        sb.append("<style>\nbody { font-family: sans-serif; }\n.bluebar { background: #003366; color: white; }\n"
                + ".items td.label { font-weight: bold; vertical-align: top; }\ntable td { padding: 2px 8px; }\n</style>\n");
        sb.append("</head>\n<body>\n");
        for (Object part : parts) {
            if (part instanceof CceXItemContainer) {
                sb.append(((CceXItemContainer) part).toHtml());
            } else {
                sb.append(part);
            }
        }
        sb.append("</body>\n</html>\n");
        return sb.toString();
    }

    private static String esc(String text) {
        return CceXItemContainer.escape(text);
    }

    public static class LabeledItems extends CceXItemContainer {

        private final List<String> labels = new ArrayList<String>();
        private final List<CceXItemContainer> values = new ArrayList<CceXItemContainer>();

        public CceXItemContainer addLabeledItem(String label) {
            CceXItemContainer value = new CceXItemContainer();
            labels.add(label);
            values.add(value);
            return value;
        }

        public CceXItemContainer addLabeledItem(String label, String text) {
            CceXItemContainer value = addLabeledItem(label);
            value.add(text);
            return value;
        }

        @Override
        public String toHtml() {
            StringBuilder sb = new StringBuilder("<table class=\"items\">\n");
            for (int i = 0; i < labels.size(); i++) {
                sb.append("<tr><td class=\"label\">").append(esc(labels.get(i))).append("</td><td>")
                        .append(values.get(i).toHtml()).append("</td></tr>\n");
            }
            sb.append("</table>\n");
            return sb.toString();
        }
    }

    public static class Table extends CceXItemContainer {

        private final int columns;

        Table(int columns) {
            this.columns = Math.max(1, columns);
        }

        public CceTd addCell() {
            CceTd cell = new CceTd();
            add(cell);
            return cell;
        }

        @Override
        public String toHtml() {
            StringBuilder sb = new StringBuilder("<table border=\"1\" cellspacing=\"0\">\n");
            List<Object> cells = getItems();
            for (int i = 0; i < cells.size(); i++) {
                if (i % columns == 0) {
                    sb.append("<tr>");
                }
                Object cell = cells.get(i);
                sb.append(cell instanceof CceXItemContainer ? ((CceXItemContainer) cell).toHtml() : cell.toString());
                if (i % columns == columns - 1 || i == cells.size() - 1) {
                    sb.append("</tr>\n");
                }
            }
            sb.append("</table>\n");
            return sb.toString();
        }
    }
}
