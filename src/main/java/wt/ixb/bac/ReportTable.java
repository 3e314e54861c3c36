/*
 * Base class for HTML tables: subclasses turn rowObjs into lists of cell strings through getRows.
 * toString wraps them in a table with an optional H2 name heading and a header row from
 * tableColumnNames, escaping every piece of text. BACReport embeds these strings in its report
 * file.
 */
package wt.ixb.bac;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportTable {
    /**
     * These default to empty lists, and the two-argument constructor stores the caller's lists as
     * they are.
     */
    List<BACReportData> rowObjs = new ArrayList<BACReportData>();
    List<String> tableColumnNames = new ArrayList<String>();
    String name;
    protected abstract List<List<String>> getRows();
    
    public ReportTable() {
        
    }
    
    public ReportTable(List<BACReportData> rowObj, List<String> tableColumnNames) {
        this.rowObjs = rowObj;
        this.tableColumnNames = tableColumnNames;
    }
    
    /**
     * A null name gives no heading. The cell count per row is not checked against the header
     * count.
     */
    @Override
    public String toString() {
        StringBuilder report = new StringBuilder();
        if (name != null)
            report.append("<H2>"+escapeHtml(name)+"</H2>");
        report.append("<TABLE><TR>");
        for (String columnName : tableColumnNames) {
            report.append("<TH>"+escapeHtml(columnName)+"</TH>");
        }
        report.append("</TR>");
        for (List<String> row : getRows()) {
            report.append("<TR>");
            for (int i=0; i<row.size(); ++i) {
                report.append("<TD>"+escapeHtml(row.get(i))+"</TD>");
            }
            report.append("</TR>");
        }
        // Two line breaks after each table separate it from whatever BACReport writes next.
        report.append("</TABLE><br /><br />");
        return report.toString();
    }

    /**
     * Replaces &, <, >, double and single quotes with entities, so "a&b" becomes "a&amp;b"; a null
     * value becomes "null".
     */
    private static String escapeHtml(String text) {
        String value = String.valueOf(text);
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
}
