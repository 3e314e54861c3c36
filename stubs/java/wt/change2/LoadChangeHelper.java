// Stand-in for the platform's change loader helper: the load's bean (one per loading thread), the target container of a line,
// and the stored objects with given numbers (the latest iteration of a versioned object).
package wt.change2;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import wt.doc.WTDocument;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.inf.container.WTContainer;
import wt.inf.container.WTContainerRef;
import wt.load.LoadServerHelper;
import wt.part.WTPart;
import wt.query.QuerySpec;
import wt.util.WTException;
import wt.vc.Iterated;

public class LoadChangeHelper {
	public static final ThreadLocal loadBean = ThreadLocal.withInitial(LoadChangeBean::new);

	public static final Class[] PERSISTABLE_TYPES = { WTPart.class, WTDocument.class };

	/** The container the line loads into (the "containerPath" field, else the load's target container). */
	public static WTContainer getContainer(Hashtable nameTable, Hashtable valueTable) throws WTException {
		WTContainerRef ref = LoadServerHelper.getTargetContainer(nameTable, valueTable, "containerPath");
		return ref == null ? null : ref.getReferencedContainer();
	}

	/** Number to stored object of the class, for the numbers given; of a versioned object its latest iteration. */
	public static Map findObjectsByNumber(Class persistableType, Hashtable rowTable, Hashtable rowObject, Set<String> numbers) throws WTException {
		Map found = new HashMap();
		if (numbers == null || numbers.isEmpty()) {
			return found;
		}
		Method getNumber;
		try {
			getNumber = persistableType.getMethod("getNumber");
		} catch (NoSuchMethodException e) {
			throw new WTException(e);
		}
		QueryResult qr = PersistenceHelper.manager.find(new QuerySpec(persistableType));
		while (qr.hasMoreElements()) {
			Object object = qr.nextElement();
			if (object instanceof Iterated && !((Iterated) object).isLatestIteration()) {
				continue;
			}
			try {
				Object number = getNumber.invoke(object);
				if (number != null && numbers.contains(number.toString())) {
					found.put(number.toString(), object);
				}
			} catch (ReflectiveOperationException e) {
				throw new WTException(e);
			}
		}
		return found;
	}

	/** Finds the objects the load's virtual links name, per persistable type, into the bean's item map. */
	public static void getPersistablesFromVirtualLinks(Hashtable rowTable, Hashtable rowObject, Vector errorVector) throws WTException {
		LoadChangeBean bean = (LoadChangeBean) loadBean.get();
		for (Class type : PERSISTABLE_TYPES) {
			Set<String> numbers = new java.util.HashSet<>();
			for (Object link : bean.getVirtualLinkMap().values()) {
				numbers.addAll(((VirtualLink) link).getPersistables(type));
			}
			Map objects = findObjectsByNumber(type, rowTable, rowObject, numbers);
			for (String number : numbers) {
				if (!objects.containsKey(number) && errorVector != null) {
					errorVector.add("No " + type.getName() + " with number " + number);
				}
			}
			bean.getItemMap().put(type, objects);
		}
	}
}
