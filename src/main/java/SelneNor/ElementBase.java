/*
 * Abstract base for column elements that keeps a name, a parent link and a list of child objects,
 * and leaves structure, counting and value resolution to subclasses. Cursor info is built once
 * through createCursor and then wrapped with a new index on each cursorAt call. The six state
 * flags are not stored here; each is read from the parent, so an element without a parent reports
 * false for all of them unless a subclass overrides them.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.List;

public abstract class ElementBase extends NullValue implements Column
{
   private Column parent;
   private String name;
   /**
    * Shared ColumnInfo from createCursor, filled on the first cursorAt call and reused as the
    * template for every later cursor.
    */
   private ColumnInfo cache;
   private ArrayList<Object> children = new ArrayList<Object>();

   protected ElementBase( String name, Column parent )
   {
      super( null );
      this.parent = parent;
      this.name = name;
   }

   protected abstract ColumnInfo createCursor();

   @Override
   public ColumnInfo cursorAt( int index )
   {
      // If createCursor returns null, the cache stays null and createCursor is called again on the
      // next cursorAt.
      if( cache == null )
         cache = createCursor();
      // Each call returns a fresh ColumnInfo that pairs the requested index with the cached one,
      // so callers never get the same cursor object.
      return new ColumnInfo( index, cache );
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public Column getParent()
   {
      return parent;
   }

   @Override
   public void addChild( Object child )
   {
      children.add( child );
   }

   @Override
   public boolean hasChild( Object child )
   {
      // A null argument is never reported as a child, even if addChild stored a null.
      if( child == null )
         return false;

      for( Object cur : children )
         if( child == cur )
            return true;

      return false;
   }

   @Override
   public boolean hasAnyChild( List<Object> list )
   {
      if( list == null )
         return false;

      // Stops at the first list entry that is a child; an empty list gives false, like a null one.
      for( Object child : list )
         if( hasChild( child ) )
            return true;

      return false;
   }

   @Override
   public abstract void link( Toggleable first, Toggleable second ) throws Exception;
   @Override
   public abstract List<Toggleable> getChildren();
   @Override
   public abstract boolean isTerminal();
   @Override
   public abstract String getTypeName();
   @Override
   public abstract void accept( ColumnSource source ) throws Exception;
   @Override
   public abstract Value resolve( Row row ) throws Exception;
   @Override
   public abstract Value resolveAll( Row row ) throws Exception;
   @Override
   public abstract Column[] getAncestors();
   @Override
   public abstract int getCount();
   /**
    * Index and level are ignored at this level; subclasses that track them override these.
    */
   @Override
   public void setIndex( int index )
   {
   }

   @Override
   public abstract int getSize();

   @Override
   public void setLevel( int depth )
   {
   }

   @Override
   public String getDisplayName()
   {
      return getName();
   }

   @Override
   public boolean isMarked()
   {
      // True only when there is a parent and the parent reports the flag; the same rule applies to
      // the five flags below.
      return getParent() != null && getParent().isMarked();
   }

   @Override
   public boolean isPinned()
   {
      return getParent() != null && getParent().isPinned();
   }

   @Override
   public boolean isFrozen()
   {
      return getParent() != null && getParent().isFrozen();
   }

   @Override
   public boolean isActive()
   {
      return getParent() != null && getParent().isActive();
   }

   @Override
   public boolean isEnabled()
   {
      return getParent() != null && getParent().isEnabled();
   }

   @Override
   public boolean isOpen()
   {
      return getParent() != null && getParent().isOpen();
   }
}
