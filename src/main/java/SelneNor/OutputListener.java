package SelneNor;

/**
 * Is told of the output a writer produces.
 */
interface OutputListener
{
  /** Output of the given kind (OUTPUT_TEXT, or a writer's own kinds) with its text. */
  void onOutput(int mode, String text);
}
