package wt.method;

import java.lang.reflect.Method;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.perfutil.RmiPerfData;

/**
 * Receiver of RMI performance data that logs each call's data as an attribute list.<br>
 * The data is logged only when the target logger's {@link org.apache.log4j.Category#getEffectiveLevel() effective log level}
 * permits it: {@link org.apache.log4j.Level#INFO INFO} for data with a method, {@link org.apache.log4j.Level#TRACE TRACE}
 * otherwise. The logged data includes the Java thread id, the client host and CPU, user and elapsed times.
 * If the log level is {@link org.apache.log4j.Level#DEBUG DEBUG} or lower, the target object and method
 * arguments are logged as well.
 */
final class RmiPerfDataReceiver implements RmiPerfData.Receiver {

    private static final String LOGGER_NAME = "wt.rmi.perf";

    // Falls back to a plain log4j logger if LogR cannot provide one.
    private static final Logger logger;

    static {
        // A VirtualMachineError is rethrown. Any other failure falls back to a plain log4j logger
        // with the same name.
        Logger resolvedLogger;
        try {
            resolvedLogger = LogR.getLogger(LOGGER_NAME);
        } catch (final VirtualMachineError vme) {
            throw vme;
        } catch (final Throwable thr) {
            resolvedLogger = Logger.getLogger(LOGGER_NAME);
        }
        logger = resolvedLogger;
    }

    static final RmiPerfDataReceiver instance;

    static {
        instance = new RmiPerfDataReceiver();
    }

    private RmiPerfDataReceiver() { }

    @Override
	public boolean wantsData() {
        // Only INFO is checked here; data without a method also needs TRACE, which visitData
        // checks.
        return logger.isInfoEnabled();
    }

    @Override
	public void visitData(final RmiPerfData.Data data) {
        // pick the right level first ...
        final Method method = data.method;
        final boolean hasMethod = method != null;
        final Level level = hasMethod ? Level.INFO : Level.TRACE;
        final Level loggerLevel = logger.getEffectiveLevel();
        // For example, with the logger at INFO, data with a method is logged, while data without
        // one is dropped.
        if (!level.isGreaterOrEqual(loggerLevel)) {
            return;
        }
        // The 11 attributes are ThreadId, ClientHost, TargetClass, TargetMethod, TargetObject,
        // Args, BlockedMillis, WaitedMillis and the three elapsed times.
        final AttributeList list = new AttributeList(11); // max number of attributes below
        list.add(new Attribute("ThreadId", Long.valueOf(Thread.currentThread().getId())));
        list.add(new Attribute("ClientHost", getClientHost()));

        if (hasMethod) {
            final Object targetObject = data.targetObject;
            // Without a target object, the method's declaring class is logged instead.
            final Class<?> targetClass = targetObject != null ? targetObject.getClass() : method.getDeclaringClass();
            list.add(new Attribute("TargetClass", targetClass.getName()));
            final String meth = method.toString();
             // reduce the method description to the method name and parameter list
             // e.g. public final void java.lang.Object.wait(long) ==> wait(long)
            final String shortMeth = meth.substring(meth.lastIndexOf('.', meth.indexOf('(')) + 1, meth.lastIndexOf(')') + 1);
            list.add(new Attribute("TargetMethod", shortMeth));

            // only log the heavy data for debug level or finer
            if (Level.DEBUG.isGreaterOrEqual(loggerLevel)) {
                list.add(new Attribute("TargetObject", targetObject));
                list.add(new Attribute("Args", data.args));
            }
        }
        final long blockedMillis = data.blockedMillis;
        // Zero blocked or waited times are omitted, so the list may hold fewer than 11 entries.
        if (blockedMillis > 0L) {
            list.add(new Attribute("BlockedMillis", Long.valueOf(blockedMillis)));
        }
        final long waitedMillis = data.waitedMillis;
        if (waitedMillis > 0L) {
            list.add(new Attribute("WaitedMillis", Long.valueOf(waitedMillis)));
        }
        list.add(new Attribute("ElapsedCpuNanos", Long.valueOf(data.elapsedCpuNanos)));
        list.add(new Attribute("ElapsedUserNanos", Long.valueOf(data.elapsedUserNanos)));
        list.add(new Attribute("ElapsedNanos", Long.valueOf(data.elapsedNanos)));
        logger.log(level, list);
    }

    private static String getClientHost() {
        try {
            // Outside an RMI call this throws ServerNotActiveException, so ClientHost is logged as
            // null.
            return UnicastRemoteObject.getClientHost();
        } catch (final ServerNotActiveException e) {
            return null;
        }
    }
}
