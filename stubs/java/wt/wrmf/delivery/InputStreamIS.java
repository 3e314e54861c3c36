// Stand-in for the platform's stream payload: an open input stream, streamed after the item.
package wt.wrmf.delivery;

import java.io.InputStream;

public class InputStreamIS extends StreamedIS {
	private static final long serialVersionUID = 1L;

	private final transient InputStream in;

	public InputStreamIS(InputStream in) {
		super(null);
		this.in = in;
	}

	@Override
	public InputStream getInputStream() {
		return in;
	}
}
