// Stand-in for the platform's 3-in-4 character encoder: every 3 bytes become 4 printable characters
// (6 bits each, from a 64-character alphabet); a trailing 1 or 2 bytes become 2 or 3 characters.
package wt.util.xml.io;

public class Char3in4Encoder {
	static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	public String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = data.length - i;
			int v = (data[i] & 0xff) << 16;
			if (n > 1)
				v |= (data[i + 1] & 0xff) << 8;
			if (n > 2)
				v |= data[i + 2] & 0xff;
			int chars = n >= 3 ? 4 : n + 1;
			for (int c = 0; c < chars; c++) {
				sb.append(ALPHABET.charAt((v >> (18 - 6 * c)) & 0x3f));
			}
		}
		return sb.toString();
	}
}
