package wt.fv.master;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream of content downloaded from the first of a file's alternative URLs that answered.
 */
public class DownloadInpStream extends FilterInputStream {

    public DownloadInpStream(InputStream in) {
        super(in);
    }
}
