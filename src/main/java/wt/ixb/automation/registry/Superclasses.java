package wt.ixb.automation.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The names a registry entry lists beside its handler (resource bundles or superclasses of the
 * handler); kept in the order given.
 */
public class Superclasses
{
	private final List<String> names;

	public Superclasses(List names)
	{
		this.names = names == null ? Collections.<String> emptyList() : new ArrayList<String>(names);
	}

	public List<String> getNames()
	{
		return Collections.unmodifiableList(names);
	}
}
