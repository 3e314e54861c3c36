// Stand-in for the platform's SyncedWithCADStatus enumeration: a value is identified by its key.
package wt.part;

public final class SyncedWithCADStatus extends PartEnumeration {
	private static final long serialVersionUID = 1L;
	public static final SyncedWithCADStatus YES = new SyncedWithCADStatus("YES");

	private SyncedWithCADStatus(String key) {
		super(key);
	}
}
