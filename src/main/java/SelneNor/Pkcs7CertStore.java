package SelneNor;

import java.io.File;
import java.io.FileInputStream;

/**
 * Certificate store built from a PKCS #7 blob, given either raw or base64-wrapped between
 * BEGIN/END PKCS7 markers.
 */
public class Pkcs7CertStore extends CertStoreBase implements CertSource {


    protected Pkcs7CertStore() {
    }


    /**
     * Loads a P7B file from disk or a byte array.
     */
    @Override
    public void load(int encoding, byte[] data, String passphrase) {

        // Encoding 11 means the data holds the name of a file to load.
        if (encoding == 11) {
            File file = new File(StringUtils2.bytesToString(data));
            if (!file.exists())
                throw new EncodingException(303, "Could not open file (" + file.getName() + ").");

            // Slurp the bytes into an accumulator, then copy out to an array
            Accumulator bytes = new Accumulator();
            byte[] temp = new byte[65536];
            int read = 0;

            try {
                FileInputStream fis = new FileInputStream(file);
                // read returns -1 at end of file. The 64 KB buffer is reused on each pass, and
                // only the first read bytes are appended.
                while ((read = fis.read(temp)) > 0) {
                    bytes.append(temp, 0, read);
                }
                fis.close();
            }
            catch (Exception e) {
                // Any failure to open or read the file becomes error 305, and the message names
                // only the file, not its full path.
                throw new EncodingException(305, "Could not read file (" + file.getName() + ").");
            }

            data = bytes.toBytes();
        }

        // support base64-encoded certificate files

        byte[] beginMarker = StringUtils2.toBytes("-----BEGIN PKCS7-----");
        byte[] endMarker = StringUtils2.toBytes("-----END PKCS7-----");

        // Note that the certificate content might be oddly wrapped,
        // so treat it as a byte stream for right now

        if (Accumulator.regionEquals(beginMarker, 0, data, 0, beginMarker.length)) {

            int startByte = beginMarker.length;
            while (startByte < data.length &&
                    (data[startByte] == '\r' || data[startByte] == '\n')) {
                startByte++;
            }

            int endByte = Accumulator.indexOfBytes(data, endMarker);
            if (endByte < 0)
                throw new EncodingException(0, "Cannot find '-----END PKCS7-----' in the P7B file.");
            // Step back onto the byte just before the end marker, then trim line breaks backward.
            // For "...QUJD\r\n-----END" with the marker at 20, this goes 19 ('\n'), 18 ('\r'), 17
            // ('D').
            endByte--;

            while (endByte >= 0 && (data[endByte] == '\r' || data[endByte] == '\n')) {
                endByte--;
            }

            // Only line breaks at the two ends are trimmed; any inside the body are passed to
            // decodeBase64 as they are.
            data = StringUtils2.copyRange(data, startByte, endByte - startByte + 1);
            data = StringUtils2.decodeBase64(data);
        }


        parseCertificates(data);
    }


    /**
     * Parses the certificates into entries and puts them in the store.
     */
    private void parseCertificates(byte[] data) {
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.parse(data);

        // Only SignedData content is accepted; any other content type gives error 271.
        if (!(contentInfo.content.value instanceof SignedData))
            throw new EncodingException(271, "Blob is not a correct PKCS7 structure.");

        SignedData signedData = (SignedData)contentInfo.content.value;

        // Pull all the certificate entries.
        for (int ix = 0; ix < signedData.certificates.size(); ix++) {
            CertEntry entry = new CertEntry();
            entry.certificate = (CertificateHolder)signedData.certificates.get(ix);
            entry.name = extractName(entry.certificate);
            entries.add(entry);
        }
    }


