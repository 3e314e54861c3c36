// Stand-in for the platform's gateway response: status, headers and the body stream.
package wt.httpgw;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPResponse {
	private final OutputStream out;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private int status = HttpURLConnection.HTTP_OK;
	private String statusMessage;

	public HTTPResponse(OutputStream out) {
		this.out = out;
	}

	public OutputStream getOutputStream() throws java.io.IOException {
		return out;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/** The status with its message, sent as the reason text. */
	public void setStatus(int status, String message) {
		this.status = status;
		this.statusMessage = message;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public int getStatus() {
		return status;
	}
}
