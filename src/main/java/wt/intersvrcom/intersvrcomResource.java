package wt.intersvrcom;

/**
 * The message bundle of inter-site communication. Its texts are not part of this source; messages
 * naming it render as key and arguments.
 */
public final class intersvrcomResource extends java.util.ListResourceBundle {
	@Override
	protected Object[][] getContents() {
		return new Object[0][];
	}
}
