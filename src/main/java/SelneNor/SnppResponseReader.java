package SelneNor;

/**
 * Socket client that decodes the escape sequences in the received data
 * and passes the results to a listener.
 */
public class SnppResponseReader extends SocketClientBase
{
   private int state;
   private boolean binaryMode;
   private Accumulator buffer;

   private ResponseSink listener;

   public SnppResponseReader(Object client, Object context)
   {
      super(client, context);
      state = 1;
      binaryMode = false;
      buffer = new Accumulator();
      listener = null;

      // Copy the client if needed.
      if(client instanceof ResponseSink)
      {
         listener = (ResponseSink)client;
      }

      resetState();


   }

   /**
    * Resets the state of the object.
    */
   @Override
   public void reset()
   {
      resetState();
   }

   private void resetState()
   {
      state = 1;
      binaryMode = false;
      buffer = new Accumulator();

      // Default port.

      try
      {
         setRemotePort(23);
      }
      catch(EncodingException ex)
      {
      }

      defaultRemotePort = 23;

   }

   /**
    * Sets the server and connects to it.
    *
    * @param host The server to connect to.
    */
   public void connect(String host)
      throws EncodingException
   {
      setRemoteHost(host);
      setConnected(true);
   }

   @Override
   void beginOperation()
   {
      super.beginOperation();
      endOperation();
   }

   /**
    * Takes the timeout from the base client; a timeout of 0 becomes 1.
    */
   @Override
   void applyTimeout()
   {
      timeout = getTimeout();

      if(timeout == 0)
      {
         timeout = 1;
      }
   }

   /**
    * Writes a number of bytes to the server immediately.
    */
   public void writeBytes(byte[] data, int off, int len)
      throws EncodingException
   {
      write(data, off, len);
   }

   /**
    * Sends an escaped code and its parameter to the server immediately.
    */
   public void sendEscape(byte code, byte param)
      throws EncodingException
   {
      writeCommand(new byte[] {-1, code, param});
   }

   /**
    * Turns on or off binary mode.
    */
   public void setBinaryMode(boolean mode)
   {
      binaryMode = mode;
   }

   /**
    * Returns the binary mode state.
    */
   public boolean isBinaryMode()
   {
      return binaryMode;
   }

   /**
    * Writes a number of bytes to the server immediately.
    */
   public void writeBytes(byte[] data)
      throws EncodingException
   {
      writeBytes(data, 0, data.length);
   }

   /**
    * Sends an escaped byte to the server immediately.
    */
   public void sendByte(int b)
      throws EncodingException
   {
      byte[] data = new byte[2];
      data[0] = -1;
      data[1] = (byte)b;
      writeCommand(data);
   }

   /**
    * Sends escape code -3 with the given value.
    *
    * @param status The value to send.
    *
    * @throws EncodingException Thrown if the message cannot be sent.
    */
   public void sendStatusCode(int status)
      throws EncodingException
   {
      sendEscape((byte)-3, (byte)status);
   }

   /**
    * Sends escape code -2 with the given value.
    *
    * @param len The value to send.
    *
    * @throws EncodingException Thrown if the message cannot be sent.
    */
   public void sendLength(int len)
      throws EncodingException
   {
      sendEscape((byte)-2, (byte)len);
   }

   /**
    * Sends escape code -5 with the given value.
    *
    * @param prefix The value to send.
    *
    * @throws EncodingException Thrown if the message cannot be sent.
    */
   public void sendChunkType(int prefix)
      throws EncodingException
   {
      sendEscape((byte)-5, (byte)prefix);
   }

   /**
    * Sends escape code -4 with the given value.
    *
    * @param postfix The value to send.
    *
    * @throws EncodingException Thrown if the message cannot be sent.
    */
   public void sendChunkEnd(int postfix)
      throws EncodingException
   {
      sendEscape((byte)-4, (byte)postfix);
   }

   /**
    * Writes the specified data as a chunk.
    *
    * @param data The data of the chunk to send.
    */
   public void writeChunk(byte[] data)
      throws EncodingException
   {
      writeChunk(data, 0, data.length);
   }

   /**
    * Writes the specified data between two empty commands.
    *
    * @param data The data of the chunk to send.
    * @param off The starting offset into the data.
    * @param len The length of the data to send.
    */
   public void writeChunk(byte[] data, int off, int len)
      throws EncodingException
   {
      writeCommand(
         new byte[]
         {
         });

      write(data, off, len);

      writeCommand(
         new byte[]
         {
         });
   }

