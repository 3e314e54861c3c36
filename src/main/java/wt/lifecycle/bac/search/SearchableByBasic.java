/*
 * Marks a persistable type as searchable by a required string property named basic; the name
 * constant and accessors come from _SearchableByBasic.
 */
package wt.lifecycle.bac.search;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsPersistable(properties = {@GeneratedProperty(name = "basic", type = String.class, constraints = {@PropertyConstraints(required = true)})
})
public interface SearchableByBasic extends _SearchableByBasic {
}
