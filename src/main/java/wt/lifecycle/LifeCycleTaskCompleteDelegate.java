/*
 * Completes a workflow task from a form. It reloads the work item, reads the primaryBusinessObject
 * variable of the activity's parent process as a LifeCycleManaged object, submits that object when
 * the action asks for it, and then marks the work item complete for the session principal.
 * Expected WT failures are reported as resource messages in the response headers rather than
 * thrown. Static setup loads two resource bundles in the context locale and a verbose flag that
 * can raise the logger to debug.
 */
package wt.lifecycle;

import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.content.ContentHTTPStream;
import wt.fc.PersistenceHelper;
import wt.log4j.LogR;
import wt.org.WTPrincipalReference;
import wt.session.SessionHelper;
import wt.templateutil.processor.FormTaskDelegate;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.util.WTProperties;
import wt.util.WTRuntimeException;
import wt.workflow.engine.TransitionNotAllowedException;
import wt.workflow.engine.WfActivity;
import wt.workflow.work.WorkItem;
import wt.workflow.work.WorkflowHelper;

public class LifeCycleTaskCompleteDelegate extends FormTaskDelegate {

	private static boolean VERBOSE = false;

	private static final String LIFECYCLE_RESOURCE = "wt.lifecycle.lifecycleResource";
	private static final String WORKLIST_RESOURCE = "wt.workflow.worklist.worklistResource";
	private static final ResourceBundle rb;
	private static final ResourceBundle rb2;

	private static String ELECTRONIC_ID = null;
	private static final Logger logger;
	static {
		logger = LogR.getLogger(LifeCycleTaskCompleteDelegate.class.getName());

		try {
			WTProperties props = WTProperties.getLocalProperties();
			VERBOSE = props.getProperty("wt.lifecycle.verbose", false);
			ELECTRONIC_ID = props.getProperty("wt.org.electronicIdentification");
			rb = ResourceBundle.getBundle(LIFECYCLE_RESOURCE, WTContext.getContext().getLocale());
			rb2 = ResourceBundle.getBundle(WORKLIST_RESOURCE, WTContext.getContext().getLocale());
			if (VERBOSE && !logger.isDebugEnabled()) {
				logger.setLevel(Level.DEBUG);
			}
		}
		catch (Throwable t) {
			// A failure reading properties or bundles stops the class from loading, since the
			// final bundle fields cannot be left unassigned.
			throw new ExceptionInInitializerError(t);
		}
	}

	public Properties getContextProperties() {
		// Creates and stores an empty Properties object when the parent has none, so later calls
		// get the same instance instead of null.
		Properties props = super.getContextProperties();
		if (props == null) {
			props = new Properties();
			setContextProperties(props);
		}
		return props;
	}

	public void processAction(ContentHTTPStream httpIS) throws java.lang.Exception {
		// Both calls run only for their side effects; their return values are not used.
		getFormData();
		getContextProperties();
		WorkItem contextObj = (WorkItem)getContextObj();

		try {
			logger.debug("Beginning LifeCycleTaskCompleteDelegate");

			// Refresh Object
			WorkItem wkItem = (WorkItem)PersistenceHelper.manager.refresh(contextObj);
			WfActivity act = (WfActivity)wkItem.getSource().getObject();

			// The cast throws ClassCastException if the variable holds something else, and none of
			// the catch blocks below handle it.
			LifeCycleManaged lcManaged =
				(LifeCycleManaged)act.getParentProcess().getContext().getValue("primaryBusinessObject");

			// Submit the primary business object for approval.
			if (getContextAction().equals("DoSubmit")) {
				try {
					LifeCycleHelper.service.submitForApproval(lcManaged);
				}
				catch (WTException exc) {
					// On a failed submit, the message under key 101 and the exception go to the
					// response, and the method returns before the work item is completed; the
					// finally block still runs.
					addToResponseHeaders(new WTMessage(LIFECYCLE_RESOURCE, "101", null));
					addToResponseHeaders(exc);
					setContextAction("WfMessage");
					return;
				}
			}

			WTPrincipalReference oPrincRef = WTPrincipalReference.newWTPrincipalReference(SessionHelper.manager.getPrincipal());
			// Read again so workComplete receives a freshly loaded copy rather than the one
			// fetched before the submit step.
			wkItem = (WorkItem)PersistenceHelper.manager.refresh(wkItem);

			WorkflowHelper.service.workComplete(wkItem, oPrincRef, null);

			addToResponseHeaders(new WTMessage(WORKLIST_RESOURCE, "7", null));
		}
		catch (TransitionNotAllowedException ex) {
			// A refused transition gets only the message under key 77, with no exception detail
			// and no log entry.
			addToResponseHeaders(new WTMessage(WORKLIST_RESOURCE, "77", null));
		}
		catch (WTRuntimeException ex) {
			// Runtime and checked WT exceptions are reported the same way: message key 8, the
			// exception itself and an error log.
			addToResponseHeaders(new WTMessage(WORKLIST_RESOURCE, "8", null));
			addToResponseHeaders(ex);
			logger.error("", ex);
		}
		catch (WTException ex) {
			addToResponseHeaders(new WTMessage(WORKLIST_RESOURCE, "8", null));
			addToResponseHeaders(ex);
			logger.error("", ex);
		}
		finally {
			// Runs on every exit, including the early return after a failed submit.
			setContextAction("WfMessage");
			if (logger.isDebugEnabled()) {
				logger.debug("Leaving LifeCycleTaskCompleteDelegate with " + "action set to: " + getContextAction());
			}
		}
	}
}
