// Stand-in for the platform's JMX helpers.
package wt.jmx.core;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.openmbean.OpenType;

import wt.util.ThrowableUtils;
import wt.util.WTProperties;

public class MBeanUtilities {
	public static final ThreadMXBean THREAD_MBEAN = ManagementFactory.getThreadMXBean();
	public static final long VM_START_TIME = ManagementFactory.getRuntimeMXBean().getStartTime();
	private static final AtomicLong sequence = new AtomicLong();

	public static <K, V> java.util.HashMap<K, V> newHashMap(int expectedSize, float loadFactor) {
		return new java.util.HashMap<>((int) Math.ceil(expectedSize / loadFactor) + 1, loadFactor);
	}

	public static <E> java.util.HashSet<E> newHashSet(int expectedSize, float loadFactor) {
		return new java.util.HashSet<>((int) Math.ceil(expectedSize / loadFactor) + 1, loadFactor);
	}

	public static javax.management.openmbean.TabularDataSupport newTabularDataSupport(javax.management.openmbean.TabularType type,
			int expectedSize, float loadFactor) {
		return new javax.management.openmbean.TabularDataSupport(type, (int) Math.ceil(expectedSize / loadFactor) + 1, loadFactor);
	}

	/** The string trimmed; the default when it is null or blank. */
	public static String cleanupString(String s, String defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		s = s.trim();
		return s.isEmpty() ? defaultValue : s;
	}

	public static Properties getProperties() {
		try {
			return WTProperties.getLocalProperties();
		} catch (Exception e) {
			return System.getProperties();
		}
	}

	/** Midnight at the start of tomorrow in the time zone, in epoch milliseconds. */
	public static long getMidnightTomorrowMorning(java.util.TimeZone timeZone) {
		java.util.Calendar c = java.util.Calendar.getInstance(timeZone != null ? timeZone : java.util.TimeZone.getDefault());
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		c.add(java.util.Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** The time as "yyyy-MM-dd HH:mm:ss.SSS zzz" in the default time zone. */
	public static String renderAsTimestampPlusTimeZone(java.util.Date date) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz").format(date);
	}

	public static long getNotificationSequenceNumber() {
		return sequence.incrementAndGet();
	}

	public static String formatMessage(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}

	/**
	 * The exception that the reflective or JMX wrappers around t hold (the invocation target, the
	 * MBean's exception); an exception of the application is given as it is, with its own causes.
	 */
	public static Throwable getRootCause(Throwable t) {
		Throwable c = t;
		while (true) {
			Throwable next = null;
			if (c instanceof java.lang.reflect.InvocationTargetException) {
				next = ((java.lang.reflect.InvocationTargetException) c).getTargetException();
			} else if (c instanceof java.lang.reflect.UndeclaredThrowableException) {
				next = ((java.lang.reflect.UndeclaredThrowableException) c).getUndeclaredThrowable();
			} else if (c instanceof javax.management.MBeanException || c instanceof javax.management.RuntimeMBeanException
					|| c instanceof javax.management.RuntimeErrorException || c instanceof javax.management.ReflectionException
					|| c instanceof javax.management.RuntimeOperationsException) {
				next = c.getCause();
			}
			if (next == null || next == c) {
				return c;
			}
			c = next;
		}
	}

	public static String getFullStackTraceAsString() {
		StringBuilder sb = new StringBuilder("Full thread dump");
		for (ThreadInfo ti : THREAD_MBEAN.dumpAllThreads(false, false)) {
			sb.append(System.lineSeparator()).append(ti);
		}
		return sb.toString();
	}

	/** Gives the named attributes their open type (as the descriptor field "openType"). */
	public static MBeanInfo fixOpenMBeanAttrInfo(MBeanInfo info, Map descriptorToOpenTypeMap) {
		MBeanAttributeInfo[] attrs = info.getAttributes();
		MBeanAttributeInfo[] fixed = new MBeanAttributeInfo[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			MBeanAttributeInfo a = attrs[i];
			OpenType<?> type = (OpenType<?>) descriptorToOpenTypeMap.get(a.getName());
			if (type == null) {
				fixed[i] = a;
			} else {
				Descriptor d = new DescriptorSupport(new String[] { "openType" }, new Object[] { type });
				fixed[i] = new MBeanAttributeInfo(a.getName(), type.getClassName(), a.getDescription(), a.isReadable(),
						a.isWritable(), a.isIs(), d);
			}
		}
		return new MBeanInfo(info.getClassName(), info.getDescription(), fixed, info.getConstructors(), info.getOperations(),
				info.getNotifications(), info.getDescriptor());
	}
}
