package wt.lifecycle.bac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ptc.windchill.bac.BACDeleteInfo;
import com.ptc.windchill.bac.CollectionCategory;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.lifecycle.LifeCycleTemplate;
import wt.lifecycle.LifeCycleTemplateMaster;
import wt.method.RemoteMethodServer;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTPropertyVetoException;

/** Job G1: a deleted lifecycle template leaves a delete record that the collection finds by container path and name. */
class LifeCycleDeleteRecordJobTest {
	private static boolean serverFlag;

	@BeforeAll
	static void serverSide() {
		serverFlag = RemoteMethodServer.ServerFlag;
		RemoteMethodServer.ServerFlag = true;
	}

	@AfterAll
	static void restore() {
		RemoteMethodServer.ServerFlag = serverFlag;
	}

	@Test
	void recordStoredAndFoundByContainerPath() throws Exception {
		LifeCycleTemplateMaster master = LifeCycleTemplateMaster.newLifeCycleTemplateMaster();
		master.setName("Basic");
		master = (LifeCycleTemplateMaster) PersistenceHelper.manager.store(master);
		LifeCycleTemplate template = (LifeCycleTemplate) PersistenceHelper.manager.store(LifeCycleTemplate.newLifeCycleTemplate(master));

		BACLCTDeleteRecord record = BACLCTDeleteRecord.newBACLCTDeleteRecord(ObjectReference.newObjectReference(template),
				BACDeleteInfo.newBacDeleteInfo(null, null, null));
		assertEquals(CollectionCategory.LIFECYCLETEMPLATE, record.getCategory());
		assertThrows(WTPropertyVetoException.class, () -> record.setName(" "));
		assertThrows(WTPropertyVetoException.class, () -> record.setName("n".repeat(201)));
		record.setName(template.getName());
		record.setIsEnabled(Boolean.toString(template.isEnabled()));
		record.setBasic(Boolean.toString(template.isBasic()));
		record.setContainerPath("/wt.inf.container.OrgContainer=G1 org");
		PersistenceHelper.manager.store(record);

		QuerySpec qs = new QuerySpec(BACLCTDeleteRecord.class);
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "containerPath", SearchCondition.EQUAL, "/wt.inf.container.OrgContainer=G1 org"),
				new int[] { 0 });
		qs.appendAnd();
		qs.appendWhere(new SearchCondition(BACLCTDeleteRecord.class, "name", SearchCondition.EQUAL, "Basic"), new int[] { 0 });
		QueryResult found = PersistenceHelper.manager.find(qs);
		assertEquals(1, found.size());
		BACLCTDeleteRecord stored = (BACLCTDeleteRecord) found.nextElement();
		assertEquals("true", stored.getIsEnabled());
		assertEquals(PersistenceHelper.getObjectIdentifier(template), stored.getDeletedObjectReference().getObjectId());
	}
}
