package wt.ixb.actor;

import java.util.Collections;
import java.util.List;

import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Importer;
import wt.ixb.publicforhandlers.ExpImpForVersionedObject;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.util.WTException;

/** The default import action: an element whose object exists gets that object; others a new one. */
public class PickingExistingObjectActorForVersioned extends ActorTemplateForVersioned {

	@Override
	public Object _createObject(ExpImpForVersionedObject handler, IxbElement element, Importer importer) throws WTException {
		List<IxbHndHelper.ElementObjectPair> found = handler._findAmongExistingObjects(Collections.singletonList(element), importer);
		if (!found.isEmpty() && found.get(0).object != null) {
			return found.get(0).object;
		}
		return super._createObject(handler, element, importer);
	}
}
