/*
 * Declares logging calls: plain messages at levels from trace to fatal, and forms that add an
 * event id, arguments, an entity, a key-value pair or a category.
 */
package SelneNor;

public interface MessageLogger
{
  void debug( String message );

  void info( String message );

  void logFull( String category, String key, String value, boolean global );

  void warn( String message );

  void logCode( int eventId, String message );

  void logArgs( String message, String[] args );

  void error( String message );

  void fatal( String message );

  void trace( String message );

  void logKeyed( String message, String entity );

  void logEvent( String category, String key, String value, boolean global );

  void logPair( String key, String value );

  void log( String message );
}
