/*
 * Hosts a TDS server session. It keeps named data sources, each holding the users it is granted
 * to, plus user and password pairs and server settings, and it starts the base server on the first
 * resetContext after creating session variables. Each incoming socket becomes a TdsClientHandler
 * stamped with a sequence number from a counter shared by all instances. Server events go to the
 * bound ResultSink2 listener, if any. Data source filtering and sequence assignment both run under
 * the base class's clientLock.
 */
package SelneNor;

import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

public class RemotingSession extends TdsServerBase implements ResponseWriter2 {
   public static final int MODE_SINGLE = 1;
   public static final int MODE_DOUBLE = 2;
   public static final int MODE_TRIPLE = 3;
   public static final int MAX_ROWS = 1000;
   /**
    * Static counter shared by every instance; only nextSequence reads and advances it.
    */
   private static int nextSequence = 1;
   private static String productName = "TDS";
   private ResultSink2 listener;
   private boolean initialized;
   /**
    * Registered data sources, unique by name ignoring case; each one's values hold the users it is
    * granted to, which filterDataSources checks when enableGrant is set.
    */
   private Vector<StringValueList> dataSources = new Vector();
   private ServerSettings settings = new ServerSettings();
   /**
    * User and password pairs added by putString and matched by verifyFieldPair; duplicates are not
    * checked.
    */
   private Vector<UserCredential> fieldPairs = new Vector();
   private SessionVariables session;
   private int verbosity;
   private boolean enableGrant = false;
   /**
    * One static lock object handed to the base constructor of every instance.
    */
   private static Object lock = new Object();
   public static SharedRegistry shared = new SharedRegistry();

   public RemotingSession(Object owner) {
      super(owner, lock);
      this.verbosity = 0;
      this.initialized = false;
      this.setMode(2);
   }

   @Override
   public void bindContext(ResultSink2 listener) {
      this.listener = listener;
   }

   @Override
   public String getContextName() {
      return productName;
   }

   @Override
   public void resetContext() throws EncodingException {
      // The server is started only once: initialized is set only after startServer succeeds, so a
      // failed start leaves it false and the next call runs initSession and startServer again,
      // replacing the session variables.
      if(!this.initialized) {
         this.initSession();

         try {
            this.startServer(true);
            this.initialized = true;
         } catch (EncodingException e) {
            // Only the message of the original error is kept in the rethrown EncodingException.
            throw new EncodingException(EncodingException.messageOf(e));
         }
      }

   }

   @Override
   public void setEnabled(boolean enabled) throws EncodingException {
      super.stop();
   }

   @Override
   public void putAttribute(String name, String value, String extra) throws EncodingException {
      // Names must be non-empty and unique ignoring case: adding "Sales" after "SALES" throws the
      // duplicate error.
      if(name != null && !name.equals("")) {
         if(this.findDataSource(name) != null) {
            throw new EncodingException(MessageFormatter.duplicateDataSource(name));
         } else {
            StringValueList dataSource = new StringValueList();
            dataSource.name = name;
            dataSource.value = value;
            this.dataSources.add(dataSource);
         }
      } else {
         throw new EncodingException(MessageFormatter.EMPTY_DATA_SOURCE_NAME);
      }
   }

   @Override
   public void putString(String user, String password) throws Exception {
      // Both fields must be non-empty; user is checked first, so if both are empty the empty-user
      // error is reported.
      if(user != null && !user.equals("")) {
         if(password != null && !password.equals("")) {
            UserCredential credential = new UserCredential();
            credential.user = user;
            credential.password = password;
            this.fieldPairs.add(credential);
         } else {
            throw new EncodingException(MessageFormatter.EMPTY_PASSWORD);
         }
      } else {
         throw new EncodingException(MessageFormatter.EMPTY_USER);
      }
   }

   @Override
   public void removeKey(String key) throws Exception {
      super.removeKey(key);
   }

