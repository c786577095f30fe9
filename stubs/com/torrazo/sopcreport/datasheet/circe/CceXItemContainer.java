/* Stand-in for the host CAD tool's HTML item container: only the members the generator calls. */
package com.torrazo.sopcreport.datasheet.circe;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;

public class CceXItemContainer {

    private final List<Object> items = new ArrayList<Object>();

    public void add(String text) {
        items.add(escape(text));
    }

    public void add(CceXItemContainer item) {
        items.add(item);
    }

    public void addB(String text) {
        items.add("<b>" + escape(text) + "</b>");
    }

    public void addBr() {
        items.add("<br/>\n");
    }

    protected List<Object> getItems() {
        return items;
    }

    public String toHtml() {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item instanceof CceXItemContainer) {
                sb.append(((CceXItemContainer) item).toHtml());
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    public static String escape(String text) {
        return HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(text));
    }
}
