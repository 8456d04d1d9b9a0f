package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** HTTP Digest authentication (RFC 2617) as the HTTP client answers a 401 challenge. */
public class DigestAuthenticatorTest {

    private static final String CHALLENGE = "Digest realm=\"testrealm@host.com\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"";

    @Test
    public void answersTheRfc2617Challenges() throws Exception {
        DigestAuthenticator digest = new DigestAuthenticator();
        digest.setCredentials("Mufasa", "Circle Of Life");
        digest.setRequest("GET", "/dir/index.html", null);

        // Without qop (RFC 2069 form): MD5(HA1:nonce:HA2), all in lower-case hex.
        digest.parseChallenge(CHALLENGE);
        assertEquals("670fd8c2df070c60b045671b8b24ff02", digest.computeResponse());

        // With qop=auth, the RFC's own example: nc is 8 hex digits, the client nonce fixed to 0a4f113b.
        digest.parseChallenge("Digest realm=\"testrealm@host.com\", qop=\"auth,auth-int\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"");
        Field cnonce = DigestAuthenticator.class.getDeclaredField("cnonce");
        cnonce.setAccessible(true);
        cnonce.set(digest, "*0a4f113b");
        String header = digest.buildAuthorizationHeader();
        assertTrue(header.contains(", qop=\"auth\""), header);
        assertTrue(header.contains(", nc=00000001, cnonce=\"0a4f113b\""), header);
        assertTrue(header.contains(", response=\"6629fae49393a05397450978507c4ef1\""), header);
    }
}
