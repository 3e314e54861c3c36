package wt.facade.contentcontrol;

/**
 * The content control state of an object, an enumerated type whose values come from
 * ContentControlStateRB.
 */
public class ContentControlState extends _ContentControlState {

	static final long serialVersionUID = 1;
}
