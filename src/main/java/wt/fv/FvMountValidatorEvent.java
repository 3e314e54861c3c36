package wt.fv;

import wt.events.KeyedEvent;

/**
 * An event of the mount validator, such as FV_MOUNT_VALIDATOR_STARTED when it is ready.
 */
public class FvMountValidatorEvent extends KeyedEvent {
	static final long serialVersionUID = 1L;

	public static final String FV_MOUNT_VALIDATOR_STARTED = "FV_MOUNT_VALIDATOR_STARTED";

	public FvMountValidatorEvent(String eventType) throws wt.util.WTException {
		super(FvMountValidator.getFvMountValidatorInstance(), eventType, null);
	}

	public static String generateEventKey(String eventType) {
		return KeyedEvent.generateEventKey(FvMountValidatorEvent.class, eventType);
	}
}
