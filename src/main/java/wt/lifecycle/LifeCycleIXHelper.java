/*
 * Finds a lifecycle template master by exact name within one container with a single persistence
 * query. It returns the first match, or null if nothing is found.
 */
package wt.lifecycle;

import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainerRef;
import wt.log4j.LogR;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;

public class LifeCycleIXHelper {
    private final static Logger logger = LogR.getLogger(LifeCycleIXHelper.class.getName());

    public static LifeCycleTemplateMaster getLifeCycleTemplateMaster(String name,
            WTContainerRef containerRef) throws WTException {
        if (logger.isDebugEnabled()) {
            logger.debug("=> findTemplateMasterByName: " + name);
        }

        LifeCycleTemplateMaster templateMaster = null;
        try {
            QuerySpec searchCriteria = new QuerySpec(LifeCycleTemplateMaster.class);
            // Both conditions must hold: the exact name and the container's object identifier in
            // containerReference.key.
            searchCriteria.appendWhere(new SearchCondition(LifeCycleTemplateMaster.class, "name", "=", name));
            searchCriteria.appendAnd();
            searchCriteria.appendWhere(new SearchCondition(LifeCycleTemplateMaster.class, "containerReference.key",
                    "=",
                    PersistenceHelper.getObjectIdentifier(containerRef.getContainer())));

            QueryResult qr = null;
            qr = PersistenceHelper.manager.find(searchCriteria);
            // Only the first result is used; if several masters match, the rest are ignored.
            if ((qr != null) && qr.hasMoreElements()) {
                templateMaster = (LifeCycleTemplateMaster) qr.nextElement();
            }
        } catch (WTException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug(ex.getLocalizedMessage());
            }
            // Query failures are logged at debug level and rethrown unchanged.
            throw ex;
        } catch (NoSuchElementException nse) {
            if (logger.isDebugEnabled()) {
                logger.debug(nse.getLocalizedMessage());
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("   findTemplateMasterByName - OUT: " + name);
        }
        return templateMaster;
    }
}
