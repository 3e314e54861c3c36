package wt.meeting.actionitem;

/**
 * The ActionItemPriority enumeration of an action item; its values come from the bundle named by
 * _ActionItemPriority.CLASS_RESOURCE.
 **/
public class ActionItemPriority extends _ActionItemPriority {
    static final long serialVersionUID = 1L;
}
