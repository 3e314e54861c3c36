package wt.notify;

import java.io.Serializable;

import wt.admin.Selector;

/**
 * The key of a notification list in the NotificationListCache: a copy of the selector's fields, so
 * two selectors with the same domain, type, state and event key find the same list.
 */
public class NotificationListCacheKey implements Serializable {
	static final long serialVersionUID = 1;

	private final Selector selector;

	public NotificationListCacheKey(Selector selector) {
		this.selector = Selector.newSelector(selector);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NotificationListCacheKey && selector.equals(((NotificationListCacheKey) o).selector);
	}

	@Override
	public int hashCode() {
		return selector.hashCode();
	}

	@Override
	public String toString() {
		return "NotificationListCacheKey" + selector;
	}
}
