package SelneNor;

public class CompositeHash extends HashAlgorithm {
    private HashAlgorithm firstDigest;
    private HashAlgorithm secondDigest;

    public CompositeHash() {
        hashSize = 288;
        try {
            init();
        } catch (Exception e) {
        }
    }

    @Override
    protected void update(byte[] input, int startIndex, int blockCount)
            throws OAuthException {
        if (input == null) {
            throw new NullArgumentException("data");
        }
        this.firstDigest.transformBlock(input, startIndex, blockCount, input,
                startIndex);
        this.secondDigest.transformBlock(input, startIndex, blockCount, input,
                startIndex);
    }

    @Override
    protected byte[] digest() throws OAuthException {
        byte[] finalBlock = new byte[0];
        this.firstDigest.transformFinalBlock(finalBlock, 0, finalBlock.length);
        this.secondDigest.transformFinalBlock(finalBlock, 0, finalBlock.length);
        byte[] firstPart = RandomSource.getHash(this.firstDigest);
        byte[] secondPart = RandomSource.getHash(this.secondDigest);
        this.hashValue = new byte[(this.hashSize / 8)];
        System.arraycopy(firstPart, 0, this.hashValue, 0, firstPart.length);
        System.arraycopy(secondPart, 0, this.hashValue, firstPart.length, secondPart.length);
        return this.hashValue;
    }

    @Override
    public void init() throws OAuthException {
        this.firstDigest = new Md5Hash();
        this.secondDigest = HashAlgorithm.create("SHA1");
    }
}
