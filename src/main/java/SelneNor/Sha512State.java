package SelneNor;

public class Sha512State extends Sha512BaseDigest
{
  public Sha512State()
  {
    outputBits = 256;
    
    try
    {
      reset();
    }
    catch (Exception e)
    {
    }
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // The clone starts as a fresh instance and then receives this instance's state.
    Sha512State result = new Sha512State();
    copyStateTo(result);
    
    return result;
  }

  @Override
  public void reset() throws OAuthException
  {
    super.reset();
    
    // These words are assigned after super.reset(), so the base reset cannot overwrite them.
    state[0] = 2463787394917988140L;
    state[1] = -6965556091613846334L;
    state[2] = 2563595384472711505L;
    state[3] = -7622211418569250115L;
    state[4] = -7626776825740460061L;
    state[5] = -4729309413028513390L;
    state[6] = 3098927326965381290L;
    state[7] = 1060366662362279074L;
  }
}
