/*
 * Provides a SHA-512-based digest with 224 output bits. reset loads eight fixed initial state
 * words after the base reset, and the constructor sets the output size before resetting.
 */
package SelneNor;

public class Sha512TDigest extends Sha512BaseDigest {
	
	public Sha512TDigest() {
        super();
        outputBits = 224;
        try {
            reset();
        }
        catch (Exception digestException)
        {
        }
	}	

    @Override
    public Object clone() throws CloneNotSupportedException{
        Sha512TDigest sha512t = new Sha512TDigest();
        // The copy starts as a freshly reset instance and then takes on this object's full state
        // through copyStateTo.
        copyStateTo(sha512t); 
        return sha512t;
    }

    @Override
    public void reset() throws OAuthException {
        super.reset();
        state[0] = -8341449602262348382L;
        state[1] = 8350123849800275158L;
        state[2] = 2160240930085379202L;
        state[3] = 7466358040605728719L;
        state[4] = 1111592415079452072L;
        state[5] = 8638871050018654530L;
        state[6] = 4583966954114332360L;
        state[7] = 1230299281376055969L;
    }
}
