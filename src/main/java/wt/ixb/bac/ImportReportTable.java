/*
 * Renders ImportReportData items as five-cell rows under headers taken from a fresh
 * ImportReportData's columns.
 */
package wt.ixb.bac;

import java.util.ArrayList;
import java.util.List;

public class ImportReportTable extends ReportTable {

    public ImportReportTable() {
        
    }
    
    
    public ImportReportTable(List<BACReportData> data) {
        super(data, (new ImportReportData()).getColumns());
    }
    
    @Override
    protected List<List<String>> getRows() {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Each row object must be an ImportReportData; the cell order here matches the header
        // order set in ImportReportData.init.
        for (BACReportData data : rowObjs) {
            ImportReportData importReportObj = (ImportReportData)data;
            List<String> row = new ArrayList<String>();
            row.add(importReportObj.getObjType());
            row.add(importReportObj.getIdentity());
            row.add(importReportObj.getStatus());
            row.add(importReportObj.getSearchMechanism());
            row.add(importReportObj.getConflict());
            rows.add(row);
        }
        return rows;
    }

}
