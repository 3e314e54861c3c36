/*
 * Checks that the attribute definition cache answers from objects stored through the persistence
 * manager. Each test stores its organizers and definitions with only the method-server flag set.
 * It then sets the server-manager flag and opens a method context, and only then fetches the
 * cache. The first test covers roots, the children of a root, and lookup by name and by id. The
 * second shows that a definition asked for as a parent gives null.
 */
package wt.iba.definition.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectReference;
import wt.fc.PersistenceHelper;
import wt.iba.definition.AbstractAttributeDefinition;
import wt.iba.definition.AttributeHierarchyChild;
import wt.iba.definition.AttributeOrganizer;

/**
 * The definition cache answers roots, children and definitions from stored objects. This
 * JVM plays the method server and the server manager, which holds the master copy of each cache, and the test runs in a
 * method context as a server call would.
 */
class IBADefinitionCacheTest {

	/**
	 * Gives the tests a definition type they can create with new, name and store.
	 */
	static class WeightDefinition extends AbstractAttributeDefinition {
		private static final long serialVersionUID = 1L;
	}

	@Test
	void rootsChildrenAndDefinitionsComeFromTheStore() throws Exception {
		wt.method.RemoteMethodServer.ServerFlag = true;
		// Stored with a null parent reference; the roots check below expects this organizer to be
		// the only root.
		AttributeOrganizer root = (AttributeOrganizer) PersistenceHelper.manager.store(AttributeOrganizer.newAttributeOrganizer("Physical", null));
		AttributeOrganizer sub = (AttributeOrganizer) PersistenceHelper.manager
				.store(AttributeOrganizer.newAttributeOrganizer("Mass", ObjectReference.newObjectReference(root)));
		WeightDefinition weight = new WeightDefinition();
		weight.setName("weight");
		// With this parent the root has two children, the sub-organizer and this definition, which
		// is the length of 2 checked below.
		weight.setDefinitionParentReference(ObjectReference.newObjectReference(root));
		// The reassignment matters: assertSame below compares the cache's answers with the
		// instance that store returned.
		weight = (WeightDefinition) PersistenceHelper.manager.store(weight);

		wt.manager.RemoteServerManager.ServerFlag = true;
		new wt.method.MethodContext(null, null);
		// The cache is fetched only after both flags are set and a method context exists.
		IBADefinitionCache cache = IBADefinitionCache.getIBADefinitionCache();
		assertArrayEquals(new AttributeOrganizer[] { root }, cache.getAttributeOrganizerRoots());
		AttributeHierarchyChild[] children = cache.getAttributeChildren(PersistenceHelper.getObjectIdentifier(root));
		assertEquals(2, children.length);
		assertSame(weight, cache.getAttributeDefinition("weight"));
		// Lookup by the numeric id of the object identifier must give the same instance as lookup
		// by name.
		assertSame(weight, cache.getAttributeDefinition(PersistenceHelper.getObjectIdentifier(weight).getId()));
		// A name that was never stored gives null.
		assertNull(cache.getAttributeDefinition("height"));
		// Organizers are compared by name here, not by identity.
		assertEquals(sub.getName(), cache.getAttributeOrganizer(PersistenceHelper.getObjectIdentifier(sub)).getName());
	}

	@Test
	void aDefinitionIsNoOrganizerAndHasNoChildren() throws Exception {
		wt.method.RemoteMethodServer.ServerFlag = true;
		WeightDefinition length = new WeightDefinition();
		length.setName("length");
		// This definition has no parent reference.
		length = (WeightDefinition) PersistenceHelper.manager.store(length);

		wt.manager.RemoteServerManager.ServerFlag = true;
		new wt.method.MethodContext(null, null);
		// Asking for the children of a definition's own identifier gives null, not an empty array.
		assertNull(IBADefinitionCache.getIBADefinitionCache().getAttributeChildren(PersistenceHelper.getObjectIdentifier(length)));
	}
}
