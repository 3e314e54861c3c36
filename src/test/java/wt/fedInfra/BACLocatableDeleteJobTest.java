/*
 * Stores an organization container, three lifecycle templates and a part that uses one of them,
 * then checks one template out. It builds a BACLocatableDelete request naming the templates by
 * name and container path and runs it through a fresh method context, with or without conflict
 * resolutions set on ConflictServerHelper. The outcome is read back from the current method
 * context under IS_DELETE_SUCCESSFUL, DELETE_CONFLICT_ELEMENTS and DELETE_REPORT_CACHE, and from
 * whether the templates can still be refreshed.
 */
package wt.fedInfra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.ptc.windchill.bac.delete.conflict.resolution.DeleteResolution;
import com.ptc.windchill.bac.delete.conflict.type.DeleteConflictType;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.fc.ObjectNoLongerExistsException;
import wt.fc.PersistenceHelper;
import wt.fedInfra.schema.federationAction.jaxb.FedAction;
import wt.fedInfra.schema.federationAction.jaxb.FedParameter;
import wt.fedInfra.schema.federationAction.jaxb.LocatableFedActionObject;
import wt.fedInfra.schema.federationAction.jaxb.LocatableFedActionPackage;
import wt.inf.container.OrgContainer;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.inf.container.WTContainerServerHelper;
import wt.ixb.publicforapps.contextData.IXApplicationContext;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.lifecycle.LifeCycleTemplateReference;
import wt.method.MethodContext;
import wt.part.WTPart;
import wt.services.PartServices;
import wt.vc.wip.WorkInProgressState;

/**
 * A federation action request naming lifecycle templates of a container deletes them through the delete
 * processor registered for their type; a template in use or checked out is a conflict, reported while no resolution
 * is handed in and answered by the resolutions handed in.
 */