   @Override
   public void putValue(String name, Object value) throws Exception {
      // ProgramName, Verbosity and EnableGrant, matched ignoring case, are kept here and expect
      // String values; any other name goes to the base as a name=value token.
      if(StringUtils2.equalsIgnoreCase(name, "ProgramName")) {
         this.settings.programName = (String)value;
      } else if(StringUtils2.equalsIgnoreCase(name, "Verbosity")) {
         // A non-numeric verbosity falls back to 0; createHandler passes it to each new client
         // handler.
         this.verbosity = StringUtils2.toInt((String)value, 0);
      } else if(StringUtils2.equalsIgnoreCase(name, "EnableGrant")) {
         this.enableGrant = StringUtils2.toBoolean((String)value, false);
      } else {
         try {
            super.applyParameter(new ParameterToken(name + "=" + value));
         } catch (Exception e) {
            ;
         }
      }

   }

   @Override
   public void flush() {
   }

   @Override
   public void write(Object value) throws Exception {
      super.send((ResultPacket)value);
   }

   @Override
   public void putIndexed(String name, String value, int index) throws Exception {
      // Works on a snapshot and appends value to the first data source whose name matches ignoring
      // case; with no match nothing happens.
      StringValueList[] all = this.getDataSources();
      if(all != null && all.length > 0) {
         StringValueList[] list = all;
         int length = all.length;

         for(int i = 0; i < length; ++i) {
            StringValueList dataSource = list[i];
            if(StringUtils2.equalsIgnoreCase(dataSource.name, name)) {
               dataSource.addValue(value);
               return;
            }
         }

      }
   }

   @Override
   public void putObject(String name, ValueNode value) {
   }

   @Override
   public void setIndent(int indent) throws Exception {
      super.applyIndent(indent);
   }

   @Override
   public void setDepth(int depth) {
      super.setDepth(depth);
   }

   @Override
   public void setWidth(int width) throws EncodingException {
      super.setWidth(width);
   }

   @Override
   public void setHeight(int height) throws EncodingException {
      super.setHeight(height);
   }

   @Override
   public void setVisible(boolean visible) throws EncodingException {
      super.setVisible(visible);
   }

   @Override
   public void setStyle(LogWriter style) throws Exception {
   }

   @Override
   public boolean hasKey(String key) {
      ServerConnection connection = (ServerConnection)this.getClients().get(key);
      // False both for an unknown key and for a connection that is not active.
      return connection == null?false:connection.isActive();
   }

   @Override
   public void checkLicense(String licenseType, String product) throws Exception {
      // Only the three listed license type codes are accepted; any other value, null included,
      // throws.
      if(!"ENT".equals(licenseType) && !"SRRF".equals(licenseType) && !"1SRV".equals(licenseType)) {
         throw ErrorFactory2.create("checkLicense", ErrorFactory2.translate("The TDS Remoting feature is only available with the Enterprise server license of the {0}."), new Object[]{product});
      }
   }

   @Override
   protected void fireStart(String clientId, int code, String message) {
      // Each fire and on method here forwards to the listener and does nothing while none is
      // bound.
      if(this.listener != null) {
         this.listener.onStart(clientId, code, message);
      }

   }

   @Override
   protected void fireFlags(String clientId, int code, boolean[] flags) {
      if(this.listener != null) {
         this.listener.onFlags(clientId, code, flags);
      }

   }

   @Override
   protected void fireEnd(String clientId, int code, String message) {
      if(this.listener != null) {
         this.listener.onEnd(clientId, code, message);
      }

   }

   @Override
   protected void fireError(String clientId, int code, String message) {
      if(this.listener != null) {
         this.listener.onError(clientId, code, message);
      }

   }

   public void onData(String clientId, byte[] data) {
      if(this.listener != null) {
         this.listener.onData(clientId, data);
      }

   }

   public void onBinary(String clientId, byte[] data) {
      if(this.listener != null) {
         this.listener.onBinary(clientId, data);
      }

   }

