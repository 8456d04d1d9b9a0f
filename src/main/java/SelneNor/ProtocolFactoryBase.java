package SelneNor;

/**
 * Makes the server of a wire protocol (TDS, MYSQL) that reports its events to a sink.
 */
public abstract class ProtocolFactoryBase {
  /** The server of the named protocol; settings are those the factory applies to it. */
  public abstract ResponseWriter2 createWriter(String settings, String protocol, ResultSink2 sink) throws QbException3;

  public ResponseWriter2 createConnection(String settings, String protocol, ResultSink2 sink) throws QbException3 {
    return createWriter(settings, protocol, sink);
  }
}