class BACLocatableDeleteJobTest {
	/**
	 * The extension starts the services with the listed ids and runs the tests as administrator.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("6000|7000|7005").asAdministrator();

	/**
	 * Stores the master first, so the template is created from the persisted master; both the
	 * master and the template carry the container reference.
	 */
	private static LifeCycleTemplate template(String name, WTContainerRef container) throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName(name);
		master.setContainerReference(container);
		LifeCycleTemplate template = LifeCycleTemplate.newLifeCycleTemplate((LifeCycleTemplateMaster) PersistenceHelper.manager.store(master));
		template.setContainerReference(container);
		return (LifeCycleTemplate) PersistenceHelper.manager.store(template);
	}

	/** A BACLocatableDelete request for the objects of the local ids, each with the name at its index, in the container. */
	private static FederationActionRequest request(WTContainerRef container, String[] localIds, String... names) throws Exception {
		LocatableFedActionPackage objects = new LocatableFedActionPackage();
		for (int i = 0; i < localIds.length; i++) {
			LocatableFedActionObject object = new LocatableFedActionObject();
			object.setLocalId(localIds[i]);
			// Each object gets two parameters, its name and the container path; names must have an
			// entry at every index of localIds.
			for (String[] nameValue : new String[][] { { "name", names[i] }, { "containerPath", WTContainerHelper.getPath(container) } }) {
				FedParameter parameter = new FedParameter();
				parameter.setName(nameValue[0]);
				parameter.setValue(nameValue[1]);
				object.getParameters().add(parameter);
			}
			objects.getObject().add(object);
		}
		FedAction action = new FedAction();
		action.setName("BACLocatableDelete");
		action.getLocatablePackage().add(objects);
		FederationActionRequest request = new FederationActionRequest();
		// Marks the request with the BAC:SYNCHRONIZED application context before the action is
		// set.
		request.setAttribute("APPLICAITION_CONTEXT", IXApplicationContext.toIXApplicationContext("BAC:SYNCHRONIZED"));
		request.setCurrentAction(action);
		return request;
	}

	private static FederationActionResponse delete(FederationActionRequest request, ConflictResolution... resolutions) throws Exception {
		// A new method context is created for each run; the test then reads this run's outcome
		// through MethodContext.getContext().
		new MethodContext(null, null);
		// Set before performAction so the processor sees them; with no resolutions passed, an
		// empty array is set.
		ConflictServerHelper.setInputConflictResolutions(resolutions);
		FederationActionResponse response = new FederationActionResponse();
		new BACLocatableDelete().performAction(request, response);
		return response;
	}

	@Test
	void requestDeletesTemplatesWithConflictsReportedOrResolved() throws Exception {
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Federated Org", WTContainerServerHelper.service.createExchange()));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);
		LifeCycleTemplate used = template("Release", orgRef);
		LifeCycleTemplate checkedOut = template("Blocked", orgRef);
		LifeCycleTemplate free = template("Loose", orgRef);
		WTPart part = WTPart.newWTPart("P-1", "uses Release");
		// Pointing the part's lifecycle at this template makes it an in-use template.
		part.getState().setLifeCycleId(LifeCycleTemplateReference.newLifeCycleTemplateReference(used));
		PersistenceHelper.manager.store(part);
		// Marking this template checked out produces the checked-out conflict.
		checkedOut.getCheckoutInfo().setState(WorkInProgressState.CHECKED_OUT);
		PersistenceHelper.manager.modify(checkedOut);

		FederationActionRequest request = request(orgRef, new String[] { "wt.lifecycle.LifeCycleTemplate:900", "wt.lifecycle.LifeCycleTemplate:901",
				"wt.lifecycle.LifeCycleTemplate:902" }, used.getName(), checkedOut.getName(), free.getName());

		// Without resolutions, the response has no failures, yet the run is marked unsuccessful
		// and two conflicts are reported in order: in use, then checked out.
		assertTrue(delete(request).getFailures().isEmpty());
		assertEquals(Boolean.FALSE, MethodContext.getContext().get("IS_DELETE_SUCCESSFUL"));
		ConflictElement[] reported = (ConflictElement[]) MethodContext.getContext().get("DELETE_CONFLICT_ELEMENTS");
		assertEquals(2, reported.length);
		assertEquals(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, reported[0].getCode());
		assertEquals(DeleteConflictType.LIFECYCLE_TEMPLATE_CHECKED_OUT, reported[1].getCode());
		// Report cache keys take the form "name (container path)", one for each conflicting
		// template.
		assertEquals(java.util.Set.of("Release (/wt.inf.container.OrgContainer=Federated Org)", "Blocked (/wt.inf.container.OrgContainer=Federated Org)"),
				((java.util.Map) MethodContext.getContext().get("DELETE_REPORT_CACHE")).keySet());
		// These refreshes succeed, so none of the three templates was deleted while conflicts were
		// unresolved, not even the free one.
		PersistenceHelper.manager.refresh(free);
		PersistenceHelper.manager.refresh(checkedOut);

		// SKIP keeps the in-use template and DELETE removes the checked-out one. A RETRY for the
		// non-latest conflict is also passed although no such conflict arises here.
		assertTrue(delete(request, new ConflictResolution(DeleteConflictType.LIFECYCLE_TEMPLATE_IN_USE, DeleteResolution.SKIP),
				new ConflictResolution(DeleteConflictType.LIFECYCLE_TEMPLATE_CHECKED_OUT, DeleteResolution.DELETE),
				new ConflictResolution(DeleteConflictType.LIFECYCLE_TEMPLATE_NON_LATEST, DeleteResolution.RETRY)).getFailures().isEmpty());
		assertEquals(Boolean.TRUE, MethodContext.getContext().get("IS_DELETE_SUCCESSFUL"));
		// The same two conflicts are still reported, but with resolutions given the run counts as
		// successful.
		assertEquals(2, ((ConflictElement[]) MethodContext.getContext().get("DELETE_CONFLICT_ELEMENTS")).length);
		PersistenceHelper.manager.refresh(used);
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(checkedOut));
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(free));
	}

	@Test
	void objectOfATypeWithoutDeleteProcessorIsSkipped() throws Exception {
		OrgContainer org = (OrgContainer) PersistenceHelper.manager.store(OrgContainer.newOrgContainer("Federated Org 2", WTContainerServerHelper.service.createExchange()));
		WTContainerRef orgRef = WTContainerRef.newWTContainerRef(org);
		LifeCycleTemplate free = template("Spare", orgRef);

		FederationActionRequest request = request(orgRef, new String[] { "wt.lifecycle.LifeCycleTemplate:950", "wt.part.WTPart:951" }, "Spare", "Spare");

		assertTrue(delete(request).getFailures().isEmpty());
		assertEquals(Boolean.TRUE, MethodContext.getContext().get("IS_DELETE_SUCCESSFUL"));
		assertThrows(ObjectNoLongerExistsException.class, () -> PersistenceHelper.manager.refresh(free));
	}
}
