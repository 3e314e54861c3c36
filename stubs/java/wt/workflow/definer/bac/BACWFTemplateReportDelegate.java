// Stand-in for the platform's workflow template report delegate: preview rows of the workflow process templates of a change.
package wt.workflow.definer.bac;

import java.util.List;
import java.util.Locale;

import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.PreviewTableRow;
import com.ptc.windchill.bac.impl.DefaultReportDelegate;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.util.WTException;
import wt.workflow.definer.WfProcessTemplate;

public class BACWFTemplateReportDelegate extends DefaultReportDelegate {
	public BACWFTemplateReportDelegate() {
		super(CollectionCategory.WORKFLOWTEMPLATE.toString());
	}

	@Override
	public List<PreviewTableRow> getRows(WTCollection modelsToCreate, WTCollection modelsToUpdate, WTCollection modelsToDelete, Locale clientLocale)
			throws WTException {
		return super.getRows(modelsToCreate == null ? null : modelsToCreate.subCollection(WfProcessTemplate.class),
				modelsToUpdate == null ? null : modelsToUpdate.subCollection(WfProcessTemplate.class), null, clientLocale);
	}

	@Override
	public String getIdentityForAccessibleObject(Persistable persistable, Locale locale) throws WTException {
		return persistable instanceof WfProcessTemplate ? ((WfProcessTemplate) persistable).getName() : super.getIdentityForAccessibleObject(persistable, locale);
	}
}
