// Stand-in for the maker's integration engine collection: the groups a request carries.
package com.infoengine.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.infoengine.object.factory.Group;

public class IeCollection implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Group> groups = new ArrayList<>();

	public void addGroup(Group g) {
		groups.add(g);
	}

	public Group getGroup(String name) {
		for (Group g : groups) {
			if (g.getName().equals(name)) {
				return g;
			}
		}
		return null;
	}

	public List<Group> getGroups() {
		return new ArrayList<>(groups);
	}
}
