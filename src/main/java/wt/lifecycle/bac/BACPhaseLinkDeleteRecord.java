/*
 * Persistable delete record for a removed phase link that, besides the generated BACDeleteRecord
 * fields, keeps the lifecycle template id and the phase and gate workflow template ids as strings.
 */
package wt.lifecycle.bac;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.CollectionCategory;

import wt.fc.ObjectReference;
import wt.util.WTException;

@GenAsPersistable(superClass = BACDeleteRecord.class, properties = {
		@GeneratedProperty(name = "lifeCycleTemplateId", type = String.class),
		@GeneratedProperty(name = "phaseWorkFlowId", type = String.class),
		@GeneratedProperty(name = "gateWorkFlowId", type = String.class) })
public class BACPhaseLinkDeleteRecord extends _BACPhaseLinkDeleteRecord {
	
	  static final long serialVersionUID = 1l;

	
	  // initialize fills the base fields under the LIFECYCLETEMPLATE category; the three id
	  // strings are left for the caller to set afterwards.
	  public static BACPhaseLinkDeleteRecord newPhaseLinkDeleteRecord(ObjectReference delObjRef,BACDeleteInfo deleteInfo)  throws WTException {
		  BACPhaseLinkDeleteRecord record = new BACPhaseLinkDeleteRecord();
		  record.initialize(delObjRef, CollectionCategory.LIFECYCLETEMPLATE, deleteInfo);
		  return record;
	  }
}
