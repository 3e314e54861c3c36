/*
 * Navigation marker cache whose externalized form is empty, because both methods write and read
 * nothing.
 */
package wt.navigation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Implementation of <code>NavigationMarkerCache</code> that carries no serialized state.
 * 
 */
public class EmptyAssembliesEraserCache implements NavigationMarkerCache{
	public void writeExternal (ObjectOutput out)
		throws IOException
	{
	}

	public void readExternal (ObjectInput in)
		throws IOException, ClassNotFoundException
	{
	}

}
