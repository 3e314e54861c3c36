/*
 * Renders BACImportInfoReportData items as two-column key/value rows for BACReport. The header
 * names come from a BACImportInfoReportData instance unless the caller supplies its own.
 */
package wt.ixb.bac;

import java.util.ArrayList;
import java.util.List;

public class ImportInfoReportTable extends ReportTable {

    public ImportInfoReportTable() {
        
    }
    
    
    public ImportInfoReportTable(List<BACReportData> data) {
        super(data, (new BACImportInfoReportData()).getColumns());
    }
    
    public ImportInfoReportTable(List<BACReportData> data, List<String> tblColumnNames) {
        super(data, tblColumnNames);
    }
    
    @Override
    protected List<List<String>> getRows() {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Every row object must be a BACImportInfoReportData, or the cast throws
        // ClassCastException.
        for (BACReportData data : rowObjs) {
            BACImportInfoReportData importInfoReportObj = (BACImportInfoReportData)data;
            List<String> row = new ArrayList<String>();
            row.add(importInfoReportObj.getKey());
            row.add(importInfoReportObj.getValue());
            rows.add(row);
        }
        return rows;
    }    

}
