package wt.ixb.clientAccess;

import java.io.Serializable;
import java.util.Vector;

/**
 * An export or import actor as listed in the actor registry: name, localized name, class, the
 * handler tags and handler classes it serves, and whether it is shown to users.
 */
public class ActorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String actorName;

	private final String displayName;

	private final String actorClassName;

	private final Vector handlerTag;

	private final Vector handlerClass;

	private final boolean exportAction;

	private final boolean displayable;

	public ActorInfo(String actorName, String displayName, String actorClassName, Vector handlerTag, Vector handlerClass,
			boolean exportAction, boolean displayable) {
		this.actorName = actorName;
		this.displayName = displayName;
		this.actorClassName = actorClassName;
		this.handlerTag = handlerTag;
		this.handlerClass = handlerClass;
		this.exportAction = exportAction;
		this.displayable = displayable;
	}

	public String getActorName() {
		return actorName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getActorClassName() {
		return actorClassName;
	}

	public Vector getHandlerTag() {
		return handlerTag;
	}

	public Vector getHandlerClass() {
		return handlerClass;
	}

	public boolean isExportAction() {
		return exportAction;
	}

	public boolean isDisplayable() {
		return displayable;
	}

	@Override
	public String toString() {
		return actorName + (exportAction ? " (export)" : " (import)");
	}
}
