/*
 * Holds one message string, empty until set, which callers can replace, read back, or print to
 * standard output.
 */
package wt.ixb.publicforapps.extendedmapping.tools;

public class MetadataMappingVerbose {
	private String verboseMessage = new String();
	
	public MetadataMappingVerbose() {
	}

	public void setVerboseMessage(String verboseMessage) {
		this.verboseMessage = verboseMessage;
	}

	public String getVerboseMessage() {
		return verboseMessage;
	}

	public void printVerboseMessage() {
		System.out.println(verboseMessage);
	}
}
