package wt.facade.ixb.staging;

import java.util.Map;

import wt.fc.ObjectReference;
import wt.util.WTException;

/**
 * A repository that remembers, per old object id of the source system, the object the import
 * created or found for it.
 */
public interface IxbOldVsNewMappable {

	Map<String, ObjectReference> getOldVsNewMap() throws WTException;
}
