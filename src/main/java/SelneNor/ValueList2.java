/*
 * List field holding StringValue entries tagged with version and minimum version "12.0". addValue
 * appends an entry with a value, and setSize pads with empty entries or truncates. The row
 * accessors read or set text by index. encode concatenates the encodings of entries that have a
 * value and skips the rest.
 */
package SelneNor;

import java.util.Vector;

class ValueList2 extends BaseField {
   ValueList2(Object table, String name, String label, String mode, String s, int precision, int scale, int len) {
      super(table, name, label, mode, s, precision, scale, len);
   }

   @Override
   public void addValue(String v) {
      // The list is created lazily here; size and setSize dereference it directly, so they need it
      // to exist.
      if(this.values == null) {
         this.values = new Vector();
      }

      StringValue fd = new StringValue();
      fd.setVersion("12.0");
      fd.setMinVersion("12.0");
      fd.setValue(v);
      this.values.add(fd);
   }

   @Override
   String encode() throws EncodingException {
      if(this.values == null) {
         return "";
      } else {
         String result = "";

         for(int i = 0; i < this.values.size(); ++i) {
            StringValue fd = (StringValue)this.values.elementAt(i);
            if(fd.hasValue()) {
               result = result + fd.encode();
            }
         }

         return result;
      }
   }

   public int size() {
      return this.values.size();
   }

   public void setSize(int count) {
      int diff = count - this.size();
      if(diff < 0) {
         // Example: with 5 entries, setSize(3) gives diff -2 and Vector.setSize drops the last
         // two; setSize(7) appends two empty entries.
         this.values.setSize(count);
      } else {
         while(diff > 0) {
            StringValue fd = new StringValue();
            fd.setVersion("12.0");
            fd.setMinVersion("12.0");
            this.values.add(fd);
            --diff;
         }
      }

   }

   public StringValue getItem(int row) {
      // Out-of-range rows return null, which getText and getRawText turn into "" and the setters
      // ignore.
      return row >= 0 && row < this.size()?(StringValue)this.values.elementAt(row):null;
   }

   public String getText(int row) {
      StringValue fd = this.getItem(row);
      return fd == null?"":fd.getText();
   }

   public String getRawText(int row) {
      StringValue fd = this.getItem(row);
      return fd == null?"":fd.getRawText();
   }

   public void setText(int row, String v) throws EncodingException {
      StringValue fd = this.getItem(row);
      if(fd != null) {
         fd.setText(v);
      }

   }

   public void setRawText(int row, String s) throws EncodingException {
      StringValue fd = this.getItem(row);
      if(fd != null) {
         fd.setRawText(s);
      }

   }
}
