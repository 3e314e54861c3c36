/*
 * Checks how IXBImpConflictSet resolves conflicts for an object id of the form "SupersedeLink:42".
 * First the test maps the id's tag to a class and checks that the class has a registered exporter.
 * It then asks for a resolver under "PickExistingObject|" plus each of eight registered conflict
 * types and checks the class returned. An unknown type falls back to IXDefaultConflictResolver. A
 * conflict built with false as its last argument gets IXGenericConflictResolver even for a
 * registered type.
 */
package wt.ixb.publicforhandlers.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import wt.ixb.conflictFramework.conflictResolution.resolver.AuthoringLanguageInvalidResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.AuthoringLanguageNotSpecifiedResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.BACTypeRenameResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.DisableAndImportResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IXDefaultConflictResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IXGenericConflictResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IterateNewerIterationLCTResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IterateNewerIterationWorkflowResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IterateSameIdentityLCTResolver;
import wt.ixb.conflictFramework.conflictResolution.resolver.IterateSameIdentityWorkflowResolver;
import wt.ixb.handlers.forclasses.ExpImpForSupersedeLink;
import wt.ixb.publicforapps.IxbHelper;
import wt.ixb.publicforhandlers.IxbHandlersManager;

/**
 * The conflict set finds the resolver registered for a conflict type (after the
 * actor's own key), the default one for an unregistered type and the generic one for a conflict
 * that cannot be overridden; the conflicting object's class comes from the handler registered for
 * the element's tag, and the same handler is the exporter registered for the class.
 */
class ConflictResolversJobTest {

	@Test
	void findsTheResolverOfEachConflictType() throws Exception {
		IXBImpConflictSet set = new IXBImpConflictSet();
		// The part before the colon is the element tag that the handler registry maps to a class.
		String objectId = "SupersedeLink:42";
		assertEquals("wt.supersede.SupersedeLink", set.getObjectClass(objectId, null));
		assertEquals(ExpImpForSupersedeLink.class, new IxbHandlersManager()
				.getClassExporter("wt.supersede.SupersedeLink", IxbHelper.STANDARD_DTD, "default").getClass());

		// The final true makes the conflict overridable, which lets the registered resolvers be
		// chosen.
		IXBImpConflict overridable = new IXBImpConflict(IXBImpConflictSet.CONFLICT_RB, "1", null, objectId, true);
		Map<String, Class<?>> registered = Map.of("LCT_WITH_SAME_IDENTITY_EXISTS", IterateSameIdentityLCTResolver.class,
				"LCT_NEWER_ITERATION_EXIST", IterateNewerIterationLCTResolver.class, "WORKFLOW_WITH_SAME_IDENTITY_EXISTS",
				IterateSameIdentityWorkflowResolver.class, "WORKFLOW_NEWER_ITERATION_EXIST", IterateNewerIterationWorkflowResolver.class,
				"ANOTHER_OIR_WITH_ENABLED_STATUS_EXISTS", DisableAndImportResolver.class, "TYPE_RENAME_CONFLICT",
				BACTypeRenameResolver.class, "AUTHORING_LANGUAGE_NOT_SPECIFIED", AuthoringLanguageNotSpecifiedResolver.class,
				"AUTHORING_LANGUAGE_INVALID", AuthoringLanguageInvalidResolver.class);
		for (Map.Entry<String, Class<?>> e : registered.entrySet()) {
			// The key is the actor name, a bar, then the conflict type. The entry key is passed as
			// the failure message so a mismatch names its type.
			assertEquals(e.getValue(), set.getResolver(objectId, "PickExistingObject|" + e.getKey(), overridable, null).getClass(), e.getKey());
		}
		// A type that is not registered falls back to the default resolver instead of failing.
		assertEquals(IXDefaultConflictResolver.class, set.getResolver(objectId, "PickExistingObject|NO_SUCH_CONFLICT", overridable, null).getClass());
		IXBImpConflict fixed = new IXBImpConflict(IXBImpConflictSet.CONFLICT_RB, "1", null, objectId, false);
		// With false as its last argument, the conflict gets the generic resolver although
		// TYPE_RENAME_CONFLICT is registered.
		assertEquals(IXGenericConflictResolver.class, set.getResolver(objectId, "PickExistingObject|TYPE_RENAME_CONFLICT", fixed, null).getClass());
	}
}