    /**
     * Looks up a matching certificate and returns the data.
     */
    @Override
    public CertificateResult findCertificate(String alias, byte[] hint) {

        // Find a matching entry, or the first entry if no alias specified.
        CertEntry certEntry = null;

        // Walk through each certificate in the file and see if we find the one we're looking for.
        for (int ix = 0; ix < entries.size(); ix++) {
            CertEntry entry = (CertEntry)entries.get(ix);
            String name = extractName(entry.certificate);

            // alias must not be null. "*" is matched on every pass, so it selects the last entry.
            if (alias.equals("*")) {
                certEntry = entry;
            } else if (WildcardMatcher.matches(name, alias)) {
                certEntry = entry;
            } else if (certEntry == null && name.toLowerCase().indexOf(alias.toLowerCase()) > -1) {
                certEntry = entry;
            }

            // If the hint matches this certificate, then set it as the current entry
            // so that we always match on the hint.
            byte[] hex = encodeCertificate(entry.certificate);
            if (StringUtils2.areEqual(hint, hex)) {
                certEntry = entry;
            }
        }

        CertificateResult output = new CertificateResult();

        // A miss throws error 272 rather than returning an empty result.
        if (certEntry != null) {
            // selectedName and selectedResult change only when a certificate is found.
            selectedName = extractName(certEntry.certificate);
            byte[] certBytes = encodeCertificate(certEntry.certificate);
            output.setEncoded(certBytes);
            output.setIssuer(extractIssuer(certEntry.certificate));
            output.setSerialNumber(extractSerial(certEntry.certificate));
            output.setSubject(extractSubject(certEntry.certificate));
            output.setNotBefore(extractNotBefore(certEntry.certificate));
            output.setAlias(certEntry.name);
            output.setNotAfter(extractNotAfter(certEntry.certificate));
            output.setPublicKey(extractPublicKey(certEntry.certificate));
            output.setSignature(extractSignature(certEntry.certificate));
            output.setSignatureAlgorithm(extractSignatureAlgorithm(certEntry.certificate));
            output.setName(selectedName);
            // The fingerprints are computed over the same encoded bytes returned by setEncoded.
            output.setMd5(RandomSource.digest("MD5", certBytes));
            output.setSha1(RandomSource.digest("SHA1", certBytes));
            output.setSha256(RandomSource.digest("SHA256", certBytes));
            output.setKeyUsage(extractKeyUsage(certEntry.certificate));
            output.setKeyIndex(certEntry.keyIndex);
            // Save the current certificate result.
            selectedResult = output.snapshot();
        }
        else {
            throw new EncodingException(272, "Cannot find specified certificate.");
        }

        return output;
    }


    /**
     * Creates an empty P7B file content info, for use with addCertificate.
     */
    public static ContentInfo createContentInfo() {
        ContentInfo ci = new ContentInfo();
        ci.content = new ContentData();

        SignedData sd = new SignedData();
        ci.content.value = sd;
        // The PKCS #7 OID for "data" is used for the encapsulated content, and the one for
        // "signedData" is used for the outer type.
        sd.encapContent.contentType.value = "1.2.840.113549.1.7.1";
        sd.encapContent.contentType.setExplicit(false);
        sd.encapContent.content.setExplicit(false);

        ci.contentType.value = "1.2.840.113549.1.7.2";

        return ci;
    }


    /**
     * Adds a certificate to the ContentInfo object, initially created by
     * calling createContentInfo().
     */
    public static void addCertificate(ContentInfo ci, byte[] data) {
        // Missing inner content is built the same way as in createContentInfo. ci.contentType is
        // left as the caller set it.
        if (ci.content == null)
            ci.content = new ContentData();

        // The blob has signed data.  Add to its certificate list.
        SignedData sd = (SignedData)ci.content.value;
        if (sd == null) {
            sd = new SignedData();
            ci.content.value = sd;
            sd.encapContent.contentType.value = "1.2.840.113549.1.7.1";
            sd.encapContent.contentType.setExplicit(false);
            sd.encapContent.content.setExplicit(false);
        }

        CertificateHolder ch = new CertificateHolder();
        DataWrapper dw = new DataWrapper();
        // The bytes are stored as the certificate body without being parsed here.
        dw.setData(data);
        ch.sequenceChoice = dw;
        sd.certificates.add(ch);
    }

} // end Pkcs7CertStore
