// Stand-in for the platform's serialization helper of a content holder's pending HTTP content operation.
package wt.change2;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class HttpContentOperationWrappers {
	public static Object readObject(ObjectInput input) throws IOException, ClassNotFoundException {
		return input.readObject();
	}

	public static void writeObject(ObjectOutput output, Object operation) throws IOException {
		output.writeObject(operation);
	}
}
