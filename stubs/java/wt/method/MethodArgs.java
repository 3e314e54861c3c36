// Stand-in for the platform's marshalled method call. Read on the server, it opens the
// MethodContext of the call on the reading (RMI) thread.
package wt.method;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MethodArgs implements Externalizable {
	private static final long serialVersionUID = 1L;

	public String targetClass;
	public String targetMethod;
	public Class[] argTypes;
	public Object[] argObjects;
	public Object targetObject;
	public boolean bufferResult;
	public int redirects;
	public MethodContextId methodContextId;
	public String userName;
	public transient Object methodContext;
	public transient long marshalingStartNanos;

	public MethodArgs() {
	}

	MethodResult newResult() {
		return new MethodResult();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(targetClass);
		out.writeObject(targetMethod);
		out.writeObject(argTypes);
		out.writeObject(argObjects);
		out.writeObject(targetObject);
		out.writeBoolean(bufferResult);
		out.writeInt(redirects);
		out.writeObject(userName);
		out.writeObject(methodContextId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		marshalingStartNanos = System.nanoTime();
		targetClass = (String) in.readObject();
		targetMethod = (String) in.readObject();
		argTypes = (Class[]) in.readObject();
		argObjects = (Object[]) in.readObject();
		targetObject = in.readObject();
		bufferResult = in.readBoolean();
		redirects = in.readInt();
		userName = (String) in.readObject();
		methodContextId = (MethodContextId) in.readObject();
		methodContext = new MethodContext(this);
	}
}
