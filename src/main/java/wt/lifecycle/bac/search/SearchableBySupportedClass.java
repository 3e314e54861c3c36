/*
 * Marks a persistable type as searchable by a required string property named supportedClass with
 * an upper limit of 1333; the name constant and accessors come from _SearchableBySupportedClass.
 */
package wt.lifecycle.bac.search;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

@GenAsPersistable(properties = {
        @GeneratedProperty(name = "supportedClass", type = String.class, constraints = {
                @PropertyConstraints(required = true, upperLimit = 1333) })
})
public interface SearchableBySupportedClass extends _SearchableBySupportedClass {
}
