package SelneNor;

/**
* SHA-384 digest: the SHA-512 algorithm with its own initial state.
*/
public class Sha384Digest
	extends Sha512BaseDigest
{

		public Sha384Digest()
		{
      outputBits = 384;
			// Exceptions from initState() are dropped here, so construction always succeeds.
			try { initState(); } catch (Exception e) {}
		}

		/**
     * return a clone of this object without affecting the contents of this object.
		 * @return a clone of this object.
		 * @throws CloneNotSupportedException
		*/
		@Override
		public Object clone()
			throws CloneNotSupportedException
		{
			// The copy starts from a fresh initial state and then receives this object's state,
			// leaving this one unchanged.
			Sha384Digest d = new Sha384Digest();
			copyStateTo(d);

			return d;
		}

		@Override
		public void initState()
      throws OAuthException
		{
			// Runs first so that these eight words replace what the base class sets in
			// state[0..7].
			super.initState();

			state[0] = 0xcbbb9d5dc1059ed8L;
			state[1] = 0x629a292a367cd507L;
			state[2] = 0x9159015a3070dd17L;
			state[3] = 0x152fecd8f70e5939L;
			state[4] = 0x67332667ffc00b31L;
			state[5] = 0x8eb44a8768581511L;
			state[6] = 0xdb0c2e0d64f98fa7L;
			state[7] = 0x47b5481dbefa4fa4L;
		}
}
