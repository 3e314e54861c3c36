/*
 * Covers the notification package: a cache of notification lists keyed by selector,
 * attribute-value selectors, deferred notifications and the helper's link to its service. Lookups
 * use selectors that are equal but not the same object, and the cache answers only for list values
 * and selector keys. The selector test narrows, widens, copies and serializes selectors, checking
 * matching against a plain bean with fixed getters.
 */
package wt.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wt.admin.Selector;
import wt.events.eventNotificationDelegates.StandardEventNotificationDelegate;
import wt.fc.ObjectIdentifier;
import wt.manager.RemoteServerManager;
import wt.query.SearchCondition;
import wt.services.PartServices;
import wt.services.ServiceFactory;

/** The notification helper and its service; notification lists cached by selector; attribute-value selectors match, generalise, copy and stream; deferred notifications. */
class NotificationJobTest {
	/**
	 * Registered extension that supplies the services these tests call.
	 */
	@RegisterExtension
	static final PartServices services = new PartServices("1600");

	/**
	 * Bean matched by property name: name "A", level 3 (compared as "3") and a null description.
	 */
	public static class Doc {
		public String getName() {
			return "A";
		}

		public int getLevel() {
			return 3;
		}

		public String getDescription() {
			return null;
		}
	}

	/**
	 * Builds an unsaved selector from a type id and an event key; equal arguments give equal
	 * selectors.
	 */
	private static Selector selector(String type, String event) throws Exception {
		Selector s = Selector.newSelector();
		s.setTypeId(type);
		s.setEventKey(event);
		return s;
	}

	@Test
	void listsAreCachedUnderEqualSelectors() throws Exception {
		// Set for this test only and cleared in the finally block.
		RemoteServerManager.ServerFlag = true;
		try {
			NotificationListCache cache = new NotificationListCache();
			NotificationList list = new NotificationList();
			cache.put(selector("wt.doc.WTDocument", "CHANGE"), list);
			// A new but equal selector finds the list, so the cache compares keys by value.
			assertSame(list, cache.get(selector("wt.doc.WTDocument", "CHANGE")));
			assertSame(list, cache.get(new NotificationListCacheKey(selector("wt.doc.WTDocument", "CHANGE"))));
			assertNull(cache.get(selector("wt.doc.WTDocument", "DELETE")));
			cache.put(selector("wt.part.WTPart", "CHANGE"), "not a list");
			// A value that is not a NotificationList is returned as null.
			assertNull(cache.get(selector("wt.part.WTPart", "CHANGE")));
			assertNull(cache.get("no selector"));
		} finally {
			RemoteServerManager.ServerFlag = false;
		}
	}

	@Test
	void attributeValueSelectorMatchesAndGeneralises() throws Exception {
		AttributeValueSelector one = AttributeValueSelector.newAttributeValueSelector(selector("wt.doc.WTDocument", "CHANGE"));
		one.setAttributeValue("name", "A");
		AttributeValueSelector two = (AttributeValueSelector) one.copy();
		two.setAttributeValue("level", "3");
		// Setting level on the copy did not add it to one, so the copy is independent.
		assertFalse(one.hasAttributes() && one.getAttributeValue("level") != null);
		// one (name only) is more general than two (name and level), but not the other way round.
		assertTrue(one.isMoreGeneral(two));
		assertFalse(two.isMoreGeneral(one));
		assertFalse(one.isMoreGeneral(selector("wt.doc.WTDocument", "CHANGE")));
		// name "A" and level "3" both match the Doc's getters.
		assertTrue(two.checkAttributeValues(new Doc()));
		two.setAttributeValue("level", "4");
		assertFalse(two.checkAttributeValues(new Doc()));
		two.setAttributeValue("description", "none");
		// A required "none" does not match the null description, so the check fails.
		assertFalse(two.checkAttributeValues(new Doc()));
		two.removeAttribute("description");
		assertFalse(one.equals(two));
		two.removeAttribute("level");
		// Once two has only name=A again, it equals one and has the same hash code.
		assertEquals(one, two);
		assertEquals(one.hashCode(), two.hashCode());
		// A plain selector with the same type and event is not equal to an attribute-value
		// selector.
		assertFalse(one.equals(selector("wt.doc.WTDocument", "CHANGE")));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(one);
		}
		// The deserialized copy keeps both equality and the stored attribute value.
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(one, back);
		assertEquals("A", ((AttributeValueSelector) back).getAttributeValue("name"));
	}

	@Test
	void deferredNotificationTakesTargetFromDelegate() throws Exception {
		ObjectIdentifier target = ObjectIdentifier.newObjectIdentifier("wt.doc.WTDocument:42");
		// The event key and the target OID come from the delegate's target.
		DeferredEventNotification n = DeferredEventNotification.newDeferredEventNotification("CHANGE", new StandardEventNotificationDelegate(target));
		assertEquals("CHANGE", n.getEventKey());
		assertEquals(target, n.getEventTargetOID());
	}

	@Test
	void helperLoadsWithTheRegisteredService() throws Exception {
		// The helper's manager is the same instance the service factory returns for
		// NotificationManager.
		assertSame(ServiceFactory.getService(NotificationManager.class), NotificationHelper.manager);
		assertTrue(NotificationHelper.getWhereEventSetIsNotNull() instanceof SearchCondition);
	}
}
