package wt.filter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.fc.Persistable;
import wt.fc.collections.WTCollection;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;

/**
 * What a criteria is asked for: the seeds, the application, the container and the applicable type,
 * with a map of further named values.
 */
public class NavCriteriaContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private WTCollection seeds;
	private String applicationName;
	private WTContainerRef containerRef;
	private Class applicableType;
	private final Map<String, Object> map = new HashMap<String, Object>();

	public WTCollection getSeeds() {
		return seeds;
	}

	public void setSeeds(WTCollection seeds) {
		this.seeds = seeds;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public WTContainerRef getContainerRef() {
		return containerRef;
	}

	public void setContainerRef(WTContainerRef containerRef) {
		this.containerRef = containerRef;
	}

	public Class getApplicableType() {
		return applicableType;
	}

	public void setApplicableType(Class applicableType) {
		this.applicableType = applicableType;
	}

	/** The applicable type, or the most general type a criteria applies to when none is known. */
	public Class getApplicableTypeOrDefault() {
		return applicableType == null ? Persistable.class : applicableType;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * Fills what the seeds tell when it is not set yet: the applicable type is the class of the
	 * first seed and the container is that of the first contained seed.
	 */
	public void calculateDerivedParameters() {
		if (seeds == null || seeds.isEmpty()) {
			return;
		}
		for (Iterator it = seeds.persistableIterator(); it.hasNext();) {
			Persistable seed = (Persistable) it.next();
			if (applicableType == null) {
				applicableType = seed.getClass();
			}
			if (containerRef == null && seed instanceof WTContained) {
				containerRef = ((WTContained) seed).getContainerReference();
			}
		}
	}
}
