/*
 * Feeds every block through two digests, the Md5Digest2 instance and a SHA1 digest, and on finish
 * joins their hashes into one buffer. reset replaces both digests, discarding anything hashed so
 * far.
 */
package SelneNor;

public class CompositeHash extends Digest {
    private Digest firstDigest;
    private Digest secondDigest;

    public CompositeHash() {
        // 288 bits gives the 36-byte buffer in doFinal: the first digest's hash goes at the start
        // and the second's directly after it.
        bufferedCount = 288;
        try {
            // A failure in reset is swallowed here.
            reset();
        } catch (Exception e) {
        }
    }

    @Override
    protected void update(byte[] input, int startIndex, int blockCount)
            throws OAuthException {
        if (input == null) {
            throw new NullArgumentException("data");
        }
        this.firstDigest.transform(input, startIndex, blockCount, input,
                startIndex);
        this.secondDigest.transform(input, startIndex, blockCount, input,
                startIndex);
    }

    @Override
    protected byte[] doFinal() throws OAuthException {
        // Empty, so finishing adds no data beyond what update already passed in.
        byte[] finalBlock = new byte[0];
        this.firstDigest.doFinal(finalBlock, 0, finalBlock.length);
        this.secondDigest.doFinal(finalBlock, 0, finalBlock.length);
        byte[] firstPart = RandomSource.getHash(this.firstDigest);
        byte[] secondPart = RandomSource.getHash(this.secondDigest);
        this.buffer = new byte[(this.bufferedCount / 8)];
        System.arraycopy(firstPart, 0, this.buffer, 0, firstPart.length);
        System.arraycopy(secondPart, 0, this.buffer, firstPart.length, secondPart.length);
        return this.buffer;
    }

    @Override
    public void reset() throws OAuthException {
        this.firstDigest = new Md5Digest2();
        this.secondDigest = Digest.create("SHA1");
    }
}
