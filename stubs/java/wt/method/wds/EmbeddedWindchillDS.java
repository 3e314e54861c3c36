// Stand-in for the platform's embedded directory server (wt.method.embedWindchillDS): no
// directory server ships with this build, so asking for one fails the start.
package wt.method.wds;

public class EmbeddedWindchillDS {
	public EmbeddedWindchillDS() {
		throw new UnsupportedOperationException("No embedded directory server in this build; set wt.method.embedWindchillDS=false");
	}

	public void shutdown() {
	}
}
