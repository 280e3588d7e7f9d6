/*
 * Wraps byte arrays in a ByteArrayInputStream and reads them back through ResourceTextReader with
 * the type names UTF8 or Unicode. The tests cover readAll, readLine and read, byte-order marks,
 * the end of input, an undecodable byte and refused type names.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

/** Job 11: text read whole or by lines from a UTF8 or a Unicode stream. */
public class ResourceTextReaderTest {
    /**
     * Only UTF8 and Unicode are accepted as type; any other name fails here, in the constructor.
     */
    static ResourceTextReader reader(byte[] bytes, String type) throws Exception {
        return new ResourceTextReader(new ByteArrayInputStream(bytes), type);
    }

    static byte[] utf16(String text, boolean littleEndian) throws Exception {
        // Gives raw UTF-16 with no byte-order mark; callers prepend U+FEFF when they want one.
        return text.getBytes(littleEndian ? "UTF-16LE" : "UTF-16BE");
    }

    @Test
    public void readsUtf8WholeLeavingOutEmptyLines() throws Exception {
        byte[] text = "第一行\r\n\r\nline 2\nlast".getBytes("UTF-8");
        // readAll drops the blank line between the CRLFs and ends every kept line with one
        // newline, including the last, which had none.
        assertEquals("第一行\nline 2\nlast\n", reader(text, "UTF8").readAll());
    }

    @Test
    public void readsLinesEndingInCrLfOrLfOrNothing() throws Exception {
        // The leading U+FEFF must not appear in the first line; readLine keeps the empty line that
        // readAll drops.
        ResourceTextReader lines = reader("\uFEFFa\r\n\r\nb\nc".getBytes("UTF-8"), "UTF8");
        assertEquals("a", lines.readLine());
        assertEquals("", lines.readLine());
        assertEquals("b", lines.readLine());
        assertEquals("c", lines.readLine());
        assertNull(lines.readLine());
        // Once the input is used up, readAll returns null rather than an empty string.
        assertNull(lines.readAll());
    }

    @Test
    public void readsUnicodeInEitherByteOrder() throws Exception {
        String text = "菜单\r\nmenu\n";
        assertEquals("菜单\nmenu\n", reader(utf16("\uFEFF" + text, false), "Unicode").readAll());
        // The leading mark tells the reader which byte order follows, so both orders decode to the
        // same text.
        assertEquals("菜单\nmenu\n", reader(utf16("\uFEFF" + text, true), "Unicode").readAll());
        // without a mark the bytes are read big-endian
        assertEquals("菜单\nmenu\n", reader(utf16(text, false), "Unicode").readAll());
    }

    @Test
    public void readEndsWithMinusOneAndAFailedDecodingIsAnIOException() throws Exception {
        ResourceTextReader chars = reader("ab".getBytes("UTF-8"), "UTF8");
        char[] buf = new char[4];
        // The first read returns the 2 chars available though 4 were asked for.
        assertEquals(2, chars.read(buf, 0, 4));
        assertEquals(-1, chars.read(buf, 0, 4));
        assertNull(reader(new byte[0], "UTF8").readLine());
        try {
            // one byte is no UTF-16 character
            reader(new byte[] { 0x41 }, "Unicode").readLine();
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void refusesAnyOtherEncodingName() throws Exception {
        String[] names = { "UTF-8", "utf8", "GBK" };
        for (int i = 0; i < names.length; i++) {
            try {
                reader(new byte[0], names[i]);
                fail(names[i]);
            } catch (UnsupportedEncodingException e) {
                // The exception message is the refused name exactly, including near misses such as
                // UTF-8 and utf8.
                assertEquals(names[i], e.getMessage());
            }
        }
    }
}
