// Stand-in for the platform's notification service interface.
package wt.notify;

public interface NotificationManager {
}
