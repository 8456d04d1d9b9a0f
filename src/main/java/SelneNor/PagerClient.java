package SelneNor;

/**
 * This class wraps the SNPP protocol.
 */
public class PagerClient extends SocketClientBase
{
   private int state = OPERATION_NONE;
   private String pendingCommand = "";

   private String callerId = "";
   private String loginId = "";
   private String message = "";
   private String pagerId = "";
   private boolean singleLineMode = false;

   /**
    * The client listener provided to this client.
    */
   private PagerListener listener = null;


   /**
    * Creates a new pager client.
    *
    * @param client A PagerListener object to listen to events
    * @param context Passed on to the base client.
    */
   public PagerClient(Object client, Object context)
   {
      super(client, context);

      if(client instanceof PagerListener)
      {
         listener = (PagerListener)client;
      }

      setDelimiter(lineTerminator);
      setLineMode(true);

      // Default SNPP port.
      try
      {
         setRemotePort(444);
      }
      catch(EncodingException ex)
      {
      }

      resetFields();
   }

   /**
    * Sets the client object.
    *
    * @param client The new client object.
    */
   @Override
   public void setClient(Object client)
   {
      if(client instanceof PagerListener)
      {
         listener = (PagerListener)client;
      }

      super.setClient(client);
   }

   /**
    * Reads or sets the value of the given protocol-supported parameter.
    *
    * @param param The parameter to read or set.
    *
    * @return The parameter's value when reading, otherwise an empty string.
    */
   @Override
   protected String accessParameter(KeyValueParameter param)
   {
      String ret;

      if(param.matchesName("SingleLineMessage"))
      {
         if(param.isFlagOnly())
         {
            ret = singleLineMode + "";
         }
         else
         {
            singleLineMode = param.getBoolean();
            ret = "";
         }
      }
      else if(param.matchesName("LoginId"))
      {
         if(param.isFlagOnly())
         {
            ret = loginId;
         }
         else
         {
            loginId = param.getValue();
            ret = "";
         }
      }
      else
      {
         ret = super.accessParameter(param);
      }

      return ret;
   }

   /**
    * Connects to the server and logs in.  Calling this method
    * is optional; if you call sendPage and a connection hasn't already been
    * established, it will be established automatically.
    *
    * @throws EncodingException Thrown on any error during connecting.
    */
   public void connect()
      throws EncodingException
   {
      performAction(OPERATION_CONNECT);
   }

   /**
    * Forcibly disconnects from the server.
    *
    * @throws EncodingException Thrown on any error during disconnection.
    */
   @Override
   public void disconnect()
      throws EncodingException
   {
      performAction(OPERATION_DISCONNECT);
   }

   /**
    * Clears all the fields so that the pager may be reused.  This will
    * not disconnect existing connections.
    *
    * @throws EncodingException Thrown if the pager is busy.
    */
   @Override
   public void reset()
      throws EncodingException
   {
      performAction(OPERATION_CLEAR);
   }

   /**
    * Sends a page using the current settings, connecting first if
    * there is no connection established.
    *
    * @throws EncodingException Thrown on any error during sending.
    */
   public void sendPage()
      throws EncodingException
   {
      performAction(OPERATION_SEND_PAGE);
   }

   /**
    * Sends a command to the server and waits for the reply.
    *
    * @param cmd The command to send, or null to only read the reply.
    *
    * @throws EncodingException Thrown on any error during sending.
    */
   void sendCommand(String cmd)
      throws EncodingException
   {
      boolean error = false;

      // Output the command if necessary.

      if(cmd != null)
      {
         debug(0, cmd);
      }
      writeLine(cmd, "\r\n");

      // Wait for a response.

      while(true)
      {
         debug(1, lastReply);

         if(lastReply.length() > 0)
         {
            switch(lastReply.charAt(0))
            {
            case '1':
               break;

            case '2':
               if(lastReply.startsWith("214"))
               {
                  break;
               }
               return;

            case '3':
            case '8':
            case '9':
               return;

            default:
               error = true;
               break;
            }
         }
         else
         {
            error = true;
         }

         if(error == true)
         {
            throw new EncodingException(321, "SNPP protocol error. " + lastReply + ".");
         }

         waitForReply();
      }
   }


