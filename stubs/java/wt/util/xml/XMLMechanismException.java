// Stand-in for the platform's XML mechanism exception.
package wt.util.xml;

public class XMLMechanismException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLMechanismException(Throwable cause) {
		super(cause);
	}
}
