package wt.fedInfra.collaboration;

import wt.fc.PersistenceHelper;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * A collaboration source (a repository this system exchanges data with), identified by its
 * universal unique ID and carrying a name and an optional domain.
 */
public class CollaborationSourceInfo extends WTObject {

	static final long serialVersionUID = 1L;

	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String DOMAIN = "domain";

	private String guid;
	private String name;
	private String domain;
	private String location;
	private String description;

	public static CollaborationSourceInfo newCollaborationSourceInfo(String guid, String name, String domain, String location,
			String description) throws WTException {
		CollaborationSourceInfo csi = new CollaborationSourceInfo();
		csi.guid = guid;
		csi.name = name;
		csi.domain = domain;
		csi.location = location;
		csi.description = description;
		return csi;
	}

	/**
	 * Renames the stored source; a non-null description replaces the old one.
	 */
	public CollaborationSourceInfo editCollaborationSourceInfo(CollaborationSourceInfo csi, String name, String description) throws WTException {
		csi.name = name;
		if (description != null) {
			csi.description = description;
		}
		return (CollaborationSourceInfo) PersistenceHelper.manager.modify(csi);
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getIdentity() {
		return name + " (" + guid + ")";
	}
}
