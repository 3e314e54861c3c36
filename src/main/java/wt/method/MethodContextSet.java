/*
 * Groups a fixed snapshot of method contexts under one numbered management bean, so they can be
 * inspected together and summarised by counts, user names, synopses, and average or longest
 * elapsed and CPU time. When the set bean starts, each contained context's bean is registered
 * under a name built from the set's own name, and each resulting name is remembered in a map.
 * Removing completed contexts and stopping the set both unregister through that map. The context
 * list and the name map are only touched while holding the set's lock, and removing the whole set
 * is handed back to the owning monitor by id.
 */
package wt.method;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.SelfAwareMBean;

final class MethodContextSet extends SelfAwareMBean implements
        MethodContextSetMBean
{
    /**
     * Divisor that turns the nanosecond totals reported by the context beans into seconds, e.g.
     * 2,500,000,000 ns becomes 2.5 s.
     */
    private static final double NANOSECONDS_PER_SECOND = 1e9;

    /**
     * Converts the checked compliance exception thrown by the constructor into an unchecked
     * IllegalArgumentException, so callers need no throws clause.
     */
    static MethodContextSet newMethodContextSet(
        MethodContextMonitor methodContextMonitor, long id,
        MethodContext[] methodContexts)
    {
        try
        {
            return new MethodContextSet(methodContextMonitor, id,
                    methodContexts);
        }
        catch (NotCompliantMBeanException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Copies the given array into a list that this set owns, so later writes to the caller's array
     * do not change the set. The name map is pre-sized for one entry per context with a 0.75 load
     * factor.
     */
    MethodContextSet(MethodContextMonitor methodContextMonitor, long id,
            MethodContext[] methodContexts) throws NotCompliantMBeanException
    {
        super(MethodContextSetMBean.class);
        this.methodContextMonitor = methodContextMonitor;
        this.id = id;
        final int count = methodContexts.length;
        this.methodContexts = new ArrayList<MethodContext>(count);
        for (int i = 0; i < count; i++)
        {
            this.methodContexts.add(methodContexts[i]);
        }
        contextToObjectNameMap = MBeanUtilities.newHashMap(count, 0.75f);
    }

    /**
     * Name part that identifies this set among its siblings, e.g. id 7 gives the key
     * "MethodContextSet" with the value "MethodContextSet-7"; the same name later becomes the
     * prefix of every contained context bean's name.
     */
    public String[][] getObjectNameSuffix()
    {
        return new String[][] { { "MethodContextSet",
                "MethodContextSet-" + id } };
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public Timestamp getCreationTime()
    {
        // Built from the millisecond time taken when this object was constructed, so the value
        // stays the same on every call.
        return new Timestamp(creationTimeMillis);
    }

    @Override
    public synchronized int getContextCount()
    {
        return methodContexts.size();
    }

    @Override
    public int getCompletedContextCount()
    {
        // Counts the contexts whose beans report completion at the moment of the scan; the figure
        // can change between calls while contexts are still running.
        int result = 0;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                if (methodContext.mbean.isCompleted())
                {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public int getErrorCount()
    {
        int result = 0;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                if (methodContext.mbean.isError())
                {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public String[] getUsersNames()
    {
        // The TreeSet removes duplicate names and returns them in natural string order; contexts
        // without a user name are skipped.
        final TreeSet<String> usersNames = new TreeSet<String>();
        synchronized (this)
        {
            methodContexts.forEach(methodContext ->
            {
                final String userName = methodContext.getUserName();
                if (userName != null)
                {
                    usersNames.add(userName);
                }
            });
        }
        return usersNames.toArray(new String[usersNames.size()]);
    }

    @Override
    public String[] getSynopses()
    {
        // As with the user names, duplicates collapse and the result comes back in sorted order.
        final TreeSet<String> synopses = new TreeSet<String>();
        synchronized (this)
        {
            methodContexts.forEach(methodContext ->
            {
                synopses.add(methodContext.mbean.getSynopsis());
            });
        }
        return synopses.toArray(new String[synopses.size()]);
    }

    @Override
    public double getAverageContextSeconds()
    {
        long totalNanos = 0;
        final int count;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                totalNanos += ((MethodContext.MBean) methodContext.mbean).getElapsedTotalNanos();
            }
            count = methodContexts.size();
        }
        // Sums each context's total elapsed nanoseconds and divides by the count, e.g. 1e9 and 3e9
        // ns over 2 contexts give 4e9 / 2 / 1e9 = 2.0 s; an empty set gives 0 / 0.0, which is NaN.
        return totalNanos / ((double) count) / NANOSECONDS_PER_SECOND;
    }

    @Override
    public double getLongestContextSeconds()
    {
        // Starts at zero, so an empty set reports 0.0 seconds.
        long longestNanos = 0;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                final long totalNanos = ((MethodContext.MBean) methodContext.mbean)
                        .getElapsedTotalNanos();
                if (totalNanos > longestNanos)
                {
                    longestNanos = totalNanos;
                }
            }
        }
        return longestNanos / NANOSECONDS_PER_SECOND;
    }

    @Override
    public double getAverageContextCpuSeconds()
    {
        long totalCpuNanos = 0;
        final int count;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                totalCpuNanos += ((MethodContext.MBean) methodContext.mbean)
                        .getElapsedTotalCpuNanos();
            }
            count = methodContexts.size();
        }
        // Same arithmetic as the elapsed-time average, but using CPU nanoseconds; on an empty set
        // the result is likewise NaN.
        return totalCpuNanos / ((double) count) / NANOSECONDS_PER_SECOND;
    }

    @Override
    public double getLongestContextCpuSeconds()
    {
        long longestCpuNanos = 0;
        synchronized (this)
        {
            for (final MethodContext methodContext : methodContexts)
            {
                final long totalCpuNanos = ((MethodContext.MBean) methodContext.mbean)
                        .getElapsedTotalCpuNanos();
                if (totalCpuNanos > longestCpuNanos)
                {
                    longestCpuNanos = totalCpuNanos;
                }
            }
        }
        return longestCpuNanos / NANOSECONDS_PER_SECOND;
    }

    @Override
    public String[] getContextIdsByContextTime()
    {
        // Each of these four methods supplies only the value to rank by; the shared helper
        // collects the values and sorts the ids from largest to smallest.
        return getContextIdsSortedByData(new MethodContextDataGetter<Long>()
        {
            @Override
            public Long get(MethodContext methodContext)
            {
                return ((MethodContext.MBean) methodContext.mbean).getElapsedTotalNanos();
            }
        });
    }

    @Override
    public String[] getContextIdsByJDBCTime()
    {
        return getContextIdsSortedByData(new MethodContextDataGetter<Long>()
        {
            @Override
            public Long get(MethodContext methodContext)
            {
                return ((MethodContext.MBean) methodContext.mbean).getJDBCElapsedNanos();
            }
        });
    }

    @Override
    public String[] getContextIdsByCpuTime()
    {
        return getContextIdsSortedByData(new MethodContextDataGetter<Long>()
        {
            @Override
            public Long get(MethodContext methodContext)
            {
                return ((MethodContext.MBean) methodContext.mbean).getElapsedTotalCpuNanos();
            }
        });
    }

    @Override
    public String[] getContextIdsByPercentageCpuTime()
    {
        return getContextIdsSortedByData(new MethodContextDataGetter<Double>()
        {
            @Override
            public Double get(MethodContext methodContext)
            {
                return methodContext.mbean.getPercentageOfTotalCpuTime();
            }
        });
    }

    /**
     * Reads every context's ranking value once, under the lock, and pairs it with its context. The
     * sort then runs after the lock is released, so comparisons use these fixed snapshots and
     * never query a context again while sorting.
     */
    private <T extends Comparable<? super T>> String[] getContextIdsSortedByData(
        MethodContextDataGetter<T> dataGetter)
    {
        final ArrayList<ComparableMethodContext<T>> comparingMethodContexts;
        synchronized (this)
        {
            comparingMethodContexts = new ArrayList<ComparableMethodContext<T>>(
                    methodContexts.size());
            methodContexts.forEach(methodContext ->
            {
                comparingMethodContexts.add(new ComparableMethodContext<T>(
                        methodContext, dataGetter.get(methodContext)));
            });
        }
        return sortAndReturnAsStrings(comparingMethodContexts);
    }

    private interface MethodContextDataGetter<T>
    {
        public T get(final MethodContext methodContext);
    }

    /**
     * Pairs a context with one captured value so that a list of contexts can be sorted by that
     * value.
     */
    private static class ComparableMethodContext<T extends Comparable<? super T>>
            implements Comparable<ComparableMethodContext<T>>
    {
        // Descending order of the compared data
        @Override
        public int compareTo(ComparableMethodContext<T> comparable)
        {
            // The operands are reversed on purpose, so larger values sort first: values 9 and 5
            // come out in the order 9, 5.
            return comparable.comparable.compareTo(this.comparable);
        }

        @Override
        public String toString()
        {
            // Gives the context bean's id, which is what sortAndReturnAsStrings puts into the
            // returned array.
            return methodContext.mbean.getId();
        }

        ComparableMethodContext(MethodContext methodContext, T comparable)
        {
            this.methodContext = methodContext;
            this.comparable = comparable;
        }

        private final MethodContext methodContext;
        private final T comparable;
    }

    private static <T extends Comparable<? super T>> String[] sortAndReturnAsStrings(
        List<T> list)
    {
        // Collections.sort is stable, so contexts with equal values keep the order they had in the
        // set.
        Collections.sort(list);
        final int size = list.size();
        final String[] result = new String[size];
        for (int i = 0; i < size; i++)
        {
            result[i] = list.get(i).toString();
        }
        return result;
    }

    @Override
    public synchronized void removeCompletedContexts()
    {
        // Removal goes through the iterator so the list can shrink during the walk; each removed
        // context's bean name is taken out of the map and unregistered before the context leaves
        // the list.
        final Iterator<MethodContext> iter = methodContexts.iterator();
        while (iter.hasNext())
        {
            final MethodContext methodContext = iter.next();
            if (methodContext.mbean.isCompleted())
            {
                MBeanRegistry.unregisterMBean(
                        contextToObjectNameMap.remove(methodContext));
                iter.remove();
            }
        }
    }

    @Override
    public void remove()
    {
        // The set does not unregister itself here; it asks the monitor that captured it to release
        // the set with this id.
        methodContextMonitor.releaseCapturedContextSet(getId());
    }

    @Override
    protected synchronized void onStart()
    {
        // The base start runs first so that getObjectName() already returns this set's name, which
        // is used as the prefix for each context bean's name.
        super.onStart();
        methodContexts.forEach(methodContext ->
        {
            // Each context's bean is named by adding a pair like
            // "MethodContext"/"MethodContext-42" to this set's name, and the name returned by
            // registration is stored so that onStop and removeCompletedContexts can unregister
            // exactly that bean.
            final ObjectName result = contextToObjectNameMap.put(methodContext, 
                    MBeanRegistry.registerMBean(methodContext.mbean,
                            MBeanRegistry.getPostfixedObjectNameString(
                                    getObjectName(),
                                    new String[][] {
                                    { "MethodContext",
                                            "MethodContext-" + methodContext.getId() } })));
        });
    }

    @Override
    protected synchronized void onStop()
    {
        // Unregisters every contained context bean before the base stop runs, and empties the map
        // so a later start can register them again from scratch.
        contextToObjectNameMap.values().forEach(objectName -> 
        {
            MBeanRegistry.unregisterMBean(objectName);
        });
        contextToObjectNameMap.clear();
        super.onStop();
    }

    /**
     * Set once, when the object is created, and reported by getCreationTime.
     */
    private final long creationTimeMillis = System.currentTimeMillis();
    private final MethodContextMonitor methodContextMonitor;
    private final long id;
    /**
     * A fixed snapshot taken from the constructor's array; it only shrinks, through
     * removeCompletedContexts.
     */
    private final Collection<MethodContext> methodContexts;
    /**
     * One entry per registered context bean, filled by onStart and emptied by onStop or by
     * removing completed contexts.
     */
    private final Map<MethodContext, ObjectName> contextToObjectNameMap;
}
