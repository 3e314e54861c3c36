// Stand-in for the platform's interface of objects that carry a set of subscribed events (eventSet).
package wt.notify;

import wt.fc.Persistable;

public interface Notifiable extends Persistable {
	String EVENT_SET = "eventSet";
}
