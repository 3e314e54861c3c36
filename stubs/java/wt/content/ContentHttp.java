// Stand-in for the platform's content download servlet handler: response headers for a download, multipart
// chapter responses, POST form bodies and viewContent (streams the content named by the request).
package wt.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import wt.fc.ObjectIdentifier;
import wt.httpgw.HTTPRequest;
import wt.httpgw.HTTPResponse;
import wt.httpgw.WTURLEncoder;
import wt.objectstorage.ContentFile;
import wt.objectstorage.ContentFileReader;
import wt.util.WTException;

public class ContentHttp {
	/** Request header (as the gateway names it) with which a client asks for its content as multipart chapters. */
	public static final String MULTI_CHAPTER_HEADER = "cgi.http_x_ptc_multi_chapter";
	/** Extensions a browser may run or render as active content when it opens the file. */
	private static final String[] XSS_VULNERABLE_EXTENSIONS = { ".htm", ".html", ".xhtml", ".svg", ".xml", ".js", ".swf", ".shtml" };

	private ContentHttp() {
	}

	/** The form arguments of a POST body (application/x-www-form-urlencoded), names and values decoded. */
	public static Properties parsePOSTInputStream(HTTPRequest request, InputStream stream) {
		Properties args = new Properties();
		if (stream == null)
			return args;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = stream.read(buf)) > 0)
				body.write(buf, 0, n);
			for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				args.setProperty(WTURLEncoder.decode(eq < 0 ? pair : pair.substring(0, eq)),
						eq < 0 ? "" : WTURLEncoder.decode(pair.substring(eq + 1)));
			}
		}
		catch (IOException e) {
			// an unreadable body gives the arguments read so far
		}
		return args;
	}

	public static boolean isRequestFromIE(HTTPRequest request) {
		String agent = request.getProperty("cgi.http_user_agent", "");
		return agent.contains("MSIE") || agent.contains("Trident/");
	}

	public static boolean isMultiChapterDownloadRequest(HTTPRequest request) {
		return "true".equalsIgnoreCase(request.getProperty(MULTI_CHAPTER_HEADER, "false"));
	}

	public static boolean checkForXSSVulnerableExtensions(String fileName) {
		if (fileName == null)
			return false;
		String lower = fileName.toLowerCase(Locale.ROOT);
		for (String ext : XSS_VULNERABLE_EXTENSIONS)
			if (lower.endsWith(ext))
				return true;
		return false;
	}

	/** Content-Disposition naming the (already encoded) file name in the charset. */
	public static void setContentDispositionHeader(HTTPResponse response, String charset, String encodedName) {
		response.setHeader("Content-Disposition", "attachment; filename*=" + (charset == null ? "UTF-8" : charset) + "''" + encodedName);
	}

	/**
	 * The download headers for a file: attachment (forced download) or inline; Internet Explorer
	 * gets the plain encoded name, others the RFC 5987 form.
	 */
	public static void addForceContentInfoToResponse(HTTPRequest request, HTTPResponse response, String fileName, String charset,
			boolean forceDownload, boolean requestFromIE) {
		if (fileName == null)
			return;
		String cs = charset == null ? request.getEncoding() : charset;
		String encoded = WTURLEncoder.encode(fileName);
		String disposition = forceDownload ? "attachment" : "inline";
		response.setHeader("Content-Disposition",
				requestFromIE ? disposition + "; filename=\"" + encoded + "\"" : disposition + "; filename*=" + cs + "''" + encoded);
		if (checkForXSSVulnerableExtensions(fileName))
			response.setHeader("X-Download-Options", "noopen");
	}

	/** Downloads are not cached by proxies: an Expires header in the past. */
	public static void addExpiresHeader(HTTPRequest request, HTTPResponse response) {
		response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
	}

	public static void addCacheHeader(HTTPResponse response, String fileName) {
		response.setHeader("Cache-Control", "private, no-store");
	}

	/** The file as a multipart/mixed response with one body part carrying its bytes. */
	public static void generateMultipartResponse(HTTPRequest request, HTTPResponse response, ContentFile file) throws WTException {
		String boundary = "wtchapter" + Long.toHexString(System.nanoTime());
		response.setHeader("Content-Type", "multipart/mixed; boundary=" + boundary);
		try (InputStream in = new ContentFileReader(file).fetchContentStream()) {
			OutputStream out = response.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Type: application/octet-stream\r\nx-ptc-chapter-name: " + file.getName()
					+ "\r\nx-ptc-chapter-size: " + file.length() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			in.transferTo(out);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		catch (IOException e) {
			throw new WTException(e);
		}
	}

	/**
	 * Streams the content named by the request (HttpOperationItem, ContentHolder) from this
	 * server's vaults under the file name.
	 */
	public static void viewContent(HTTPRequest request, HTTPResponse response, String fileName) throws WTException, IOException {
		Properties args = request.splitQueryString();
		String itemId = args.getProperty("HttpOperationItem");
		if (itemId == null)
			throw new WTException("No HttpOperationItem in " + request.getFullURL());
		ApplicationData data = ContentServerHelper.service.getApplicationData(new ObjectIdentifier(itemId));
		addForceContentInfoToResponse(request, response, fileName == null ? data.getFileName() : fileName, null,
				"true".equals(args.getProperty("forceDownload")), isRequestFromIE(request));
		try (InputStream in = ContentServerHelper.service.findLocalContentStream(data)) {
			OutputStream out = response.getOutputStream();
			in.transferTo(out);
			out.flush();
		}
	}
}
