/*
 * Exercises the maturity service end to end against stored objects. The first test resolves which
 * promotion processes apply to a transition: a state-specific preference wins over the $DEFAULT
 * key, a container's own instance wins over the definition, and with nothing stored a built-in
 * name is used. The second saves a notice and its targets and checks that a saved notice's
 * configuration cannot be changed. The third builds a notice and its target link through the
 * LoadMaturity begin, add and end calls, in that order. It then checks the baseline membership and
 * the config spec built from it.
 */
package wt.maturity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.WTObject;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTSet;
import wt.inf.container.AbstractWTContainer;
import wt.inf.container.WTContainerInfo;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.State;
import wt.preference.PreferenceDefinition;
import wt.preference.PreferenceInstance;
import wt.util.WTPropertyVetoException;
import wt.vc.IterationInfo;
import wt.vc.Mastered;
import wt.services.PartServices;

/** The maturity service started by the services handler; promotion workflow preference. */
class MaturityJobTest {
	/**
	 * Concrete container type so that PersistenceHelper can store a container.
	 */
	public static class Context extends AbstractWTContainer {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Minimal promotable: always the latest iteration, in state INWORK, with no master and no
	 * team, so it can be stored and linked as a promotion target without further setup.
	 */
	public static class Part extends WTObject implements Promotable {
		private static final long serialVersionUID = 1L;
		private final IterationInfo info = new IterationInfo();

		public Mastered getMaster() {
			return null;
		}

		public IterationInfo getIterationInfo() {
			return info;
		}

		public boolean isLatestIteration() {
			return true;
		}

		public State getLifeCycleState() {
			return State.toState("INWORK");
		}

		public wt.lifecycle.LifeCycleState getState() {
			return new wt.lifecycle.LifeCycleState();
		}

		public wt.team.TeamReference getTeamId() {
			return null;
		}

		public void setTeamId(wt.team.TeamReference teamId) {
		}
	}

	/**
	 * Registered extension that supplies the services these tests call, running them as
	 * administrator.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("7010").asAdministrator();

	/**
	 * Stores a fresh container under the given name and returns a reference to the stored copy;
	 * the container info is set first so the stored object has one.
	 */
	private static WTContainerRef container(String name) throws Exception {
		Context context = new Context();
		context.setContainerInfo(WTContainerInfo.newWTContainerInfo());
		context.setName(name);
		return WTContainerRef.newWTContainerRef((Context) PersistenceHelper.manager.store(context));
	}

	@Test
	void promotionProcessFromStatePreferenceElseDefault() throws Exception {
		WTContainerRef product = container("Product");
		WTContainerRef library = container("Library");
		State released = State.toState("RELEASED");
		// no definition at all: the built-in process name
		assertEquals(List.of("Promotion Request Approval Process"), MaturityHelper.getProcessesForTransition(product, released));

		// The expected list shows the tilde-separated value splitting into two names, with the
		// empty pieces from the doubled and trailing separators dropped.
		PersistenceHelper.manager.store(new PreferenceDefinition("/transitions/PROMOTE/$DEFAULT", "Review~~Fast Track~"));
		assertEquals(List.of("Review", "Fast Track"), MaturityHelper.getProcessesForTransition(product, released));

		// An instance bound to the library container; the assertion below shows it overrides the
		// definition's value for that container.
		PreferenceInstance own = new PreferenceInstance("/transitions/PROMOTE/$DEFAULT", null, library);
		own.setValue("Library Review");
		PersistenceHelper.manager.store(own);
		assertEquals(List.of("Library Review"), MaturityHelper.getProcessesForTransition(library, released));

		// A RELEASED-specific definition takes precedence over $DEFAULT, and its blank value
		// yields no processes at all.
		PersistenceHelper.manager.store(new PreferenceDefinition("/transitions/PROMOTE/RELEASED", " "));
		assertEquals(List.of(), MaturityHelper.getProcessesForTransition(product, released));
		// PROTOTYPE has no state-specific definition, so it falls back to $DEFAULT ("Review",
		// "Fast Track") and index 0 holds the count 2.
		assertEquals(2, MaturityHelper.getProcessCountsFromTransitions(product, java.util.Set.of(State.toState("PROTOTYPE")))[0]);
	}

