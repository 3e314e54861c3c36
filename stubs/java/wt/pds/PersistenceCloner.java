// Stand-in for the platform's persistence cloner: a deep copy of an object through its stream form.
package wt.pds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import wt.fc.Persistable;
import wt.util.WTException;

public class PersistenceCloner {
	private final Persistable source;

	public PersistenceCloner(Persistable source) {
		this.source = source;
	}

	public Persistable getClone() throws WTException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(source);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return (Persistable) in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new WTException(e);
		}
	}
}
