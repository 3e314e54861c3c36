package wt.method;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

/**
 * Character stream implementation of {@link OutputStreamProxy}, using {@link BufferedWriter} with
 * {@link OutputStreamWriter} using UTF-16BE encoding.
 */
public class WriterProxy implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Both writers are transient. On a deserialized copy clientWriter is null, and getWriter
     * treats that as being on the server. Only proxy travels across.
     */
    private final transient Writer clientWriter;
    private transient Writer serverWriter;
    private final OutputStreamProxy proxy;
    
    /**
     * Main constructor, to be called from the client side in order to receive data written on the server.
     * 
     * @param clientWriter
     *            the writer to echo data to
     */
    public WriterProxy(final Writer clientWriter) {
        this.clientWriter = clientWriter;
        this.proxy = new OutputStreamProxy(new Receiver(clientWriter));
    }
    
    // we won't create a Writer unless asked to
    /**
     * Returns a character writer for server-side consumption. The writer should not be written to from any other
     * context or thread. Can be called from either client or server (or any remote-capable service). On the client
     * side, however, simply returns the default writer.
     * 
     * @return value as described
     * @throws IOException
     *             if unable to set up the encoder resulting in a {@link BufferedWriter}
     */
    @SuppressWarnings("resource")
    public Writer getWriter() throws IOException {
        Writer writer = this.clientWriter;
        // A null clientWriter marks the server side.
        if (writer == null) // server
        {
            if (this.serverWriter == null) {
                // Created lazily, once per instance. UTF-16BE encodes every character, including
                // surrogate pairs, in an even number of bytes, and Receiver requires that.
                this.serverWriter =
                        new BufferedWriter(new OutputStreamWriter(this.proxy.getOutputStream(), "UTF-16BE"));
            }
            writer = this.serverWriter;
        }
        return writer;
    }
    
    /**
     * Called in order to close the proxy's writer's output stream. Necessary (in addition to writer closure) since the
     * writer itself may not close its underlying stream.
     * 
     * @throws IOException
     *             if an I/O error occurs
     */
    public void closeWriter() throws IOException {
        Writer writer = this.serverWriter;
        if (writer != null) {
            // Cleared before flushing, so a second call does nothing. A later getWriter builds a
            // fresh writer.
            this.serverWriter = null;
            try {
                writer.flush();
            } finally {
                this.proxy.closeOutputStream();
            }
        }
    }
    
    /**
     * An output stream that decodes UTF-16BE bytes and sends the text to the client's writer.
     */
    static class Receiver extends OutputStream {
        
        private final Writer clientWriter;
        
        Receiver(final Writer clientWriter) {
            this.clientWriter = clientWriter;
        }
        
        /** {@inheritDoc} */
        @Override
        public void write(final int aByte) throws IOException {
            // Single bytes are rejected because half of a UTF-16 code unit cannot be decoded on
            // its own.
            throw new IOException("not implemented");
        }
        
        /** {@inheritDoc} */
        @Override
        public void write(final byte[] buffer, final int offset, final int length) throws IOException {
            // Each chunk must decode on its own. For example, 6 bytes give 3 characters, while 5
            // bytes are rejected.
            if (length % 2 != 0) {
                throw new IOException("odd number of bytes received; can't convert as UTF-16BE");
            }
            final String toWrite = new String(buffer, offset, length, "UTF-16BE");
            this.clientWriter.write(toWrite);
        }
        
    }
    
}
