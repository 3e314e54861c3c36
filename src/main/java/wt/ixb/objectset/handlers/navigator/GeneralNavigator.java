/*
 * Builds an export object set by a breadth-first walk from one top-level object along the links
 * set in the registry, handing the objects to a PagedObjectVisitor one page at a time. initialize
 * must run first to load the search keys and links. setParametersAsString or setTopLevelObject
 * then picks the start object and resets the walk. The pending queue and the seen set carry the
 * walk across iteratePerPage calls, so each call goes on where the last one stopped.
 */
package wt.ixb.objectset.handlers.navigator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import wt.facade.ixb.IxbElement;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.filter.NavigationCriteria;
import wt.inf.container.WTContainerRef;
import wt.ixb.objectset.ObjectSetGenerator;
import wt.ixb.objectset.PagedObjectVisitor;
import wt.ixb.publicforhandlers.IxbHndHelper;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.config.ConfigSpec;

/**
 * Generates the set of a top-level object and of the objects reached from it. The registry element
 * gives the id, the applet class, the localized name, how a top-level object is searched
 * (parameters/topLevelObjectSearchInfo: searchClass, key attributes with their display names, a
 * description) and the links to follow (parameters/navigation/link: linkClass and role), applied
 * again to every object reached. The parameters string is the top-level object's id.
 */
public class GeneralNavigator implements ObjectSetGenerator {
	private String id;
	private String appletClassName;
	private String nameBundle;
	private String nameKey;
	private String searchClass;
	private String searchDescription;
	private final Vector<String> keyNames = new Vector<String>();
	private final Vector<String> keyDisplayNames = new Vector<String>();
	private final List<String[]> links = new ArrayList<String[]>();
	private Persistable topLevelObject;
	private WTContainerRef containerRef;
	private ConfigSpec configSpec;
	private NavigationCriteria navigationCriteria;
	/**
	 * Queue of objects still to visit; null means the walk has not begun or was reset, and the
	 * next iteratePerPage rebuilds it.
	 */
	private List<Persistable> pending;
	/**
	 * Every object ever queued, so an object reached through several links or a cycle is queued
	 * only once.
	 */
	private Set<Persistable> seen;

	public GeneralNavigator() {
	}