   // Helper methods

   /**
    * Helper method for paging, assumes that a connection has already
    * been established.
    *
    * @throws EncodingException Thrown on any error during sending.
    */
   private void sendPageBody()
      throws EncodingException
   {
      if(pagerId.length() == 0)
      {
         throw new EncodingException(324, "Please specify a pagerId.");
      }

      sendCommand("PAGE " + pagerId);

      // Send the message.

      if(singleLineMode == true)
      {
         sendCommand("MESS " + message);
      }
      else
      {
         sendCommand("DATA");
         sendCommand(message + "\r\n.");
      }

      sendCommand("SEND");
   }

   /**
    * Clears out all the fields.
    */
   private void resetFields()
   {
      pagerId = "";
      message = "";
      callerId = "";
      pendingCommand = "";
   }

   /**
    * Connects to the server if not already connected.
    *
    * @throws EncodingException Thrown on any error during connecting.
    */
   private void connectSession()
      throws EncodingException
   {
      if(isConnected() == false)
      {
         debug(2, "Connecting to SNPP server.");

         // Establish the connection.

         connectAndWait();

         try
         {
            // Read the greeting and log in.

            sendCommand(null);

            if(loginId.length() > 0)
            {
               sendCommand("LOGI " + loginId);
            }

            // Send the CALLERID command.

            if(callerId.length() > 0)
            {
               sendCommand("CALL " + callerId);
            }
         }
         catch(EncodingException se)
         {
            try
            {
               disconnectSession();
            }
            catch(EncodingException e)
            {
            }

            throw se;
         }
      }
   }

   /**
    * Disconnects from the server.
    *
    * @throws EncodingException Thrown on any error during disconnecting.
    */
   private void disconnectSession()
      throws EncodingException
   {
      if(isConnected() == true)
      {
         try
         {
            debug(2, "Forcing disconnection from SNPP server.");

            // Log off and disconnect.

            sendCommand("QUIT");
         }

         // Make sure to disconnect no matter what.

         finally
         {
            setConnected(false);
         }
      }
   }

   /**
    * Returns true if this pager is not performing an action.
    *
    * @return True if this pager is idle.
    */
   public boolean isIdle()
   {
      return state == OPERATION_NONE;
   }

   /**
    * Performs the specified operation.
    *
    * @param operation One of the operation constants.  OPERATION_NONE
    *  only waits.
    *
    * @throws EncodingException If this pager is busy or if an error
    *  occurs performing the operation.
    */
   public void performAction(int operation)
      throws EncodingException
   {
      executeAction(operation);
   }

   /**
    * Executes the specified action immediately.  This is a blocking call.
    *
    * @param operation The operation to perform, one of the OPERATION_*
    *  constants.  OPERATION_NONE only waits.
    *
    * @throws EncodingException If this pager is busy or the operation fails.
    */
   private void executeAction(int operation)
      throws EncodingException
   {
      // OPERATION_NONE only waits.
      if(operation == OPERATION_NONE)
      {
         waitIdle();
      }
      else
      {
         // Acquire the state lock.

         synchronized(stateLock)
         {
            if(state != OPERATION_NONE)
            {
               throw new EncodingException(323, "Busy performing current action.");
            }

            beginOperation();

            state = operation;
         }

         try
         {
            // Perform the operation.

            switch(operation)
            {
            case OPERATION_CONNECT:
               connectSession();
               break;

            case OPERATION_DISCONNECT:
               disconnectSession();
               break;

            case OPERATION_SEND_PAGE:
               // Send the page.
               connectSession();
               sendPageBody();
               break;

            case OPERATION_CLEAR:
               resetFields();
               break;

            case OPERATION_SEND_PENDING_CMD:
               if(pendingCommand.length() > 0)
               {
                  sendCommand(pendingCommand);
               }
               break;
            }

         }
         // Take care of anything that happened.

         finally
         {
            synchronized(stateLock)
            {
               try
               {
                  // Only do this if there was an error.

                  if(getError() != null)
                  {
                     EncodingException se = getError();

                     if(se.getCode() == 201)
                     {
                        try
                        {
                           closeSocket(false, false);
                        }
                        catch(EncodingException ex)
                        {
                        }
                     }

                     // Throw the error to the user.

                     throwLastError();
                  }
               }
               finally
               {
                  // This has to be done no matter what.

                  state = OPERATION_NONE;

                  endOperation();
               }
            }
         }
      }
   }