	@Test
	void noticeTargetsAndConfigurationVeto() throws Exception {
		WTContainerRef product = container("Targets");
		PromotionNotice notice = PromotionNotice.newPromotionNotice("Release bracket");
		notice.setNumber("pn-1");
		notice.setContainerReference(product);
		// The configuration baseline must be saved before the notice refers to it.
		MaturityBaseline baseline = (MaturityBaseline) PersistenceHelper.manager.save(MaturityBaseline.newMaturityBaseline());
		notice.setConfiguration(baseline);
		notice = MaturityHelper.service.savePromotionNotice(notice);
		// The service upper-cases the number on save: "pn-1" comes back as "PN-1".
		assertEquals("PN-1", notice.getNumber());

		Part part = (Part) PersistenceHelper.manager.store(new Part());
		WTSet promotables = new WTHashSet();
		promotables.add(part);
		MaturityHelper.service.savePromotionTargets(notice, promotables);
		QueryResult targets = MaturityHelper.service.getPromotionTargets(notice);
		assertEquals(1, targets.size());
		assertEquals(PersistenceHelper.getObjectIdentifier(part), PersistenceHelper.getObjectIdentifier((Part) targets.nextElement()));

		ObjectReference other = ObjectReference.newObjectReference(PersistenceHelper.manager.save(MaturityBaseline.newMaturityBaseline()));
		// Copied to an effectively final variable so the lambda below can use it.
		PromotionNotice stored = notice;
		// Once the notice is saved, replacing its configuration is vetoed, and the veto event
		// carries the rejected reference as its new value.
		WTPropertyVetoException veto = assertThrows(WTPropertyVetoException.class, () -> stored.setConfigurationReference(other));
		assertSame(other, veto.getPropertyChangeEvent().getNewValue());
	}

	@Test
	void loadedNoticeTargetsAndBaseline() throws Exception {
		WTContainerRef product = container("Load");
		// Builds the notice from loader fields (name, number, description); the loader keeps it in
		// its bean's item map, which the next line reads back.
		LoadMaturity.savePromotionNotice(product.getReferencedContainer(), "Bracket release", "PN-77", "first lot");
		PromotionNotice notice = (PromotionNotice) LoadMaturity.getBean().getPersistableItemMap().get(PromotionNotice.class);
		assertEquals("Bracket release", notice.getName());
		assertEquals("PN-77", notice.getNumber());
		assertEquals("first lot", notice.getDescription());

		wt.part.WTPart part = (wt.part.WTPart) PersistenceHelper.manager.store(wt.part.WTPart.newWTPart("P-100", "Bracket"));
		// Opens the link batch; the end call below processes what was added in between.
		LoadMaturity.createMaturityLinkBegin(null, null, null);
		// what the promotion object line P-100 (wt.part.WTPart, isPromotionTarget=true) records
		LoadMaturity.getBean().getBaselineableMap().put("P-100~wt.part.WTPart", notice.getNumber());
		// Queues a target link from the notice number to part P-100, matched by the number~class
		// key seeded just above.
		LoadMaturity.addMaturityLink(PromotionTarget.class, notice.getNumber(), "P-100", "wt.part.WTPart");
		// Ending the batch creates the queued link and returns true.
		assertEquals(true, LoadMaturity.createMaturityLinkEnd(new java.util.Hashtable(), new java.util.Hashtable(), new java.util.Vector()));

		QueryResult targets = MaturityHelper.service.getPromotionTargets(notice);
		assertEquals(1, targets.size());
		assertEquals(PersistenceHelper.getObjectIdentifier(part), PersistenceHelper.getObjectIdentifier((wt.part.WTPart) targets.nextElement()));
		// Looks for baseline members whose role A is the notice's configuration; exactly one is
		// expected, the part placed there by the link.
		wt.query.QuerySpec members = new wt.query.QuerySpec(wt.vc.baseline.BaselineMember.class);
		members.appendWhere(new wt.query.SearchCondition(wt.vc.baseline.BaselineMember.class, "roleAObjectRef.key", "=",
				PersistenceHelper.getObjectIdentifier(notice.getConfiguration())), new int[] { 0 });
		assertEquals(1, PersistenceHelper.manager.find(members).size());

		// the notice's config spec selects the iterations of its baseline only
		PersistenceHelper.manager.store(wt.part.WTPart.newWTPart("P-200", "Bolt"));
		PromotionNoticeConfigSpec spec = PromotionNoticeConfigSpec.newPromotionNoticeConfigSpec(notice);
		// P-200 exists but is not in the baseline, so only P-100 is selected.
		QueryResult selected = PersistenceHelper.manager.find(spec.appendSearchCriteria(new wt.query.QuerySpec(wt.part.WTPart.class)));
		assertEquals(1, selected.size());
		assertEquals("P-100", ((wt.part.WTPart) selected.nextElement()).getNumber());
		// A query on a class other than the part class is rejected with an invalid-parameter
		// exception.
		assertThrows(wt.util.WTInvalidParameterException.class, () -> spec.appendSearchCriteria(new wt.query.QuerySpec(PromotionNotice.class)));
		// Building a spec from a new unsaved notice that has no configuration is vetoed.
		assertThrows(WTPropertyVetoException.class, () -> PromotionNoticeConfigSpec.newPromotionNoticeConfigSpec(PromotionNotice.newPromotionNotice("draft")));
	}
}
