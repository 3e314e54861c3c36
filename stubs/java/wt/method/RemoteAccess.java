// Stand-in for the platform's marker of classes whose methods may be called remotely.
package wt.method;

public interface RemoteAccess {
}
