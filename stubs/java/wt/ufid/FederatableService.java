// Stand-in for the platform's federation service: the ufid of an object and the object of a ufid.
package wt.ufid;

import java.util.HashMap;
import java.util.Vector;

import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.util.WTException;

public interface FederatableService {

	Ufid getUfid(Federatable object) throws WTException;

	WTKeyedHashMap getUfids(WTCollection objects) throws WTException;

	Federatable findCorrespondingObject(Ufid ufid) throws WTException;

	HashMap<Ufid, Federatable> findCorrespondingObjectSet(Vector<Ufid> ufids) throws WTException;

	/** Records that the object is the local copy of the object with this (remote) ufid. */
	void assignAndStoreUfid(Federatable object, Ufid ufid) throws WTException;

	/** The same for each object of the map (object to its remote ufid). */
	void assignAndStoreUfid(WTKeyedHashMap objectToUfid) throws WTException, wt.util.WTPropertyVetoException;
}
