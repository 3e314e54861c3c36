package wt.ixb.conflictFramework.conflictResolution;

import java.util.Hashtable;

import wt.util.WTException;

/**
 * Creates the resolver named by a resolver id (a class name) once and hands out that instance.
 */
public class IXConflictResolverFactory {
	private static final Hashtable<String, Object> resolvers = new Hashtable<String, Object>();

	public static Object getConflictResolver(String resolverId) throws WTException {
		if (resolverId == null) {
			return null;
		}
		Object resolver = resolvers.get(resolverId);
		if (resolver == null) {
			try {
				resolver = Class.forName(resolverId).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new WTException(e);
			}
			resolvers.put(resolverId, resolver);
		}
		return resolver;
	}
}
