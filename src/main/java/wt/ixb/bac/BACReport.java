/*
 * Writes one HTML report file from a title and a list of ReportTable objects. The title and tables
 * are set through the constructor or setters, and then generateReport renders them. It writes a
 * head with CSS from BACIXBHelper, the escaped title as a heading and the first table. After that
 * it writes either the caller's description or the remaining tables, each passed through
 * BACIXBHelper.replaceScriptTag.
 */
package wt.ixb.bac;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import wt.util.WTException;

public class BACReport {
    public BACReport() {
    }
    public BACReport(String title, List<ReportTable> tables) {
        this.title = title;
        this.tables = tables;
    }
    
    /**
     * Default to an empty title and an empty table list; the setters and the second constructor
     * replace these with the caller's references.
     */
    String title = "";
    List<ReportTable> tables = new ArrayList<ReportTable>();
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public List<ReportTable> getTables() {
        return tables;
    }

    public void setTables(List<ReportTable> tables) {
        this.tables = tables;
    }
    
    /**
     * Returns without creating a file only when there are no tables and no description. The first
     * table is written whenever a file is written, and a non-null description takes the place of
     * tables 1 onward. With three tables and a null description, the file holds table 0 followed
     * by "<br/>" plus table 1 and "<br/>" plus table 2.
     */
    public void generateReport(String path, String description) throws WTException{
        if ((tables == null || tables.isEmpty()) && description == null) {
            return;
        }
        Writer w = null;
        try {
            // The directory is everything before the last separator, so "/tmp/r/report.html" gives
            // "/tmp/r", which is created with its parents if absent.
            String reportDirectory = path.substring(0, path.lastIndexOf(File.separator));
            File report_dir = new File(reportDirectory);
            if (!report_dir.exists()) {
                report_dir.mkdirs();
            }
            try {
                // FileWriter truncates any existing file at this path, so each call replaces the
                // previous report.
                w = new BufferedWriter(new FileWriter(path));
                String css = BACIXBHelper.getCSSForBACReport();
                w.write("<html><head><title>"+escapeHtml(title)+"</title><style>"+css+"</style></head><body>");
                w.write("<H1>" + escapeHtml(title) + "</H1>");
                // The first table goes out as ReportTable.toString renders it, without the
                // replaceScriptTag pass applied to later tables.
                w.write(tables.get(0).toString());
                if (description != null) {
                    // The description is written as given, with no escaping.
                    w.write(description);
                } else {
                    for (int i=1; i<tables.size(); i++) {
                        String table = tables.get(i).toString();
                        table = BACIXBHelper.replaceScriptTag(table);
                        w.write("<br/>"+table);
                    }
                }
                w.write("<br /></body></html>");
            } catch (IOException e) {
                throw new WTException(e);
            }
        } finally {
            // The writer is closed whether or not writing succeeded; an IOException from close is
            // wrapped in WTException.
            try {
                if (w != null) {
                    w.close();
                }
            } catch (IOException e) {
                throw new WTException(e);
            }
        }
        
    }

    /**
     * Escapes the five HTML-significant characters, so "a<b" becomes "a&lt;b". A null title is
     * written as "null".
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
}
