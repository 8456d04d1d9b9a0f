/*
 * Keeps one context per thread in a static ThreadLocal: set stores a WebContext built from the
 * given servlet objects, get and current return it cast to RecordSource, and clear stores null.
 */
package SelneNor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the current request context for each thread.
 */
public final class RequestContext2
{
   private static Holder holder = new Holder();

   public static void clear()
   {
      holder.set(null);
   }

   public static void set(ServletContext servletContext, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
   {
      holder.set(new WebContext(servletContext, httpRequest, httpResponse));
   }

   public static RecordSource get()
   {
      return (RecordSource)holder.get();
   }

   public static RecordSource current()
   {
      return get();
   }

   private static class Holder extends ThreadLocal
   {
      @Override
      public Object initialValue()
      {
         // A thread that never called set gets null from get.
         return null;
      }
   }
}
