package SelneNor;

/**
 * A connection that carries typed messages on numbered channels.
 */
interface MessageChannel
{
  void send(short channel, short type, byte[] data) throws EncodingException;
}
