package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Protocol rules that need no server: HTTP/2 header blocks, telnet escapes, header and address lists. */
class NetProtocolTest {

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    @Test
    void hpackHeaderBlockRoundTrip() {
        // RFC 7541, C.4.1: the Huffman code of "www.example.com"
        assertEquals("f1e3c2e5f23a6ba0ab90f4ff", hex(HuffmanCodec.encode("www.example.com")));
        assertEquals("www.example.com", HuffmanCodec.decode(HuffmanCodec.encode("www.example.com")));

        HpackContext.table.reset();
        HpackContext.headers.clear();
        HpackContext.headers.add(new HeaderEntry(":method", "GET"));
        HpackContext.headers.add(new HeaderEntry("content-type", "text/xml"));
        HpackContext.headers.add(new HeaderEntry("x-qb-ticket", "42"));
        HpackContext.headers.add(new HeaderEntry("cookie", "k=" + new String(new char[300]).replace('\0', 'v'))); // a length past one byte
        HeadersFrame frame = new HeadersFrame();
        frame.setEndHeaders();
        byte[] wire = frame.toBytes();
        assertEquals(1, wire[3]); // HEADERS frame type
        assertEquals((byte) 0x82, wire[9]); // ":method: GET" is static table entry 2

        HeadersFrame read = new HeadersFrame();
        read.parse(wire);
        assertTrue(read.isEndHeaders());
        assertEquals(HpackContext.headers, read.getHeaders());
        // the entries the block added are referred to newest first, from index 62 on
        assertEquals(Arrays.asList(HpackContext.headers.get(3), HpackContext.headers.get(2)),
            HeadersFrame.decodeHeaders(new byte[] { (byte) (0x80 | 62), (byte) (0x80 | 63) }, 0, 2));
    }

    @Test
    void telnetEscapesAreDecoded() {
        List<String> events = new ArrayList<>();
        ResponseSink sink = (ResponseSink) Proxy.newProxyInstance(ResponseSink.class.getClassLoader(), new Class<?>[] { ResponseSink.class },
                (proxy, method, args) -> {
                    Object a = args == null ? "" : args[0] instanceof byte[] ? new String((byte[]) args[0], "ISO-8859-1") : args[0];
                    events.add(method.getName() + ":" + a);
                    return null;
                });
        SnppResponseReader reader = new SnppResponseReader(sink, new Object());
        // "ab", an escaped 0xFF, "c", DO 1, WILL 3, a sub-option "xy" (SB ... SE)
        byte[] in = { 'a', 'b', -1, -1, 'c', -1, -3, 1, -1, -5, 3, -1, -6, 'x', 'y', -1, -16 };
        reader.onDataIn(in, false);
        assertEquals(Arrays.asList("writeBytes:ab\u00ffc", "writeLength:1", "writeCount:3", "writeRawBytes:xy"), events);
        // a sub-option split across two packets
        events.clear();
        reader.onDataIn(new byte[] { -1, -6, 'x' }, false);
        reader.onDataIn(new byte[] { 'y', -1, -16, 'z' }, false);
        assertEquals(Arrays.asList("writeRawBytes:xy", "writeBytes:z"), events);
    }

    @Test
    void headerAndAddressLists() {
        Vector headers = new Vector();
        HttpHeaderParser.parseHeaders(headers, "Content-Type: text/xml\r\nX-Note: \"a:b\"\r\nX-Long: one\r\n two\r\n");
        assertEquals(3, headers.size());
        assertEquals("text/xml", HttpHeaderParser.findHeader(headers, "content-type").getValue());
        assertEquals("one\r\n two", HttpHeaderParser.findHeader(headers, "X-Long").getValue());

        List<String> seen = new ArrayList<>();
        new HeaderParser(new HeaderHandler() {
            public void handleHeader(String name, String value) { seen.add(name + "=" + value); }
            public void handleParameter(String name, String value) { seen.add(name + "~" + value); }
        }).parse("Subject: hello\r\n world\r\nX-Id: 7");
        assertEquals(Arrays.asList("Subject=helloworld", "X-Id=7"), seen);

        Vector list = new Vector();
        ListParser.parseInto(list, "\"Doe, John\" <john@example.com>; jane@example.com", 1);
        assertEquals(2, list.size());
        assertEquals("Doe, John", ((EmailAddress) list.get(0)).getName());
        assertEquals("john@example.com", ((EmailAddress) list.get(0)).getAddress());
        assertEquals("jane@example.com", ((EmailAddress) list.get(1)).getAddress());
        assertEquals("\"Doe, John\" <john@example.com>, jane@example.com", ListParser.join(list, 1));
    }
}
