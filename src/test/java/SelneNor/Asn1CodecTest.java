package SelneNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** DER encoding and decoding through the ASN.1, PKCS and X.509 classes. */
class Asn1CodecTest {

    /** A self-signed EC certificate: subject CN=asn1.test, SAN DNS:asn1.test, IP:10.0.0.1. */
    static final byte[] CERT = Base64.getDecoder().decode(
        "MIIB2jCCAX+gAwIBAgIUYBCKePnY1QH1s7U0vI2U2TuaqsswCgYIKoZIzj0EAwIwNDELMAkGA1UEBhMCVVMxETAPBgNVBAoMCFRl"
        + "c3QgT3JnMRIwEAYDVQQDDAlhc24xLnRlc3QwHhcNMjYxMjEwMjA1NTU0WhcNMzYxMjA3MjA1NTU0WjA0MQswCQYDVQQGEwJVUzER"
        + "MA8GA1UECgwIVGVzdCBPcmcxEjAQBgNVBAMMCWFzbjEudGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABIrW6ugn7Z0G5Wry"
        + "Kk/ywJPYFka75BpBoODdI8GBUo6HOWEZvKmoSbbj78WUSNHdRZk5wsSW3PnKezXqW9Et46ijbzBtMB0GA1UdDgQWBBSUdJ2gzLsj"
        + "dLqAvCL0jHFpf4UmVjAfBgNVHSMEGDAWgBSUdJ2gzLsjdLqAvCL0jHFpf4UmVjAPBgNVHRMBAf8EBTADAQH/MBoGA1UdEQQTMBGC"
        + "CWFzbjEudGVzdIcECgAAATAKBggqhkjOPQQDAgNJADBGAiEAvc49a9l/r6ZiS6nLdByxVfHTlzla3ihj/Lroh3eM1gsCIQDcMwnc"
        + "RnEQ+S4iH/ZNq6lyMLSJ73TfRDVMr5gqtBUdqQ==");

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** One DER element. */
    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        for (byte[] p : parts)
            c.write(p, 0, p.length);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(tag);
        int n = c.size();
        if (n < 128)
            o.write(n);
        else if (n < 256) {
            o.write(0x81);
            o.write(n);
        } else {
            o.write(0x82);
            o.write(n >> 8);
            o.write(n);
        }
        o.write(c.toByteArray(), 0, n);
        return o.toByteArray();
    }

    static byte[] encode(BaseSequenceParser element) {
        ByteWriter w = new ByteWriter();
        element.encode(w);
        return w.toByteArray();
    }

    @Test
    void primitivesGiveKnownDerAndDecodeBack() {
        int[] values = { 0, 127, 128, 300, -1, -129, 65536 };
        String[] der = { "020100", "02017f", "02020080", "0202012c", "0201ff", "0202ff7f", "0203010000" };
        for (int i = 0; i < values.length; i++) {
            IntegerField2 n = new IntegerField2();
            n.value = values[i];
            assertArrayEquals(hex(der[i]), encode(n), "INTEGER " + values[i]);
            IntegerField2 back = new IntegerField2();
            assertEquals(hex(der[i]).length, back.decode(hex(der[i]), 0));
            assertTrue(back.decoded);
            assertEquals(values[i], back.value);
        }

        ObjectId oid = new ObjectId();
        oid.value = "1.2.840.113549.1.1.1";
        assertArrayEquals(hex("06092a864886f70d010101"), encode(oid));
        ObjectId oidBack = new ObjectId();
        oidBack.parse(hex("06092a864886f70d010101"));
        assertEquals("1.2.840.113549.1.1.1", oidBack.value);

        // a part missing: the element stops after the header and goes on once the rest came
        IntegerField2 partial = new IntegerField2();
        int at = partial.decode(hex("020201"), 0);
        assertFalse(partial.decoded);
        assertEquals(4, partial.decode(hex("0202012c"), at));
        assertEquals(300, partial.value);
        // malformed contents fail
        EncodingException e = assertThrows(EncodingException.class, () -> new IntegerField2().parse(hex("02050102030405")));
        assertEquals(446, e.getCode());
        assertThrows(EncodingException.class, () -> new ObjectId().parse(hex("0600")));
    }

    @Test
    void sequencesEncodeInOrderAndDecodeBack() {
        SequenceWrapper seq = new SequenceWrapper();
        seq.byteField.data = hex("abcd");
        seq.intField.value = 5;
        byte[] der = hex("3007" + "0402abcd" + "020105");
        assertArrayEquals(der, encode(seq));
        SequenceWrapper back = new SequenceWrapper();
        back.parse(der);
        assertArrayEquals(hex("abcd"), back.byteField.data);
        assertEquals(5, back.intField.value);

        // SET OF AlgorithmIdentifier whose parameters are absent, then present (NULL)
        byte[] sha256 = hex("300b0609608648016503040201");
        byte[] rsa = hex("300d06092a864886f70d0101010500");
        byte[] set = tlv(0x31, sha256, rsa);
        DigestAlgorithmSet algs = new DigestAlgorithmSet();
        algs.parse(set);
        assertEquals(2, algs.elements.size());
        ChainedDecoder first = (ChainedDecoder) algs.elements.get(0);
        ChainedDecoder second = (ChainedDecoder) algs.elements.get(1);
        assertEquals("2.16.840.1.101.3.4.2.1", first.firstStage.value);
        assertNull(first.secondStage.data);
        assertEquals(5, second.secondStage.headerType);
        assertArrayEquals(set, encode(algs));

        // the contents must be used up exactly
        assertThrows(EncodingException.class, () -> new SequenceWrapper().parse(hex("3008" + "0402abcd" + "020105" + "00")));
    }

    @Test
    void x509CertificateAndPkcs7RoundTrip() {
        // the TBSCertificate inside the certificate
        int tbsStart = 4;
        TaggedStreamCodec tbs = new TaggedStreamCodec();
        int end = tbs.decode(CERT, tbsStart);
        assertTrue(tbs.decoded);
        assertEquals(2, ((IntegerField2) tbs.tag160Codec.value).value);
        assertEquals("1.2.840.10045.4.3.2", tbs.contentCodec.firstStage.value);
        assertEquals("1.2.840.10045.2.1", tbs.listCodec.algorithmId.firstStage.value);
        assertTrue(tbs.codec163.isPresent());
        assertFalse(tbs.codec161.isPresent());
        assertEquals(3, tbs.stringCodec.delegate.items.size(), "issuer: C, O and CN");
        byte[] tbsDer = java.util.Arrays.copyOfRange(CERT, tbsStart, end);
        assertArrayEquals(tbsDer, encode(tbs));

        // subjectAltName: GeneralNames read and written back
        byte[] san = hex("3011" + "820961736e312e74657374" + "87040a000001");
        ExtensionListElement names = new ExtensionListElement();
        names.parse(san);
        assertEquals("asn1.test", ((SubjectAltNameEntry) names.elements.get(0)).text);
        assertEquals("10.0.0.1", ((SubjectAltNameEntry) names.elements.get(1)).text);
        assertArrayEquals(san, encode(names));

        // a certificates-only PKCS #7 SignedData holding the certificate
        byte[] p7 = tlv(0x30, hex("06092a864886f70d010702"), tlv(0xA0, tlv(0x30, hex("020101"), hex("3100"),
            hex("300b06092a864886f70d010701"), tlv(0xA0, CERT), hex("3100"))));
        ContentInfo ci = new ContentInfo();
        ci.parse(p7);
        assertEquals("1.2.840.113549.1.7.2", ci.contentType.value);
        SignedData sd = (SignedData) ci.content.value;
        assertEquals(1, sd.certificates.size());
        CertificateHolder holder = (CertificateHolder) sd.certificates.get(0);
        assertArrayEquals(CERT, encode(holder));
        // a certificate whose bytes arrive in two parts, the first holding its header
        CertificateHolder inParts = new CertificateHolder();
        int reached = inParts.decode(java.util.Arrays.copyOf(CERT, 4), 0);
        assertFalse(inParts.finished);
        assertEquals(CERT.length, inParts.decode(CERT, reached));
        assertArrayEquals(CERT, encode(inParts));
        assertArrayEquals(p7, encode(ci));

        // an unknown content type is refused
        byte[] unknown = tlv(0x30, hex("06032a0304"), tlv(0xA0, hex("0500")));
        EncodingException e = assertThrows(EncodingException.class, () -> new ContentInfo().parse(unknown));
        assertEquals(224, e.getCode());
    }

    @Test
    void pkcsStructuresOverDataStream() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        RSAPublicKey rsa = (RSAPublicKey) kpg.generateKeyPair().getPublic();
        byte[] spkiDer = rsa.getEncoded();
        SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo();
        spki.readFrom(new DataStream(spkiDer));
        assertEquals("1.2.840.113549.1.1.1", spki.algorithm.oid.value);
        assertArrayEquals(rsa.getModulus().toByteArray(), ((RsaPublicKey) spki.publicKey).modulus.contents);
        assertArrayEquals(spkiDer, spki.toByteArray());

        // an EC key is not an RSA or DSA key
        byte[] ecSpki = java.util.Arrays.copyOfRange(CERT, 187, 187 + 91);
        assertEquals(0x30, ecSpki[0] & 0xFF);
        EncodingException e = assertThrows(EncodingException.class, () -> new SubjectPublicKeyInfo().readFrom(new DataStream(ecSpki)));
        assertEquals(225, e.getCode());

        // a PKCS #12 SafeBag holding a certificate bag, with a friendlyName attribute
        byte[] certBag = tlv(0x30, hex("060a2a864886f70d01091601"), tlv(0xA0, tlv(0x04, CERT)));
        byte[] attrs = tlv(0x31, tlv(0x30, hex("06092a864886f70d010914"), tlv(0x31, tlv(0x1E, hex("00610062")))));
        byte[] safeBag = tlv(0x30, hex("060b2a864886f70d010c0a0103"), tlv(0xA0, certBag), attrs);
        PkcsEncryptedContent bag = new PkcsEncryptedContent();
        bag.readFrom(new DataStream(safeBag));
        ContentInfoCodec cb = (ContentInfoCodec) bag.encryptedData.content;
        assertArrayEquals(CERT, ((ByteArrayField2) cb.body.content).data);
        assertTrue(bag.integrityInfo.isPresent());
        assertEquals(1, bag.integrityInfo.attributes.size());
        assertArrayEquals(safeBag, bag.toByteArray());

        // a user principal name (otherName) written and read back
        CertificateExtension upn = new CertificateExtension();
        upn.extensionValue = "jo@example.com";
        CertificateExtension upnRead = new CertificateExtension();
        upnRead.readFrom(new DataStream(upn.toByteArray()));
        assertEquals("jo@example.com", upnRead.extensionValue);
    }
}
