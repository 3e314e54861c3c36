package wt.meeting.actionitem;

/**
 * The ActionItemStatus enumeration of an action item; its values come from the bundle named by
 * _ActionItemStatus.CLASS_RESOURCE.
 **/
public class ActionItemStatus extends _ActionItemStatus {
    static final long serialVersionUID = 1L;
}
