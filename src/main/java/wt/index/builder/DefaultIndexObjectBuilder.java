package wt.index.builder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.common.TypeIdentifierHelper;
import com.ptc.core.meta.type.common.TypeInstance;

import wt.fc.PersistenceHelper;
import wt.fc.ReferenceFactory;
import wt.fc.collections.WTCollection;
import wt.index.Indexable;
import wt.index.WCIndexingObject;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.util.WTException;

/**
 * Builds the indexing objects of an indexable: the fixed fields (reference string, id, type, name,
 * number, cores), then the additional attributes, then the list of indexing objects to index
 * (subclasses may leave the object out by returning none). The builder of an object is the one
 * registered in the settings for its class or an interface of it, else this one.
 */
public class DefaultIndexObjectBuilder<T extends Indexable> {
	private static final ReferenceFactory rf = new ReferenceFactory();

	public static DefaultIndexObjectBuilder getIndexObjectBuilder(Indexable indexable) {
		try {
			return (DefaultIndexObjectBuilder) ApplicationContextFactory.getDefaultApplicationContextServices().getService(
					DefaultIndexObjectBuilder.class, indexable, DefaultIndexObjectBuilder.class, null);
		} catch (UnableToCreateServiceException e) {
			return new DefaultIndexObjectBuilder<Indexable>();
		}
	}

	public List<WCIndexingObject> getIndexingObjects(T obj, WTCollection sharedMapCollection) throws WTException {
		WCIndexingObject io = new WCIndexingObject();
		io.setIndexable(obj);
		setFixedFields(obj, TypeIdentifierHelper.getType(obj), null, io);
		setAdditionalAttributes(obj, null, io, sharedMapCollection);
		return getAdditionalIndexingObjectList(obj, io);
	}

	protected void setFixedFields(T obj, TypeIdentifier ti, TypeInstance tiObj, WCIndexingObject io) throws WTException {
		io.setUfid(rf.getReferenceString(obj));
		io.setobjectOid(PersistenceHelper.getObjectIdentifier(obj).getId());
		io.setBusinessType(ti.getTypename());
		io.setName(property(obj, "getName"));
		io.setNumber(property(obj, "getNumber"));
		if (obj.getIndexerSet() != null) {
			io.setCollections(obj.getIndexerSet().getIndexers());
		}
	}

	/** Keeps the type instance the attributes were read from. */
	protected void setAdditionalAttributes(T obj, TypeInstance ti, WCIndexingObject io, WTCollection sharedMapCollection)
			throws WTException {
		if (ti != null) {
			io.setTypeInstance(ti);
		}
	}

	/** One indexing object per indexable. */
	protected List<WCIndexingObject> getAdditionalIndexingObjectList(T obj, WCIndexingObject io) throws WTException {
		List<WCIndexingObject> ioList = new ArrayList<WCIndexingObject>();
		ioList.add(io);
		return ioList;
	}

	private static String property(Object o, String getter) {
		try {
			Method m = o.getClass().getMethod(getter);
			Object v = m.invoke(o);
			return v == null ? null : v.toString();
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
