package SelneNor;

import java.util.Vector;

/**
 * A PKCS #7 / CMS SignedData: SEQUENCE { version INTEGER, digestAlgorithms SET OF
 * AlgorithmIdentifier, encapContentInfo ContentInfo, certificates [0] IMPLICIT SET OF
 * certificates OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos SET OF SignerInfo }.
 * The encapsulated content goes to the sink given.
 */
class SignedData extends BaseSequenceParser {

    BodyCodec version = new BodyCodec();
    DigestAlgorithmSet digestAlgorithms = new DigestAlgorithmSet();
    ContentInfo encapContent;
    ExtendedCertificatesSequence certificateSet = new ExtendedCertificatesSequence();
    /** The certificates (CertificateHolder), the members of certificateSet. */
    final Vector certificates = certificateSet.elements;
    BaseSequenceParser crls = new BaseSequenceParser();
    SignerInfos signerInfos = new SignerInfos();
    private int optionalsChecked = 0;

    public SignedData() {
        this(null);
    }

    public SignedData(ByteSink sink) {
        tag = 0x30;
        version.data = new byte[] { 1 };
        encapContent = new ContentInfo(sink);
        certificateSet.tag = 0xA0;
        crls.tag = 0xA1;
        crls.setPresent(false);
    }

    @Override
    public void encode(ByteWriter out) throws EncodingException {
        ByteWriter contents = new ByteWriter();
        version.encode(contents);
        digestAlgorithms.encode(contents);
        encapContent.encode(contents);
        if (certificates.size() > 0)
            certificateSet.encode(contents);
        if (crls.isPresent())
            crls.encode(contents);
        signerInfos.encode(contents);
        contents.wrap(tag);
        out.write(contents.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int index) {
        index = version.decode(b, index);
        if (!version.decoded)
            return index;
        index = digestAlgorithms.decode(b, index);
        if (!digestAlgorithms.decoded)
            return index;
        index = encapContent.decode(b, index);
        if (!encapContent.decoded)
            return index;
        if (optionalsChecked == 0) {
            if (index >= b.length)
                return index;
            certificateSet.setPresent(peekTag(b, index) == 0xA0);
            optionalsChecked = 1;
        }
        if (certificateSet.isPresent()) {
            index = certificateSet.decode(b, index);
            if (!certificateSet.decoded)
                return index;
        }
        if (optionalsChecked == 1) {
            if (index >= b.length)
                return index;
            crls.setPresent(peekTag(b, index) == 0xA1);
            optionalsChecked = 2;
        }
        if (crls.isPresent()) {
            index = crls.decode(b, index);
            if (!crls.decoded)
                return index;
        }
        index = signerInfos.decode(b, index);
        if (!signerInfos.decoded)
            return index;
        return finishDecode(b, index);
    }
}
