package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** StringUtil's Base64 and date helpers, and the dates they hand out. */
public class StringUtilTest {

    @Test
    public void encodesBase64() throws Exception {
        assertEquals("Zm9vYmFy", StringUtil.base64EncodeString("foobar"));
        assertEquals("w6k=", StringUtil.base64EncodeString("\u00e9"));
        assertEquals("", StringUtil.base64Encode(new byte[0]));
    }

    @Test
    public void parsesAndFormatsDates() throws Exception {
        DateFormatter2 d = StringUtil.parseDateOr("2016-04-08 13:05:09", null);
        assertEquals("2016-04-08 13:05:09", d.formatDateTime());
        assertEquals("2016-04-08T13:05:09", d.format("s"));
        assertEquals("4/8/2016 1:05:09 PM", d.format("G"));
        assertEquals(0, d.compareTo(StringUtil.parseDateOr("2016-04-08T13:05:09", null)));
        assertEquals("2016-04-08", DateFormatter2.parse("08/04/2016", "dd/MM/yyyy").formatDate());

        DateFormatter2 fallback = new DateFormatter2(2000, 1, 1);
        assertSame(fallback, StringUtil.parseDateOr("not a date", fallback));
    }
}
