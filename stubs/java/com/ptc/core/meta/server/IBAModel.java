// Stand-in for the type model's soft attribute model: finds a stored soft attribute definition by its hierarchy id (its name).
package com.ptc.core.meta.server;

import wt.fc.PersistenceServerHelper;
import wt.fc.QueryResult;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.query.QuerySpec;
import wt.util.WTException;

public class IBAModel {
	public static AbstractAttributeDefinition getIBADefinitionByHid(String hid) throws WTException {
		QueryResult qr = PersistenceServerHelper.manager.query(new QuerySpec(AbstractAttributeDefinition.class));
		while (qr.hasMoreElements()) {
			AbstractAttributeDefinition definition = (AbstractAttributeDefinition) qr.nextElement();
			if (hid.equals(definition.getName())) {
				return definition;
			}
		}
		throw new WTException("No soft attribute definition " + hid);
	}
}
