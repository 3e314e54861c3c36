// Stand-in for the maker's integration engine request: the task name or webject, the context
// groups (SERVER, FORM, COOKIE, ...), the virtual database of collections and the streams.
package com.infoengine.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.infoengine.object.factory.Group;
import com.infoengine.object.factory.Webject;

public class IeRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Webject webject;
	private final Map<String, Group> contextGroups = new LinkedHashMap<>();
	private final List<IeCollection> collections = new ArrayList<>();
	private transient IeMultipartInputStream inputStream;
	private transient IeMultipartOutputStream outputStream;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Webject getWebject() {
		return webject;
	}

	public void setWebject(Webject webject) {
		this.webject = webject;
	}

	public Group getContextGroup(String groupName) {
		return contextGroups.get(groupName);
	}

	public void setContextGroup(Group group) {
		contextGroups.put(group.getName(), group);
	}

	public void addCollection(IeCollection collection) {
		if (collection != null) {
			collections.add(collection);
		}
	}

	public List<IeCollection> getCollections() {
		return new ArrayList<>(collections);
	}

	/** The first collection (the virtual database), or null. */
	public IeCollection getVdb() {
		return collections.isEmpty() ? null : collections.get(0);
	}

	public IeMultipartInputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(IeMultipartInputStream in) {
		inputStream = in;
	}

	public IeMultipartOutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(IeMultipartOutputStream out) {
		outputStream = out;
	}
}
