/*
 * Marks a persistable type as searchable by a required string property named routing; the name
 * constant and accessors come from _SearchableByRouting.
 */
package wt.lifecycle.bac.search;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsPersistable(properties = {@GeneratedProperty(name = "routing", type = String.class, constraints = {@PropertyConstraints(required = true)})
})
public interface SearchableByRouting extends _SearchableByRouting {
}
