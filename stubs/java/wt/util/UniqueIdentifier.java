// Stand-in for the platform's unique identifier: the host, the start time of this JVM and a number
// counted up in it, written as "host;start;number".
package wt.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicLong;

public class UniqueIdentifier implements Externalizable {
	private static final long serialVersionUID = 1L;
	private static final AtomicLong counter = new AtomicLong();
	private static final long START = ManagementFactory.getRuntimeMXBean().getStartTime();
	private static String localHost;

	private String host;
	private long startTime;
	private long idNumber;

	public UniqueIdentifier() {
	}

	public UniqueIdentifier(String string) {
		parseFields(string);
	}

	/** Gives this identifier the identity of this JVM and the next number. */
	protected void initializeBaseIdentity() {
		host = localHost();
		startTime = START;
		idNumber = counter.incrementAndGet();
	}

	private static synchronized String localHost() {
		if (localHost == null) {
			try {
				localHost = InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				localHost = "localhost";
			}
		}
		return localHost;
	}

	public long getIdNumber() {
		return idNumber;
	}

	public void appendTo(StringBuilder b) {
		b.append(host).append(';').append(Long.toString(startTime, 36)).append(';').append(idNumber);
	}

	protected void parseFields(String fields) {
		parseFields(new Scanner(fields).useDelimiter(";"));
	}

	protected void parseFields(Scanner scanner) {
		host = scanner.next();
		startTime = Long.parseLong(scanner.next(), 36);
		idNumber = Long.parseLong(scanner.next());
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(host);
		out.writeLong(startTime);
		out.writeLong(idNumber);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		host = (String) in.readObject();
		startTime = in.readLong();
		idNumber = in.readLong();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UniqueIdentifier) || o.getClass() != getClass()) {
			return false;
		}
		UniqueIdentifier u = (UniqueIdentifier) o;
		return idNumber == u.idNumber && startTime == u.startTime && java.util.Objects.equals(host, u.host);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(idNumber) ^ Long.hashCode(startTime);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		appendTo(b);
		return b.toString();
	}
}
