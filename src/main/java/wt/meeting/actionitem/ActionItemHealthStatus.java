package wt.meeting.actionitem;

/**
 * The ActionItemHealthStatus enumeration of an action item; its values come from the bundle named by
 * _ActionItemHealthStatus.CLASS_RESOURCE.
 **/
public class ActionItemHealthStatus extends _ActionItemHealthStatus {
    static final long serialVersionUID = 1L;
}
