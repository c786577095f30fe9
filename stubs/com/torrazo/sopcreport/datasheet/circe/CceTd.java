/* Stand-in for the host CAD tool's HTML table cell: only the members the generator calls. */
package com.torrazo.sopcreport.datasheet.circe;

public class CceTd extends CceXItemContainer {

    @Override
    public String toHtml() {
        return "<td valign=\"top\">" + super.toHtml() + "</td>";
    }
}
