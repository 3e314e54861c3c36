// Stand-in for the platform's 3-in-4 character decoder: the reverse of Char3in4Encoder.
package wt.util.xml.io;

import java.io.ByteArrayOutputStream;

public class Char3in4Decoder {
	public byte[] decode(byte[] chars) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length * 3 / 4);
		for (int i = 0; i < chars.length; i += 4) {
			int n = Math.min(4, chars.length - i);
			if (n == 1)
				throw new IllegalArgumentException("truncated 3-in-4 data");
			int v = 0;
			for (int c = 0; c < 4; c++) {
				int d = 0;
				if (c < n) {
					d = Char3in4Encoder.ALPHABET.indexOf(chars[i + c]);
					if (d < 0)
						throw new IllegalArgumentException("not a 3-in-4 character: " + (char) chars[i + c]);
				}
				v = (v << 6) | d;
			}
			for (int b = 0; b < n - 1; b++) {
				out.write((v >> (16 - 8 * b)) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
