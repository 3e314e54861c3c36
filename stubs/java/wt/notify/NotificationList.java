// Stand-in for the platform's notification list: the subscriptions that apply to one selector.
package wt.notify;

import wt.fc.WTObject;

public class NotificationList extends WTObject {
	private static final long serialVersionUID = 1L;
}
