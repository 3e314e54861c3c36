package wt.fv;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads one ascending run of longs from a stream of 8-byte longs. The run ends at the first value
 * smaller than the one before it (that value is then kept as getLast(), the first value of the
 * next run) or at the end of the stream (eof() becomes true).
 */
public class AccendingSequenceOfLongsReader {
	private final DataInputStream in;
	private Long pending;
	private Long previous;
	private Long last;
	private boolean ended = false;
	private boolean eof = false;

	public AccendingSequenceOfLongsReader(DataInputStream in) {
		this(null, in);
	}

	/**
	 * @param first the value already read from the stream that starts this run
	 */
	public AccendingSequenceOfLongsReader(Long first, DataInputStream in) {
		this.pending = first;
		this.in = in;
	}

	/**
	 * The next value of the run, or null when the run has ended.
	 */
	public Long readNext() throws IOException {
		if (ended) {
			return null;
		}
		Long value;
		if (pending != null) {
			value = pending;
			pending = null;
		}
		else {
			try {
				value = in.readLong();
			}
			catch (EOFException e) {
				eof = true;
				ended = true;
				last = null;
				return null;
			}
		}
		if (previous != null && value < previous) {
			last = value;
			ended = true;
			return null;
		}
		previous = value;
		return value;
	}

	/**
	 * The value that ended the run (the first of the next run); null if the stream ended it.
	 */
	public Long getLast() {
		return last;
	}

	public boolean eof() {
		return eof;
	}
}
