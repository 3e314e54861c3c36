// Stand-in for the platform's delete record of a workflow process template: the stored note that a workflow template was deleted.
package wt.workflow.definer.bac;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.CollectionCategory;

import wt.fc.ObjectReference;
import wt.util.WTException;

public class BACWfTemplateDeleteRecord extends BACDeleteRecord {
	private static final long serialVersionUID = 1L;

	public static BACWfTemplateDeleteRecord newBACWfTemplateDeleteRecord(ObjectReference object, BACDeleteInfo deleteInfo) throws WTException {
		BACWfTemplateDeleteRecord record = new BACWfTemplateDeleteRecord();
		record.initialize(object, CollectionCategory.WORKFLOWTEMPLATE, deleteInfo);
		return record;
	}
}
