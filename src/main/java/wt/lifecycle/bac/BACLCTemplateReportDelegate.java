package wt.lifecycle.bac;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.BACDeleteRecord;
import com.ptc.windchill.bac.BACResource;
import com.ptc.windchill.bac.CollectionCategory;
import com.ptc.windchill.bac.PreviewTableRow;
import com.ptc.windchill.bac.impl.DefaultReportDelegate;

import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.lifecycle.LifeCycleTemplate;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.wip.WorkInProgressHelper;
import wt.workflow.definer.WfProcessTemplate;
import wt.workflow.definer.bac.BACWFTemplateReportDelegate;

public class BACLCTemplateReportDelegate extends DefaultReportDelegate {

    private static Logger logger = LogR.getLogger(BACLCTemplateReportDelegate.class.getName());
    /**
     * Workflow template rows and identities are delegated here, so this report also covers
     * workflow templates in the same collections.
     */
    private DefaultReportDelegate dependentReportDelegate = new BACWFTemplateReportDelegate();

    public BACLCTemplateReportDelegate() {
        super(CollectionCategory.LIFECYCLETEMPLATE.toString());
    }

    /**
     * Fetches deletion data and returns rows to save to preview record.
     * 
     * @param modelsToCreate
     *            {@code WTCollection} of objects to be created
     * @param modelsToUpdate
     *            {@code WTCollection} of objects to be updated
     * @param modelsToDelete
     *            {@code WTCollection} of objects to be deleted
     * @param clientLocale
     *            {@code Locale} currently used on the client
     * @return list of {@code PreviewTableRow}s
     */
    @Override
    public List<PreviewTableRow> getRows(WTCollection modelsToCreate, WTCollection modelsToUpdate, WTCollection modelsToDelete, Locale clientLocale)
            throws WTException {

        // Only LifeCycleTemplate creations and updates and BACLCTDeleteRecord deletions reach the
        // base report. A null collection is passed on as null.
        List<PreviewTableRow> rows = super.getRows(modelsToCreate != null ? modelsToCreate.subCollection(LifeCycleTemplate.class) : modelsToCreate,
                modelsToUpdate != null ? modelsToUpdate.subCollection(LifeCycleTemplate.class) : modelsToUpdate,
                modelsToDelete != null ? modelsToDelete.subCollection(BACLCTDeleteRecord.class) : modelsToDelete, clientLocale);

        // The dependent delegate receives the unfiltered collections and selects its own types.
        // Its rows follow the lifecycle template rows.
        rows.addAll(dependentReportDelegate.getRows(modelsToCreate, modelsToUpdate, modelsToDelete, clientLocale));

        return rows;
    }

    /**
     * Returns a localized identity of an object (or object-related tracking record) to display in UI.
     * 
     * @param persistable
     *            the tracked object
     * 
     * @param locale
     *            the locale used for the identity of a delete record
     * 
     * @return a String to display as a tracked object identifier
     */
    @Override
    public String getIdentityForAccessibleObject(Persistable persistable, Locale locale) throws WTException {
        String identity = null;

        // Delete records carry a stored identity because the object no longer exists. The result
        // is null when no identity was stored.
        if (persistable instanceof BACDeleteRecord) {
            final BACDeleteInfo delInfo = ((BACDeleteRecord) persistable).getBacDeleteInfo();
            WTMessage wtm = delInfo.getObjectIdentity();
            identity = wtm != null ? wtm.getLocalizedMessage(locale) : null;
        } else if (persistable instanceof LifeCycleTemplate) {
            LifeCycleTemplate tmpl = (LifeCycleTemplate) persistable;
            // The identity is built from the template name, its container name and its iteration
            // identifier.
            WTMessage wtm = new WTMessage(bacLifecycleTemplateResource.class.getName(), "LIFE_CYCLE_IDENTITY",
                    new Object[] { tmpl.getName(), tmpl.getContainer().getName(), tmpl.getIterationIdentifier().getValue() });
            identity = wtm.getLocalizedMessage(locale);
        } else if (persistable instanceof WfProcessTemplate) {
            identity = dependentReportDelegate.getIdentityForAccessibleObject(persistable, locale);
        }

        // Null for any other persistable type.
        return identity;
    }

    /**
     * @see com.ptc.windchill.bac.impl.DefaultReportDelegate#getDescriptionForAccessibleObject(wt.fc.Persistable)
     */
    @Override
    protected String getDescriptionForAccessibleObject(Persistable persistable) throws WTException {
        String descr = super.getDescriptionForAccessibleObject(persistable);

        if (persistable instanceof LifeCycleTemplate) {

            LifeCycleTemplate lct = (LifeCycleTemplate) persistable;

            try {
                // A failed checkout test is only logged, so the base description is still
                // returned.
                if (WorkInProgressHelper.isCheckedOut(lct)) {
                    WTMessage wtm = new WTMessage(BACResource.class.getName(), "OBJECT_CHECKED_OUT", null);
                    descr += "<BR>" + wtm.getLocalizedMessage();
                }
            } catch (WTException e) {
                logger.error(e.getMessage());
            }

        }

        return descr;
    }

}
