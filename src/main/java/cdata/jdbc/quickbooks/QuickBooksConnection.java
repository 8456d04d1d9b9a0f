/*
 * Connection that checks the rtk runtime key on the wrapped BaseConnection before handing
 * statement creation to QuickBooksJDBCClassFactory. It can also obtain a Kerberos token through
 * its run method. All settings and logging go through the inherited dataConnection.
 * setConnectionProperty writes to it, and run stores the token there as kerberostoken.
 */
package cdata.jdbc.quickbooks;

import SelneNor.AbstractConnection;
import SelneNor.BaseConnection;
import SelneNor.CacheException;
import SelneNor.ClassFactory;
import SelneNor.EventLogSink;
import SelneNor.EncodingException;
import SelneNor.FunctionDefinition;
import SelneNor.FunctionRegistry;
import SelneNor.LicenseUtils;
import SelneNor.StringUtils2;

import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class QuickBooksConnection extends AbstractConnection implements PrivilegedExceptionAction<Boolean>, Connection {

  public QuickBooksConnection(BaseConnection dataConnection) {
    super(dataConnection);
  }
  
      /**
       * A new factory is returned on every call, and all statement and metadata creation in this
       * class goes through it.
       */
      @Override
    public ClassFactory createClassFactory() {
        return new QuickBooksJDBCClassFactory();
    }

    /**
     * Any registry failure is rethrown as a CacheException built from the root cause of that
     * failure.
     */
    public static void registerFunction(FunctionDefinition f) throws SQLException {
        try {
            FunctionRegistry.registerGlobal(f);
        } catch (Exception ex) {
            throw new CacheException(EncodingException.rootCause(ex));
        }
    }

    @Override
    public Statement createStatement(int int1, int int2, int int3) throws SQLException {
        // The three cursor options are validated before the key check, but the created statement
        // does not receive them.
        this.checkCursorOptions(int1, int2, int3);
        
        BaseConnection dataConnection = this.dataConnection;
        int[] int4 = new int[1];
        String rtk = dataConnection.getProperty("rtk");
        // Statements, prepared statements and calls are all gated by the same runtime key check on
        // the rtk property, with a one-element int array passed alongside.
        LicenseUtils.checkRuntimeKey(1, this.getClass(), rtk, int4);
        
        return this.createClassFactory().createStatement(this);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        BaseConnection dataConnection = this.dataConnection; 
        int[] int2 = new int[1];
        String rtk = dataConnection.getProperty("rtk");
        LicenseUtils.checkRuntimeKey(1, this.getClass(), rtk, int2);
        // The SQL text is logged at level 5 before the statement is built.
        dataConnection.log("PrepareStatement: [" + sql + "]", 5);
        return this.createClassFactory().createPreparedStatement(sql, this);
    }
  
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        BaseConnection dataConnection = this.dataConnection;
        int[] int2 = new int[1];
        String rtk = dataConnection.getProperty("rtk");
        LicenseUtils.checkRuntimeKey(1, this.getClass(), rtk, int2);
        dataConnection.log("PrepareCall: [" + sql + "]", 5);
        return this.createClassFactory().createCallableStatement(sql, this);
    }

    /**
     * Meant to run as a PrivilegedExceptionAction, for example through Subject.doAs. It stores a
     * Base64 initial GSS token in the kerberostoken property and returns true. Any failure is
     * written to the log named by logfile and rethrown unchanged.
     */
    @Override
    public Boolean run() throws Exception {
      try {
        // An empty or missing kerberosspn gives the service name "HTTP@" with no host part.
        String kerberosSPN = StringUtils2.defaultIfEmpty(dataConnection.getProperty("kerberosspn"), "");
        String remoteSpn = "HTTP@" + kerberosSPN;
        GSSManager manager = GSSManager.getInstance();
        Oid krb5Oid = new Oid("1.3.6.1.5.5.2"); // SPNEGO mechanism OID
        GSSName serverName = manager.createName(remoteSpn, GSSName.NT_HOSTBASED_SERVICE, krb5Oid);
        GSSContext context = manager.createContext(serverName, krb5Oid, null, GSSContext.DEFAULT_LIFETIME);

        context.requestMutualAuth(true); // Mutual authentication
        context.requestConf(true);
        context.requestInteg(true);
        context.requestReplayDet(true);
        context.requestSequenceDet(true);

        // An empty input token starts the handshake, so outToken is the first token for the
        // service; no reply is read here.
        byte[] inToken = new byte[0];
        byte[] outToken = context.initSecContext(inToken, 0, inToken.length);
        dataConnection.setProperty("kerberostoken", StringUtils2.toBase64(outToken));
        EventLogSink.lookup(dataConnection.getProperty("logfile")).writeEntry(3, "Successfully obtained Kerberos Token. KerberosSPN=" + kerberosSPN);
        return true;

      } catch (Exception ex) {
        EventLogSink.lookup(dataConnection.getProperty("logfile")).writeEntry(0, ex.getMessage());
        throw ex;
      }
    }

    /**
     * The test consists only of opening a transaction on the wrapped connection, and it succeeds
     * if that call does not throw.
     */
    public void testConnection() throws Exception {
      dataConnection.beginTransaction();
    }
  
    public void setConnectionProperty(String name, Object value) {
      dataConnection.setProperty(name, value);
    }
}
