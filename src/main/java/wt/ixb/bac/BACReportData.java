package wt.ixb.bac;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a BAC report table. A subclass puts its column headers into columns by init(), which
 * each of its constructors calls once.
 */
public abstract class BACReportData {

	protected List<String> columns = new ArrayList<String>();

	protected abstract void init();

	public List<String> getColumns() {
		return columns;
	}
}
