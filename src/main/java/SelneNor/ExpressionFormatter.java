/*
 * Builds a string from a list of FormatPart objects: the first part produces the starting text
 * from a source expression and an item, and each later part transforms the text produced so far.
 * In single mode the item is the request's current item, the internal "_feeds" item for a source
 * starting with '@', or an item named by itemRef; in multi mode the item name and source go to
 * formatByName. With no parts the result is the empty string.
 */
package SelneNor;

import java.util.Vector;

class ExpressionFormatter
{
   static final int MODE_SINGLE = 0;
   static final int MODE_MULTI = 1;

   /**
    * MODE_SINGLE unless changed; a value other than the two constants leaves the first part
    * unapplied, so the text stays empty.
    */
   int mode;
   ValueExpression primarySource;
   ValueExpression itemRef;
   Vector parts = new Vector();

   ExpressionFormatter()
   {
      mode = MODE_SINGLE;
   }

   public String format( RequestContext req, ElementNode node )
                                  throws QbException3
   {
      String str = "";

      FormatPart pp;
      for( int i=0; i<parts.size(); i++ )
      {
         pp = (FormatPart)parts.elementAt( i );
         if( i==0 )
         {
            String src = primarySource == null ? null : primarySource.evaluate( req );
            if( mode == MODE_SINGLE )
            {
            	DataItem item = null;
            	// For example a source "@title" with no itemRef switches srcMode from 2 to 4,
            	// reads from "_feeds", and passes "title" to formatItem once the '@' is stripped
            	// below.
            	int srcMode = 2;
               boolean isDriver = false;
               if( itemRef == null )
               {
            	   isDriver = true;
            	   item = req.getCurrentItem();
            	   // a source starting with '@' is read from the feeds item
            	   if( src != null && src.length() > 0 && src.charAt( 0 )=='@' )
            	   {
            		   srcMode = 4;
            		   item = req.getInternalItem("_feeds");
            	   }
               }
               else
               {
                  // Item names beginning with an underscore are flagged as driver items, as is the
                  // implicit current item.
                  if( itemRef.evaluate(req).startsWith( "_" ) )
                  {
                     isDriver = true;
                  }
                  item = req.getItem( itemRef.evaluate(req) );
                  if( item == null )
                  {
                	  throw new ScriptErrorException( "rsb:format", "Item "+itemRef.evaluate(req)+
                	          " specified in the formatter, does not exist." , node );
                  }
               }
               if( srcMode == 4 )
                  str = pp.formatItem( req, item, isDriver, src.substring(1),
                        srcMode );
               else str = pp.formatItem( req, item, isDriver, src,
                        srcMode );
            }
            else if( mode == MODE_MULTI )
            {
               String iName = null;
               if( itemRef != null )
                  iName = itemRef.evaluate( req );
               str = pp.formatByName( req, iName, src );
            }
         }
         else
         {
            // A null result from an earlier part becomes an empty string before the next part
            // applies.
            if( str == null ) str = "";
            str = pp.apply( req, str );
         }
      }
      return str;
   }
}
