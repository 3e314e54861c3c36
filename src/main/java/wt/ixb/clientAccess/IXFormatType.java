package wt.ixb.clientAccess;

import java.io.Serializable;

/**
 * A format as configured in the multiformat registry: its name, the export/import format it
 * belongs to and the protocol whose document delegate reads and writes it (null: the default
 * delegate).
 */
public class IXFormatType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final ExportImportFormatType formatType;

	private final String protocol;

	public IXFormatType(String name, ExportImportFormatType formatType, String protocol) {
		this.name = name;
		this.formatType = formatType;
		this.protocol = protocol;
	}

	public String getName() {
		return name;
	}

	public ExportImportFormatType getFormatType() {
		return formatType;
	}

	public String getProtocol() {
		return protocol;
	}

	@Override
	public String toString() {
		return name + (protocol == null ? "" : "/" + protocol);
	}
}
