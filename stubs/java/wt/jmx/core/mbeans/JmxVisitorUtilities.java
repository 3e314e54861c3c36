// Stand-in for the platform's JMX visitors: operations run against an MBean server connection
// (get/set attributes, invoke), and the collection of named results of tasks run in a pool.
package wt.jmx.core.mbeans;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class JmxVisitorUtilities {

	public interface JmxConnectionVisitor<T> {
		T visit(MBeanServerConnection connection) throws Exception;
	}

	public static final class NamedResult<T> {
		private final String name;
		private final Object result;

		public NamedResult(String name, T result) {
			this.name = name;
			this.result = result;
		}

		public NamedResult(String name, Throwable failure) {
			this.name = name;
			this.result = failure;
		}

		public String getName() {
			return name;
		}

		public Object getResult() {
			return result;
		}
	}

	public interface NamedResultCallable<T> extends Callable<NamedResult<T>> {
	}

	public static final class GetAttributesVisitor implements JmxConnectionVisitor<AttributeList> {
		private final ObjectName name;
		private final String[] attributes;

		public GetAttributesVisitor(ObjectName name, String[] attributes) {
			this.name = name;
			this.attributes = attributes;
		}

		public AttributeList visit(MBeanServerConnection c) throws Exception {
			return c.getAttributes(name, attributes);
		}
	}

	public static final class SetAttributesVisitor implements JmxConnectionVisitor<AttributeList> {
		private final ObjectName name;
		private final AttributeList attributes;

		public SetAttributesVisitor(ObjectName name, AttributeList attributes) {
			this.name = name;
			this.attributes = attributes;
		}

		public AttributeList visit(MBeanServerConnection c) throws Exception {
			return c.setAttributes(name, attributes);
		}
	}

	public static class InvokeVisitor implements JmxConnectionVisitor<Object> {
		private final ObjectName name;
		private final String operation;
		private final Object[] params;
		private final String[] signature;

		public InvokeVisitor(ObjectName name, String operation, Object[] params, String[] signature) {
			this.name = name;
			this.operation = operation;
			this.params = params;
			this.signature = signature;
		}

		public Object visit(MBeanServerConnection c) throws Exception {
			return c.invoke(name, operation, params, signature);
		}
	}

	/** An invocation of an information operation (one that changes nothing). */
	public static final class InvokeInfoOpVisitor extends InvokeVisitor {
		public InvokeInfoOpVisitor(ObjectName name, String operation, Object[] params, String[] signature) {
			super(name, operation, params, signature);
		}
	}

	/** Runs the tasks in the pool and maps each task's name to its result (or failure). */
	public static <T> Map<String, Object> getTaskResults(Collection<? extends Callable<NamedResult<T>>> tasks, ExecutorService pool)
			throws InterruptedException {
		Map<String, Object> results = new LinkedHashMap<String, Object>();
		List<Future<NamedResult<T>>> futures = pool.invokeAll(tasks);
		for (Future<NamedResult<T>> f : futures) {
			try {
				NamedResult<T> r = f.get();
				results.put(r.getName(), r.getResult());
			} catch (java.util.concurrent.ExecutionException e) {
				results.put(String.valueOf(f), e.getCause());
			}
		}
		return results;
	}
}
