// Stand-in for the platform's method-scoped variable: like a ThreadLocal whose values live in the
// MethodLocalContext scope of the current thread (inheritable ones are copied to child threads
// through childValue) and are dropped when the method context ends.
package wt.method;

public class MethodLocal<T> {
	interface Scope {
		<T> void registerMethodLocal(MethodLocal<T> methodLocal, ValueHolder<T> valueHolder);

		<T> ValueHolder<T> getMethodLocalValueHolder(MethodLocal<T> methodLocal);

		void unregisterMethodLocal(MethodLocal<?> methodLocal);
	}

	static final class ValueHolder<T> {
		T value;

		ValueHolder(T value) {
			this.value = value;
		}
	}

	private final boolean inheritable;

	public MethodLocal() {
		this(false);
	}

	public MethodLocal(boolean inheritable) {
		this.inheritable = inheritable;
	}

	protected T initialValue() {
		return null;
	}

	protected T childValue(T parentValue) {
		return parentValue;
	}

	public T get() {
		Scope scope = MethodLocalContext.getContext(inheritable);
		ValueHolder<T> holder = scope.getMethodLocalValueHolder(this);
		if (holder == null) {
			holder = new ValueHolder<>(initialValue());
			scope.registerMethodLocal(this, holder);
		}
		return holder.value;
	}

	public void set(T value) {
		Scope scope = MethodLocalContext.getContext(inheritable);
		ValueHolder<T> holder = scope.getMethodLocalValueHolder(this);
		if (holder == null) {
			scope.registerMethodLocal(this, new ValueHolder<>(value));
		} else {
			holder.value = value;
		}
	}

	public void remove() {
		MethodLocalContext.getContext(inheritable).unregisterMethodLocal(this);
	}
}