   /**
    * Gets the current server name.
    *
    * @return The current server name.
    */
   public String getServerName()
   {
      return getRemoteHost();
   }

   /**
    * Sets the current server name.
    *
    * @param server The server name.
    *
    * @throws EncodingException Thrown if the server name cannot be set.
    */
   public void setServerName(String server)
      throws EncodingException
   {
      try
      {
         setRemoteHost(server);
      }
      catch(EncodingException e)
      {
         throw e;
      }
   }

   /**
    * Gets the current server port.
    *
    * @return The current server port.
    */
   public int getPort()
   {
      return getRemotePort();
   }

   /**
    * Sets the current server port.
    *
    * @param port The server port.
    *
    * @throws EncodingException Thrown if the port cannot be set.
    */
   public void setPort(int port)
      throws EncodingException
   {
      setRemotePort(port);
   }

   /**
    * Gets the current pager id setting.
    *
    * @return The pager id.
    */
   public String getPagerId()
   {
      return pagerId;
   }

   /**
    * Sets the current pager id setting.
    *
    * @param pagerId The new pager id.
    */
   public void setPagerId(String pagerId)
   {
      this.pagerId = (pagerId != null) ? pagerId : "";
   }

   /**
    * Gets the current message setting.
    *
    * @return The message.
    */
   public String getMessage()
   {
      return message;
   }

   /**
    * Sets the current message setting.
    *
    * @param message The new message.
    */
   public void setMessage(String message)
   {
      this.message = (message != null) ? message : "";
   }

   /**
    * Gets the current caller ID setting.
    *
    * @return The caller ID.
    */
   public String getCallerId()
   {
      return callerId;
   }

    /**
    * Sets the current caller ID setting.
    *
    * @param callerId The new caller ID.
    */
   public void setCallerIdValue(String callerId)
   {
      this.callerId = (callerId != null) ? callerId : "";
   }

   /**
    * Sends the given command to the server.  Nothing is sent if the
    * command is null or empty.
    *
    * @param command The command to send.
    *
    * @throws EncodingException Thrown on any error during sending.
    */
   public void sendPendingCommand(String command)
      throws EncodingException
   {
      pendingCommand = (command != null) ? command : "";

      executeAction(OPERATION_SEND_PENDING_CMD);
   }


   // Socket callback overrides

   /**
    * Passes a protocol message on to the client listener.
    */
   @Override
   public void onProtocolMessage(String dir, int commandCode, String command, String type)
   {
      if(listener != null)
      {
         listener.onProtocolMessage(dir, commandCode, command);
      }
   }

   /**
    * Called when a connection attempt completes.
    */
   @Override
   public void onConnected(int state, String detail)
   {
      // Figure out what to do.

      if(state == 0)
      {
         debug(2, "Connected.");
      }
      else
      {
         reportError(
            new EncodingException(322, "Error communicating with server."));
      }
   }

   /**
    * Called when the connection is closed.
    */
   @Override
   public void onDisconnected(int state, String detail)
   {
      // Figure out what to do.

      if(state == 0)
      {
         debug(2, "Disconnected.");
      }
      else
      {
         reportError(
            new EncodingException(322, "Error communicating with server."));
      }
   }

   /**
    * Sends text to the client listener's debug output.
    */
   @Override
   public void debug(int level, String text)
   {
      if(listener != null)
      {
         listener.onDebug(level, text);
      }
   }

   /**
    * Passes an error on to the client listener.
    */
   @Override
   public void onError(int source, String exception)
   {
      if(listener != null)
      {
         listener.onError(source, exception);
      }
   }

   // Operations.
   protected static final int OPERATION_NONE = 0;
   protected static final int OPERATION_CONNECT = 1;
   protected static final int OPERATION_DISCONNECT = 2;
   protected static final int OPERATION_SEND_PAGE = 3;
   protected static final int OPERATION_CLEAR = 4;
   protected static final int OPERATION_SEND_PENDING_CMD = 5;
}
