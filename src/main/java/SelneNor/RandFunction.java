/*
 * RAND returns a double in [0, 1). With no argument it draws from one shared Random. With an
 * argument it converts it to a long seed and builds a new Random, so equal seeds always give equal
 * results.
 */
package SelneNor;

import java.util.Random;

public class RandFunction extends AbstractFunction
{
  public RandFunction()
  {
    super("RAND", 8, 0, 1);
  }

  @Override
  public Object evaluate3(Object[] parmas) throws Exception {
    checkParams(parmas);

    if (parmas.length == 0) {
      return randomFromTime();
    }
    long seed = sharedParser.toNumber(parmas[0], 0);
    return randomFromSeed(seed);
  }

  private static final Random timeRandom = new Random();

  private double randomFromTime()
  {
    return timeRandom.nextDouble();
  }

  private double randomFromSeed(long seed)
  {
    return new Random(seed).nextDouble();
  }
}
