package SelneNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class ResponseForwardingTest
{
  @Test
  void requestGoesOutBase64AndResponseBodyIsKept() throws Exception
  {
    final List<String> sent = new ArrayList<String>();
    ResponseWriter4 writer = new ResponseWriter4(new MessageChannel() {
      public void send(short channel, short type, byte[] data) {
        sent.add(channel + "/" + type + ":" + new String(Base64.getDecoder().decode(data), StandardCharsets.ISO_8859_1));
      }
    });
    OutgoingRequest request = new OutgoingRequest("POST", "/qbxml");
    request.setBody("<QBXML/>".getBytes(StandardCharsets.US_ASCII));
    writer.writeRequest(request);
    assertEquals(1, sent.size());
    String message = sent.get(0);
    assertEquals("0/18:POST /qbxml HTTP/1.1\r\n", message.substring(0, message.indexOf('\n') + 1));
    assertEquals(true, message.endsWith("\r\n\r\n<QBXML/>"), message);

    writer.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes(StandardCharsets.US_ASCII));
    assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), writer.getBody());
  }
}
