package wt.method;

import java.util.WeakHashMap;

public final class MethodLocalContext
{

    /**
     * The thread local used to hold an instance of
     * {@link MethodLocalThreadScope} that stores any currently registered
     * MethodLocal instances and their values held for the current thread scope.
     */
    private static final ThreadLocal<MethodLocalThreadScope> threadLocal = new ThreadLocal<MethodLocalThreadScope>();

    /**
     * The thread local used to hold an instance of
     * {@link MethodLocalThreadScope} that stores any currently registered
     * MethodLocal instances and their values held for the current thread scope
     * and any descendant thread scopes that are spawned/derived therefrom.
     */
    private static final InheritableThreadLocal<MethodLocalThreadScope> inheritableThreadLocal = new InheritableThreadLocal<MethodLocalThreadScope>()
    {
        @Override
        protected final MethodLocalThreadScope childValue(
            MethodLocalThreadScope parentValue)
        {
            return parentValue != null ? new MethodLocalThreadScope(parentValue)
                    : null;
        }
    };

    /**
     * Implementation class that represents a managed thread scope under which
     * MethodLocal instances and values held therein will be registered and
     * unregistered.
     * 
     */
    static final class MethodLocalThreadScope implements MethodLocal.Scope
    {

        /**
         * The WeakHashMap that holds any registered MethodLocal instances and
         * their corresponding thread values held for this scope.
         * 
         * <p>
         * This WeakHashMap holds the MethodLocal instances it is storing as
         * weak references such that when the MethodLocal itself is no longer in
         * use and hence can be GC'd by the JVM, the weak reference for the
         * MethodLocal in this map will be automatically cleaned and the
         * associated thread value will be discarded along with it, without
         * having to unregister the MethodLocal itself either explicitly or
         * implicitly.
         */
        private WeakHashMap<MethodLocal, MethodLocal.ValueHolder> methodLocalDataMap;

        /**
         * Default constructor.
         */
        MethodLocalThreadScope()
        {
            /*
             * No initialization required at the present.
             */
        }

        /**
         * Alternate constructor which copies the parent's entries, replacing
         * each value with its child value.
         * 
         * @param parentScope
         *            The parent scope that forms the basis of this new
         *            thread-specific derived scope.
         */
        MethodLocalThreadScope(final MethodLocalThreadScope parentScope)
        {
            final WeakHashMap<MethodLocal, MethodLocal.ValueHolder> parentDataMap = parentScope.methodLocalDataMap;
            if (parentDataMap != null)
            {
                methodLocalDataMap = new WeakHashMap<MethodLocal, MethodLocal.ValueHolder>(
                        parentDataMap);
                methodLocalDataMap
                    .entrySet()
                    .forEach(
                        e ->
                        {
                            final MethodLocal methodLocal = e.getKey();
                            final MethodLocal.ValueHolder holder = e.getValue();
                            final Object childData = methodLocal
                                .childValue(holder.value);
                            e.setValue(new MethodLocal.ValueHolder<Object>(
                                    childData));
                        });
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see wt.method.MethodLocal.Scope#registerMethodLocal(wt.method.
         * MethodLocal, wt.method.MethodLocal.ValueHolder)
         */
        @Override
        public <T> void registerMethodLocal(MethodLocal<T> methodLocal,
            MethodLocal.ValueHolder<T> valueHolder)
        {
            if (methodLocalDataMap == null)
            {
                methodLocalDataMap = new WeakHashMap<MethodLocal, MethodLocal.ValueHolder>(
                        16, 0.4375f);
            }
            methodLocalDataMap.put(methodLocal, valueHolder);
        }

        /*
         * (non-Javadoc)
         * 
         * @see wt.method.MethodLocal.Scope#getMethodLocalValueHolder(wt.method.
         * MethodLocal)
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> MethodLocal.ValueHolder<T> getMethodLocalValueHolder(
            MethodLocal<T> methodLocal)
        {
            if (methodLocalDataMap == null)
            {
                return null;
            }
            else
            {
                return methodLocalDataMap.get(methodLocal);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * wt.method.MethodLocal.Scope#unregisterMethodLocal(wt.method.MethodLocal
         * )
         */
        @Override
        public void unregisterMethodLocal(MethodLocal<?> methodLocal)
        {
            if (methodLocalDataMap != null)
            {
                methodLocalDataMap.remove(methodLocal);
            }
        }

    }

    /**
     * Factory method that returns a new or re-used
     * {@link MethodLocalThreadScope} based upon the specified
     * {@link #inheritableThreadLocal} flag.
     * 
     * @param inheritableThreadLocal
     *            True iff the scope is to represent an inheritable thread
     *            scope; otherwise false.
     * 
     * @return The unique MethodLocalThreadScope instance for the current
     *         context.
     */
    static MethodLocal.Scope getContext(boolean inheritableThreadLocal)
    {
        final ThreadLocal<MethodLocalThreadScope> localScope = inheritableThreadLocal == true ? MethodLocalContext.inheritableThreadLocal
                : MethodLocalContext.threadLocal;
        MethodLocalThreadScope context = localScope
            .get();
        if (context == null)
        {
            context = new MethodLocalThreadScope();
            localScope.set(context);
        }
        return context;
    }

    public static void reset()
    {
        reset(threadLocal);
        reset(inheritableThreadLocal);
    }

    private static void reset(
        ThreadLocal<MethodLocalThreadScope> anInheritableThreadLocal)
    {
        MethodLocalThreadScope inheritableContext = anInheritableThreadLocal
            .get();
        if (inheritableContext != null)
        {
            anInheritableThreadLocal.set(null);
        }
    }
}
