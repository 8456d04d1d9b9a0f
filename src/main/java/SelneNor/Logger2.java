package SelneNor;

/**
 * Interface for logging events.  Provides a single point for logging error, status, debugging, and other messages
 */
public interface Logger2
{
   /** Logs information at designated log level
    * @param level Logging level
    * @param message Message to be logged
    */
   void logMessage(int level, String message);

   /** Logs detailed information at designated log level
    * @param level Logging level
    * @param category Log category
    * @param filename Log filename
    * @param line_number Line number to be logged at
    * @param vendor_code Vendor code
    * @param time_ms Time (milliseconds)
    * @param message Message to be logged
    * @param ui_message Additional UI message to be logged
    */
   void logDetailed(int level, String category, String filename, int line_number, int vendor_code, int time_ms, String message, boolean ui_message);
}
