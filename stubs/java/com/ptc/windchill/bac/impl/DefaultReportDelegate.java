// Stand-in for the business administrative change framework's report delegate: one preview row per object to create, update or
// delete, with the identity and description the delegate gives it.
package com.ptc.windchill.bac.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.ptc.windchill.bac.PreviewTableRow;

import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.fc.collections.WTCollection;
import wt.util.WTException;

public class DefaultReportDelegate {
	private final String category;

	public DefaultReportDelegate(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public List<PreviewTableRow> getRows(WTCollection modelsToCreate, WTCollection modelsToUpdate, WTCollection modelsToDelete, Locale clientLocale)
			throws WTException {
		List<PreviewTableRow> rows = new ArrayList<>();
		addRows(rows, PreviewTableRow.CREATE, modelsToCreate, clientLocale);
		addRows(rows, PreviewTableRow.UPDATE, modelsToUpdate, clientLocale);
		addRows(rows, PreviewTableRow.DELETE, modelsToDelete, clientLocale);
		return rows;
	}

	private void addRows(List<PreviewTableRow> rows, String action, WTCollection models, Locale locale) throws WTException {
		if (models == null) {
			return;
		}
		for (java.util.Iterator it = models.persistableIterator(); it.hasNext();) {
			Persistable p = (Persistable) it.next();
			rows.add(new PreviewTableRow(category, action, getIdentityForAccessibleObject(p, locale), getDescriptionForAccessibleObject(p)));
		}
	}

	public String getIdentityForAccessibleObject(Persistable persistable, Locale locale) throws WTException {
		return persistable instanceof WTObject ? ((WTObject) persistable).getDisplayIdentity().getLocalizedMessage(locale) : String.valueOf(persistable);
	}

	/** The object's type. */
	protected String getDescriptionForAccessibleObject(Persistable persistable) throws WTException {
		return persistable instanceof WTObject ? ((WTObject) persistable).getDisplayType() : persistable.getClass().getName();
	}
}
