/*
 * Checks how collection requests compare and what survives serialization, as a navigation carries
 * these objects between steps. roundTrip writes an object to bytes and reads it back. A request's
 * scope and features do not affect its equality, yet both survive the round trip. The version map
 * of the latest-version cache comes back empty, and the eraser cache comes back as a
 * NavigationMarkerCache.
 */
package wt.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import wt.fc.ObjectIdentifier;

/** Collection requests and the navigation caches as a navigation carries them between steps. */
class NavigationCachesJobTest {

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	void requestsByKeyAndCachesBetweenSteps() throws Exception {
		CollectionRequest family = new CollectionRequest(CollectionRequest.FAMILY, CollectionRequest.Scope.ONLY_SEEDS);
		family.addFeature("generics");
		// The feature is added twice; after the round trip the set holds it once.
		family.addFeature("generics");
		Set<CollectionRequest> requests = new HashSet<>();
		requests.add(family);
		requests.add(new CollectionRequest(CollectionRequest.FAMILY));
		requests.add(new CollectionRequest(CollectionRequest.CAD_RELATED_DRAWINGS));
		// The scoped, featured FAMILY request and the plain FAMILY request count as one element,
		// and the drawings request makes the second.
		assertEquals(2, requests.size());

		CollectionRequest carried = roundTrip(family);
		assertEquals(CollectionRequest.Scope.ONLY_SEEDS, carried.getScope());
		assertEquals(Set.of("generics"), carried.getFeatures());

		FilterByLatestVersionCache latest = new FilterByLatestVersionCache();
		latest.getVersions().put(ObjectIdentifier.newObjectIdentifier("wt.part.WTPartMaster:7"), 42L);
		// The versions map is not restored on deserialization, so the 42L entry is lost.
		assertTrue(roundTrip(latest).getVersions().isEmpty(), "the versions are not carried");
		assertTrue(roundTrip(new EmptyAssembliesEraserCache()) instanceof NavigationMarkerCache);
	}
}
