// Stand-in for the platform's reference to a data format.
package wt.content;

/**
 * Holds a DataFormat and hands back that same object.
 */
public class DataFormatReference implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final DataFormat dataFormat;

	public DataFormatReference(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public DataFormat getDataFormat() throws wt.util.WTException {
		return dataFormat;
	}

	public static DataFormatReference newDataFormatReference(DataFormat dataFormat) {
		return new DataFormatReference(dataFormat);
	}
}
