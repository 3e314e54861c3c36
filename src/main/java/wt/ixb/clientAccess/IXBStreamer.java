package wt.ixb.clientAccess;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/**
 * A file that travels with the call: when the streamer is serialized (sent from client to method
 * server or back) the file's bytes go with it and are written to a temporary file on the
 * receiving side, keeping the file's name suffix.
 */
public class IXBStreamer extends IXBCommonStreamer {

	private static final long serialVersionUID = 1L;

	public static final String STREAM_TO_CLIENT = "stream_to_client";

	public static final String STREAM_TO_SERVER = "stream_to_server";

	private final String direction;

	private String fileName;

	public IXBStreamer(File file, String direction) {
		super(file);
		this.direction = direction;
		this.fileName = file == null ? null : file.getName();
	}

	public IXBStreamer(File file) {
		this(file, STREAM_TO_SERVER);
	}

	public String getDirection() {
		return direction;
	}

	@Override
	public String getInFileName() {
		return fileName;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		byte[] bytes = file == null ? null : Files.readAllBytes(file.toPath());
		out.writeObject(bytes);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		byte[] bytes = (byte[]) in.readObject();
		if (bytes != null) {
			int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
			File tmp = File.createTempFile("ixb", dot < 0 ? null : fileName.substring(dot), tempDir());
			tmp.deleteOnExit();
			Files.write(tmp.toPath(), bytes);
			file = tmp;
		}
	}

	/** The folder of the setting wt.temp (made when missing); null for the system's temporary folder. */
	private static File tempDir() throws IOException {
		String temp = wt.util.WTProperties.getLocalProperties().getProperty("wt.temp");
		if (temp == null) {
			return null;
		}
		File dir = new File(temp);
		dir.mkdirs();
		return dir;
	}
}