   /**
    * Flushes the temporary buffer and sends its contents to onBody().
    */
   private void flushBuffer()
   {
      if(buffer.size() > 0)
      {
         onBody(buffer.toByteArray());
         buffer.clear();
      }
   }


   /**
    * Handles data received from the server.  Decodes the escape
    * sequences and passes the results to the listener.
    */
   @Override
   public void onDataIn(byte[] data, boolean remaining)
   {
      byte b;

      // Loop through everything that was received.

      for(int i = 0; i < data.length; i++)
      {
         if(binaryMode == true)
         {
            buffer.append(data, i, data.length - i);
            flushBuffer();
            return;
         }

         b = data[i];

         // What state are we in?

         switch(state)
         {
         case 1:

            // Looking for an escape byte.

            if(b == -1)
            {
               state = 2;
            }
            else
            {
               buffer.add(b);
            }
            break;

         case 2:

            // Looking for a second escape byte, or
            // for a specific code.

            if(b == -1)
            {
               buffer.add((byte)-1);
               state = 1;
            }
            else
            {
               flushBuffer();

               if(b == -3)
               {
                  state = 5;
               }
               else if(b == -2)
               {
                  state = 6;
               }
               else if(b == -5)
               {
                  state = 7;
               }
               else if(b == -4)
               {
                  state = 8;
               }
               else if(b == -6)
               {
                  state = 3;
               }
               else
               {
                  // Pass any other code on and go back to state one.

                  onByte(b);
                  state = 1;
               }
            }
            break;

         case 3:

            // Looking for the end of a chunk, or for an escaped
            // data byte.

            if(b == -1)
            {
               state = 4;
            }
            else
            {
               buffer.add(b);
            }
            break;

         case 4:

            // Keep an escaped data byte, or end the chunk on -16.

            if(b == -1)
            {
               buffer.add((byte)-1);
               state = 3;
            }
            else if(b == -16)
            {
               if(buffer.size() > 0)
               {
                  onChunkData(buffer.toByteArray());
                  buffer.clear();
               }

               state = 1;
            }
            else
            {
               // Invalid escape sequence!

               reportError(
                  new EncodingException(4001, "Invalid server response."));
               return;
            }
            break;

         case 5:

            onStatusCode(b);
            state = 1;
            break;

         case 6:

            onLength(b);
            state = 1;
            break;

         case 7:

            onChunkType(b);
            state = 1;
            break;

         case 8:

            onChunkEnd(b);
            state = 1;
            break;
         }
      }

      // Send all that data down; a sub-option's data waits for its end.

      if(state != 3 && state != 4)
         flushBuffer();
   }

   public void onByte(int b)
   {
      if(listener != null)
      {
         listener.writeInt(b);
      }
   }

   @Override
   public void onConnected(int state, String detail)
   {
      if(listener != null)
      {
         listener.writeField(state, detail);
      }
   }

   @Override
   public void onProtocolMessage(String dir, int commandCode, String command, String type)
   {
      if(listener != null)
      {
         listener.writeEntry(dir, commandCode, command);
      }
   }

   @Override
   public void onDisconnected(int state, String detail)
   {
      if(listener != null)
      {
         listener.writeNamedField(state, detail);
      }
   }

   public void onBody(byte[] data)
   {
      if(listener != null)
      {
         listener.writeBytes(data);
      }
   }

   public void onStatusCode(int status)
   {
      if(listener != null)
      {
         listener.writeLength(status);
      }
   }

   public void onLength(int len)
   {
      if(listener != null)
      {
         listener.writeByte(len);
      }
   }

   @Override
   public void onError(int source, String text)
   {
      if(listener != null)
      {
         listener.writeTypedField(source, text);
      }
   }

   @Override
   public void onClose()
   {
      super.onClose();

      if(listener != null)
      {
         listener.startRecord();
      }
   }

   public void onChunkData(byte[] data)
   {
      if(listener != null)
      {
         listener.writeRawBytes(data);
      }
   }

   public void onChunkType(int prefix)
   {
      if(listener != null)
      {
         listener.writeCount(prefix);
      }
   }

   public void onChunkEnd(int end)
   {
      if(listener != null)
      {
         listener.writeFlag(end);
      }
   }
}