	@Override
	public void initialize(IxbElement handler) throws WTException {
		id = handler.getValue("id");
		appletClassName = handler.getValue("appletClassName");
		nameBundle = handler.getValue("localizedName/resourceBundle");
		nameKey = handler.getValue("localizedName/key");
		IxbElement search = handler.getElement("parameters/topLevelObjectSearchInfo");
		if (search != null) {
			searchClass = search.getValue("searchClass");
			searchDescription = search.getValue("description");
			// Each key adds one entry to both vectors, which keeps names and display names aligned
			// by index; a key without a display shows its attribute name.
			for (Enumeration e = search.getElements("key"); e.hasMoreElements();) {
				IxbElement key = (IxbElement) e.nextElement();
				keyNames.add(key.getValue("attribute"));
				String display = key.getValue("display");
				keyDisplayNames.add(display == null ? key.getValue("attribute") : display);
			}
		}
		IxbElement navigation = handler.getElement("parameters/navigation");
		if (navigation != null) {
			for (Enumeration e = navigation.getElements("link"); e.hasMoreElements();) {
				IxbElement link = (IxbElement) e.nextElement();
				// Index 0 holds the link class name and index 1 the role, the order in which
				// iteratePerPage reads them.
				links.add(new String[] { link.getValue("linkClass"), link.getValue("role") });
			}
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLocalizedName(Locale locale) {
		if (nameBundle == null || nameKey == null) {
			return id;
		}
		return WTMessage.getLocalizedMessage(nameBundle, nameKey, null, locale);
	}

	@Override
	public String getAppletClassName() {
		return appletClassName;
	}

	@Override
	public String getLocalizedDescription() throws WTException {
		return getLocalizedName(Locale.getDefault()) + ": "
				+ (topLevelObject == null ? "" : IxbHndHelper.getDisplayIdentityForIxb(topLevelObject));
	}

	@Override
	public String getParametersAsString() throws WTException {
		return topLevelObject == null ? null : IxbHndHelper.getObjectIdImage(topLevelObject);
	}

	@Override
	public void setParametersAsString(String parameters) throws WTException {
		setTopLevelObject(IxbHndHelper.getObjectOfObjId(parameters));
	}

	public void setTopLevelObject(Persistable object) {
		topLevelObject = object;
		// Dropping the queue makes the next iteratePerPage start over from the new object.
		pending = null;
	}

	@Override
	public void setContainerRef(WTContainerRef containerRef) {
		this.containerRef = containerRef;
	}

	@Override
	public void setConfigSpec(ConfigSpec configSpec) {
		this.configSpec = configSpec;
	}

	@Override
	public void setNavigationCriteria(NavigationCriteria navigationCriteria) {
		this.navigationCriteria = navigationCriteria;
	}

	/**
	 * Visits the top-level object and then, breadth first, the objects its links lead to, until
	 * the visitor's page is full. A later call goes on where the last one stopped.
	 */
	@Override
	public boolean iteratePerPage(PagedObjectVisitor visitor, int pageSize) throws WTException {
		if (pending == null) {
			pending = new ArrayList<Persistable>();
			seen = new HashSet<Persistable>();
			if (topLevelObject != null) {
				pending.add(topLevelObject);
				seen.add(topLevelObject);
			}
		}
		while (!pending.isEmpty()) {
			// The page test uses the pageSize argument and runs before an object is taken, so
			// returning false keeps the rest of the queue for the next call; a pageSize of zero or
			// less returns false at once while anything is queued.
			if (visitor.getResultSet().size() >= pageSize) {
				return false;
			}
			Persistable object = pending.remove(0);
			// The visit result is ignored, so an object the visitor rejects is still navigated and
			// the objects beyond it are still reached.
			visitor.visit(object);
			for (String[] link : links) {
				QueryResult others;
				try {
					// A link class name that cannot be loaded ends the walk with a WTException,
					// after the current object has already left the queue.
					others = PersistenceHelper.manager.navigate(object, link[1], Class.forName(link[0]), true);
				} catch (ClassNotFoundException e) {
					throw new WTException(e);
				}
				while (others.hasMoreElements()) {
					Persistable other = (Persistable) others.nextElement();
					if (seen.add(other)) {
						pending.add(other);
					}
				}
			}
		}
		return true;
	}

	/**
	 * The objects of the search class whose key attributes equal the given values, in key order;
	 * an empty or null value leaves its key out.
	 */
	public Enumeration findTopLevelObject(String[] searchInfo) throws WTException {
		Class cls;
		try {
			cls = Class.forName(searchClass);
		} catch (ClassNotFoundException e) {
			throw new WTException(e);
		}
		QuerySpec qs = new QuerySpec(cls);
		boolean first = true;
		// Values pair with keyNames by position, and values beyond the key count are ignored. With
		// keys number and name, {"", "A"} searches only on name = A, and all-blank input adds no
		// condition, so every object of the class is returned.
		for (int i = 0; searchInfo != null && i < searchInfo.length && i < keyNames.size(); i++) {
			if (searchInfo[i] == null || searchInfo[i].length() == 0) {
				continue;
			}
			// An AND goes only between conditions, which is why first tracks whether a condition
			// was already appended.
			if (!first) {
				qs.appendAnd();
			}
			qs.appendWhere(new SearchCondition(cls, keyNames.get(i), SearchCondition.EQUAL, searchInfo[i]), new int[] { 0 });
			first = false;
		}
		return PersistenceHelper.manager.find(qs);
	}

	public String getTopLevelObjectLocalizedImage(Persistable obj) throws WTException {
		return IxbHndHelper.getDisplayIdentityForIxb(obj);
	}

	public String getTopLevelObjectSearchInfo_LocalazedDescription(Locale locale) {
		// Without a description in the registry, the search class name is shown.
		return searchDescription == null ? searchClass : searchDescription;
	}

	public Vector getTopLevelObjectSearchInfo_KeyLocalazedNames(Locale locale) {
		// Returns a copy, so callers cannot change the navigator's own key lists.
		return new Vector<String>(keyDisplayNames);
	}

	public Vector getTopLevelObjectSearchInfo_KeyNames() {
		return new Vector<String>(keyNames);
	}
}
