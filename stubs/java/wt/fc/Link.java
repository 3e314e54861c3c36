// Stand-in for the platform's link interface: a persistable association between objects.
package wt.fc;

public interface Link extends Persistable {
}
