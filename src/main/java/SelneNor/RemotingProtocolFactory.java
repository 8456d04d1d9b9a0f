/*
 * Chooses a response writer by protocol name, matched case-insensitively against MYSQL and TDS;
 * any other name raises an exception that names the protocol.
 */
package SelneNor;

class RemotingProtocolFactory extends ProtocolFactoryBase
{

   public static String mysqlProtocol = "MYSQL";

   public static String tdsProtocol = "TDS";

   @Override
   public ResponseWriter2 createWriter(String sql,
         String protocol, ResultSink2 sink) throws QbException3
   {
      ResponseWriter2 conn;
      // Only the MYSQL writer is initialized here, with the SQL text and fresh default options;
      // the TDS session ignores sql. A null protocol fails with NullPointerException.
      if (protocol.equalsIgnoreCase(mysqlProtocol))
      {
         conn = new MySqlRemotingConnection(sink);
         ConnectionOptions2 opts = new ConnectionOptions2();
         conn.initialize(sql, opts);
      }
      else if (protocol.equalsIgnoreCase(tdsProtocol))
         conn = new RemotingSession(sink);
      else
         throw ErrorFactory2.createException("", ErrorFactory2.format(
               "The {0} protocol is not supported in this version of {1}.",
               new Object[] { protocol, protocol + " Remoting JDBC" }),
               new Object[0]);
      return conn;
   }

}