   protected void fireFile(String clientId, byte[] data, String first, String second, String third, boolean[] flags) {
      if(this.listener != null) {
         this.listener.onFile(clientId, data, first, second, third, flags);
      }

   }

   public void onRecord(int type, String clientId, int code, String message, String[] args, byte[] data) {
      if(this.listener != null) {
         this.listener.onRecord(type, clientId, code, message, args, data);
      }

   }

   @Override
   protected ServerConnection createHandler(Socket socket, String clientId) {
      TdsClientHandler handler = new TdsClientHandler(this, socket, clientId);
      // The handler is put in clients only when configure returns true; it is returned either way.
      if(handler.configure(this.verbosity)) {
         this.clients.put(clientId, handler);
      }

      synchronized(this.clientLock) {
         try {
            // A sequence failure is reported as a type-1 record for this client, and the handler
            // is still returned.
            handler.setSequence(this.nextSequence());
         } catch (DatabaseException e) {
            this.onRecord(1, clientId, 0, EncodingException.messageOf(e), null, null);
         }

         return handler;
      }
   }

   private StringValueList findDataSource(String name) {
      Iterator iterator = this.dataSources.iterator();

      StringValueList dataSource;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         dataSource = (StringValueList)iterator.next();
      } while(!name.equalsIgnoreCase(dataSource.name));

      return dataSource;
   }

   public StringValueList[] filterDataSources(String user) {
      Vector matches = new Vector();
      // A null or empty user gets an empty array without taking the lock.
      if(this.dataSources != null && !StringUtils2.isNullOrEmpty(user)) {
         synchronized(this.clientLock) {
            Iterator iterator = this.dataSources.iterator();

            while(iterator.hasNext()) {
               StringValueList dataSource = (StringValueList)iterator.next();
               // With grants enabled only data sources granted to the user are listed.
               if(!this.enableGrant || dataSource.containsValue(user)) {
                  matches.add(dataSource);
               }
            }

            return (StringValueList[])matches.toArray(new StringValueList[0]);
         }
      } else {
         return (StringValueList[])matches.toArray(new StringValueList[0]);
      }
   }

   public SessionVariables getSession() {
      return this.session;
   }

   public StringValueList[] getDataSources() {
      // Copying the Vector first gives a snapshot, so data sources added while the array is built
      // are left out; the StringValueList objects themselves are shared.
      Vector copy = (Vector)this.dataSources.clone();
      StringValueList[] result = new StringValueList[copy.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (StringValueList)copy.get(i);
      }

      return result;
   }

   public void verifyFieldPair(String user, String password) throws DatabaseException {
      // Returns normally on the first pair whose user and password both equal the given ones
      // exactly, case included; otherwise it throws DatabaseException with code 14.
      Iterator iterator = this.fieldPairs.iterator();

      UserCredential credential;
      do {
         if(!iterator.hasNext()) {
            throw new DatabaseException(14, MessageFormatter.loginFailed(user));
         }

         credential = (UserCredential)iterator.next();
      } while(!credential.user.equals(user) || !credential.password.equals(password));

   }

   public ServerSettings getSettings() {
      return this.settings;
   }

   private void initSession() {
      this.session = new SessionVariables();

      // Failures in setting @@SPID or registering built-in functions are reported as type-1
      // records and not thrown, so initialisation continues.
      try {
         this.session.set("@@SPID", ServerInfo.processId);
      } catch (DatabaseException e) {
         this.onRecord(1, "", 0, EncodingException.messageOf(e), null, null);
      }

      try {
         BuiltinFunction.registerAll();
      } catch (Exception e) {
         this.onRecord(1, "", 0, EncodingException.messageOf(e), null, null);
      }

   }

   // Sequence numbers wrap back to 1 before reaching 0xFFFF.
   private short nextSequence() {
      if(nextSequence == '\uffff') {
         nextSequence = 1;
      }

      // Returns the current value and then advances it, masked to 16 bits and cast to short, so
      // values above 32767 come out negative: 40000 is returned as -25536.
      return (short)('\uffff' & nextSequence++);
   }
}
