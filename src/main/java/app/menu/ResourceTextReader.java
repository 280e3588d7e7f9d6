/*
 * A Reader over a whole byte stream: the first read call makes load drain the stream and decode it
 * once into text. UTF8 uses DataInputStream.readUTF; Unicode reads two-byte characters whose order
 * is set by a leading byte order mark. readLine, readAll and read share one position, so each call
 * continues where the last stopped.
 */
package app.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class ResourceTextReader extends Reader {
	
	private InputStream input;
	private int position;
	private int encoding;
	public String text;
	
	public ResourceTextReader(InputStream input, String type) throws UnsupportedEncodingException {
		this.input = input;
		if ("UTF8".equals(type)) {
			// Only the exact strings "UTF8" and "Unicode" are accepted; 10 and 20 are the codes
			// load switches on.
			encoding = 10;
		} else if ("Unicode".equals(type)) {
			encoding = 20;
		} else {
			throw new UnsupportedEncodingException(type);
		}
	}

	public String readLine() throws IOException {
		if (text == null) {
			load();
		}
		if (position >= text.length()) {
			return null;
		}
		int newline = text.indexOf('\n', position);
		String line;
		if (newline == -1) {
			line = text.substring(position);
			position = text.length();
			return line;
		} else {
			line = text.substring(position, newline);
			position = newline + 1;
		}
		// A trailing \r is stripped so CRLF text gives the same lines as LF; a last line without
		// \n keeps its \r.
		if (line.endsWith("\r")) {
			return line.substring(0, line.length() - 1);
		} else {
			return line;
		}
		
	}
	
	public String readAll() throws IOException {
		if (text == null) {
			load();
		}
		if (position >= text.length()) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		String str;
		
		// Empty lines are dropped and each kept line gets a \n; null comes back when nothing is
		// left.
		while ((str = readLine()) != null) {
			if(!str.equals("")) {
				buffer.append(str);
				buffer.append('\n');
			}
			}
		
		System.out.println(buffer.toString());
		return buffer.toString();
	}

	public int read(char[] buf, int off, int len) throws IOException {
		if (text == null) {
			load();
		}
		// -1 once all of text is read; else len is clipped to the characters left in text.
		if (position >= text.length()) {
			return -1;
		}
		if (len > text.length() - position) {
			len = text.length() - position;
		}
		text.getChars(position, position+len, buf, off);
		position += len;
		return len;
	}

	public void close() throws IOException {
		input.close();
	}
	
	public void load() throws IOException {
		try {
			byte[] t = new byte[4096];
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			
			// Two placeholder bytes are later overwritten with the data length, big-endian, as the
			// prefix readUTF expects; 300 data bytes give 0x01, 0x2C, and only the low 16 bits of
			// the length are kept.
			b.write(0);
			b.write(0);
			for (int c = input.read(t); c > 0; c = input.read(t)) {
				b.write(t, 0, c);
			}
			b.close();
			t = b.toByteArray();
			t[0] = (byte)((t.length - 2 & 0xFF00) >> 8);
			t[1] = (byte)(t.length - 2);
			switch (encoding) {
			case 10:
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream(t));
				text = in.readUTF();
				in.close();
				break;
			case 20:
				StringBuffer buffer = new StringBuffer();
				// The first two data bytes form a big-endian char: 0xFEFF is dropped, 0xFFFE is
				// dropped and swaps m1 and m2 for little-endian order, and anything else is kept
				// as the first character.
				char c = (char) (t[2] << 8 & 0xff00 | t[3] & 0xff);
				int m1 = 0;
				int m2 = 1;
				switch(c) {
				case 0xfeff:
					break;
				case 0xfffe:
					m1 = 1;
					m2 = 0;
					break;
				default:
					buffer.append(c);
				}
				for (int i = 4; i < t.length; i += 2) {
					buffer.append((char) (t[i + m1] << 8 & 0xff00
							| t[i + m2] & 0xff));
				}
				text = buffer.toString();
				System.out.println("str is "+text);
				break;
			}
			// Removes a leading U+FEFF left by the UTF8 branch. Any exception in load is printed
			// and thrown on as an IOException, leaving text null.
			if (text.length() > 0 && 0xfeff == text.charAt(0)) {
				text = text.substring(1);
			}
		} catch (Exception e) {
			System.out.println("e is "+e.toString());
			throw new IOException(e.toString());
		}
	}
	
}
