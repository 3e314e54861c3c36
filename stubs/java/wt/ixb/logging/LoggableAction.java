// Stand-in for the platform's loggable federation action: the kinds of locatable object an action is logged for.
package wt.ixb.logging;

public class LoggableAction {
	public enum LocatableObjectType {
		OBJECT_TO_DELETE
	}
}
