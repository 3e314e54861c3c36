// Stand-in for the platform's federation mapping processor: source values mapped per key and context.
package wt.fedInfra.mapping;

import java.util.HashMap;
import java.util.Map;

import wt.ixb.publicforapps.IxbDocumentWrapper;

public class MappingProcessor {

	/** The kind of mapping a key belongs to (by the mapping preference of its key). */
	public enum MappingCategory {
		REVISION("FederationRevisionMapping"), FOLDER("FederationFolderMapping"), LIFECYCLE("FederationLifecycleMapping"),
		CONTEXT("FederationContextMapping"), VIEW("FederationViewMapping"), OWNINGORG("FederationOwningOrgMapping"),
		USER("FederationUserMapping"), SECURITYLABELS("FederationSecurityLabelMapping");

		private final String definition;

		MappingCategory(String definition) {
			this.definition = definition;
		}

		static MappingCategory forDefinition(String definition) {
			for (MappingCategory c : values()) {
				if (c.definition.equals(definition)) {
					return c;
				}
			}
			return null;
		}
	}

	private final String targetContainerPath;

	/** definition -> context (null: any) -> source value -> entity */
	private final Map<String, Map<String, Map<String, FederationMappingEntity>>> mappings = new HashMap<String, Map<String, Map<String, FederationMappingEntity>>>();

	public MappingProcessor() {
		this(null);
	}

	public MappingProcessor(String targetContainerPath) {
		this.targetContainerPath = targetContainerPath;
	}

	public synchronized void addMapping(String sourceValue, String mappedValue, String context, String definition) {
		Map<String, Map<String, FederationMappingEntity>> byContext = mappings.get(definition);
		if (byContext == null) {
			byContext = new HashMap<String, Map<String, FederationMappingEntity>>();
			mappings.put(definition, byContext);
		}
		Map<String, FederationMappingEntity> bySource = byContext.get(context);
		if (bySource == null) {
			bySource = new HashMap<String, FederationMappingEntity>();
			byContext.put(context, bySource);
		}
		FederationMappingEntity e = new FederationMappingEntity();
		for (Map.Entry<String, String> k : IxbDocumentWrapper.getDefinitionCache().entrySet()) {
			if (k.getValue().equals(definition)) {
				e.setValue(k.getKey(), mappedValue);
			}
		}
		e.setValue("fullcontainerpath", context != null ? context : targetContainerPath);
		bySource.put(sourceValue, e);
	}

	/** Whether the mappings apply to the one target container (made with its path). */
	public boolean isSingleContainer() {
		return targetContainerPath != null;
	}

	/** The category of a key, or null when the key is not mapped. */
	public MappingCategory getCategory(String key) {
		String definition = IxbDocumentWrapper.getDefinitionCache().get(key);
		return definition == null ? null : MappingCategory.forDefinition(definition);
	}

	/**
	 * The entity mapping this value of the key in the context (a mapping made for any context
	 * applies too); null when none does.
	 */
	public synchronized FederationMappingEntity pickMapping(String key, Object value, String context) {
		String definition = IxbDocumentWrapper.getDefinitionCache().get(key);
		Map<String, Map<String, FederationMappingEntity>> byContext = definition == null ? null : mappings.get(definition);
		if (byContext == null || value == null) {
			return null;
		}
		String source = value.toString();
		Map<String, FederationMappingEntity> bySource = byContext.get(context);
		FederationMappingEntity e = bySource == null ? null : bySource.get(source);
		if (e == null && context != null) {
			bySource = byContext.get(null);
			e = bySource == null ? null : bySource.get(source);
		}
		return e;
	}
}
