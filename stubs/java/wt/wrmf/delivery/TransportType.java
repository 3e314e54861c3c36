// Stand-in for the platform's transport of a shipment (HttpPipe, GZIPHttpPipe; null: the default).
package wt.wrmf.delivery;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public class TransportType implements Serializable {
	private static final long serialVersionUID = 1L;

	private String transportType;

	public static TransportType newTransportType() {
		return new TransportType();
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(String transportType) throws WTPropertyVetoException {
		this.transportType = transportType;
	}
}
