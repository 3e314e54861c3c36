/*
 * Builds the chain a lifecycle task form acts on: a template master and its template, an INWORK
 * part governed by that template, a workflow process whose primaryBusinessObject is the part, an
 * activity of that process, and a work item whose source is the activity. Running the form with
 * DoSubmit completes the work item, switches the form's action to WfMessage and writes exactly one
 * Submit history for the part. A second run on the completed item answers with another message
 * key. The services extension runs as administrator, and the history's actor is checked against
 * the session principal.
 */
package wt.lifecycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.services.PartServices;
import wt.session.SessionHelper;
import wt.util.WTMessage;
import wt.workflow.engine.WfActivity;
import wt.workflow.engine.WfProcess;
import wt.workflow.work.WorkItem;

/** The lifecycle task form completes its work item, with DoSubmit after submitting the part for approval. */
class LifeCycleTaskCompleteJobTest {
	@RegisterExtension
	static final PartServices services = new PartServices("7000").withSettings().asAdministrator();

	@Test
	void submitsAndCompletesTheWorkItem() throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName("Basic");
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = (LifeCycleTemplate) PersistenceHelper.manager.store(LifeCycleTemplate.newLifeCycleTemplate(master));
		WTPart part = WTPart.newWTPart("G-TASK-1", "task part");
		// The template reference gives the history its lifecycle name Basic, and INWORK is the
		// state the Submit record captures.
		part.getState().setLifeCycleId(LifeCycleTemplateReference.newLifeCycleTemplateReference(template));
		part.getState().setState(State.toState("INWORK"));
		part = (WTPart) PersistenceHelper.manager.store(part);
		WfProcess process = new WfProcess();
		// The form reaches the part through this context value of the process that owns the work
		// item's activity.
		process.getContext().setValue("primaryBusinessObject", part);
		process = (WfProcess) PersistenceHelper.manager.store(process);
		WfActivity activity = new WfActivity();
		activity.setParentProcess(process);
		activity = (WfActivity) PersistenceHelper.manager.store(activity);
		WorkItem item = new WorkItem();
		// The work item points at the activity, linking it to the process and so to the part.
		item.setSource(ObjectReference.newObjectReference(activity));
		item = (WorkItem) PersistenceHelper.manager.store(item);

		LifeCycleTaskCompleteDelegate form = new LifeCycleTaskCompleteDelegate();
		form.setContextObj(item);
		form.setContextAction("DoSubmit");
		form.processAction(null);
		// On success the first response header carries message key 7, and the form's action is
		// replaced by WfMessage.
		assertEquals("7", ((WTMessage) form.getResponseHeaders().get(0)).getKey());
		assertEquals("WfMessage", form.getContextAction());
		// Refresh reloads the work item from the store, so completion must have been persisted,
		// not only set in memory.
		assertTrue(((WorkItem) PersistenceHelper.manager.refresh(item)).isComplete());

		QuerySpec qs = new QuerySpec(ObjectHistory.class);
		// History links are matched on the role A reference key equal to the part's identifier;
		// the index 0 targets the query's only class.
		qs.appendWhere(new SearchCondition(ObjectHistory.class, "roleAObjectRef.key", SearchCondition.EQUAL,
				PersistenceHelper.getObjectIdentifier(part)), new int[] { 0 });
		QueryResult qr = PersistenceHelper.manager.find(qs);
		// Exactly one link means the submit wrote a single history record.
		assertEquals(1, qr.size());
		LifeCycleHistory history = ((ObjectHistory) qr.nextElement()).getHistory();
		assertEquals("Submit", history.getAction());
		// The actor is the current session principal, the administrator set up by the extension.
		assertEquals(SessionHelper.manager.getPrincipal().getName(), history.getActorName());
		assertEquals("INWORK", history.getState().toString());
		assertEquals("Basic", history.getLifeCycleName());

		// a work item the workflow refuses to complete (already complete) answers work list message 77
		form = new LifeCycleTaskCompleteDelegate();
		form.setContextObj(item);
		form.setContextAction("Complete");
		form.processAction(null);
		assertEquals("77", ((WTMessage) form.getResponseHeaders().get(0)).getKey());
	}
}
