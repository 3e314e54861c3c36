/*
 * Creates the actor registered for an action, handler tag and direction using its no-argument
 * constructor, and accepts only ActorTemplateForVersioned instances.
 */
package wt.ixb.actor;

import wt.ixb.util.ActorHelper;
import wt.util.WTException;

/** Makes the actor registered for an action and a handler tag. */
public class ActorFactory {

	public static ActorTemplateForVersioned createVersionedActor(String action, String handlerTag, boolean isForExport) throws WTException {
		String className = ActorHelper.getActorClassName(action, handlerTag, isForExport);
		try {
			Object actor = Class.forName(className).getDeclaredConstructor().newInstance();
			if (!(actor instanceof ActorTemplateForVersioned)) {
				throw new WTException("Actor " + className + " of action " + action + " is not an actor for versioned objects");
			}
			return (ActorTemplateForVersioned) actor;
		} catch (ReflectiveOperationException e) {
			// A missing class or constructor, or a constructor that throws, reaches callers
			// wrapped in a WTException.
			throw new WTException(e);
		}
	}
}
