package SelneNor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class IniFile {
   // Lower-cased section name -> index of its first occurrence in sections
   private HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();
   private Vector<IniSettings> sections = new Vector<IniSettings>();

   public IniFile() {
      keyIndex.put("", sections.size());
      sections.add(new IniSettings(null));
   }

   public Vector<String> getSectionNames() {
      Vector v = new Vector();

      for(int i = 0; i < sections.size(); ++i) {
         v.add(sections.get(i).getName());
      }

      return v;
   }

   public Vector<Integer> findSections(String section) {
      if(section == null) {
         section = "";
      }

      Vector indexes = new Vector();

      for(int i = 0; i < sections.size(); ++i) {
         if(StringUtils2.equalsIgnoreCase(section, sections.get(i).getName())) {
            indexes.add(Integer.valueOf(i));
         }
      }

      return indexes;
   }

   public void removeSection(int index) {
      if(isValidIndex(index)) {
         String secLowerCase = StringUtils2.toLowerCase(sections.get(index).getName());
         keyIndex.remove(secLowerCase);
         sections.removeElementAt(index);
         // Shift the indexes of all sections that followed the removed one
         Enumeration e; 
         for(e = StringUtils2.keys(keyIndex); e.hasMoreElements(); ) {
            String sectionName = (String)e.nextElement();
            int ti = keyIndex.get(sectionName).intValue();
            if(ti > index) {
               keyIndex.put(sectionName, Integer.valueOf(ti - 1));
            }
         }

      }
   }

   public void removeSection(String section) {
      if (section == null)
         section = "";

      section = StringUtils2.toLowerCase(section);
      if (keyIndex.containsKey(section))
         removeSection(keyIndex.get(section).intValue());

   }

   public int addSection(String section) {
      if(section == null) {
         section = "";
      }

      IniSettings ss = new IniSettings(section);
      sections.add(ss);
      int index = sections.size() - 1;
      String secLowerCase = StringUtils2.toLowerCase(section);
      if(!keyIndex.containsKey(secLowerCase)) {
         keyIndex.put(secLowerCase, Integer.valueOf(index));
      }

      return index;
   }

   public boolean hasSection(String section) {
      if(section == null) {
         section = "";
      }

      return keyIndex.containsKey(StringUtils2.toLowerCase(section));
   }

   public boolean isValidIndex(int index) {
      return index >= 0 && index < sections.size();
   }

   public Vector<String> getKeys(String section) {
      return getValues(section, null);
   }

   public Vector<String> getKeys(int index) {
      return getValues(index, null);
   }
   public Vector<String> getValues(String section, String key) {
      if (section == null)
         section = "";
      section = StringUtils2.toLowerCase(section);
      if (!keyIndex.containsKey(section))
         return null;
      else
         return this.getValues(keyIndex.get(section).intValue(), key);
   }

   public Vector<String> getValues(int index, String key) {
      if (!isValidIndex(index)) {
         return null;
      } else {
         IniSettings ss = sections.get(index);
         return ss.findKeys(key);
      }
   }
   public boolean hasKey(String section, String key) {
      if(section == null) {
         section = "";
      }

      section = StringUtils2.toLowerCase(section);
      if(!keyIndex.containsKey(section)) {
         return false;
      } else {
         return hasKey(keyIndex.get(section).intValue(), key);
      }
   }

   public boolean hasKey(int index, String key) {
      if(!isValidIndex(index)) {
         return false;
      } else {
         IniSettings ss = sections.get(index);
         return ss.hasKey(key);
      }
   }

   public String getValue(String section, String key) {
      if(section == null) {
         section = "";
      }

      section = StringUtils2.toLowerCase(section);
      if(!keyIndex.containsKey(section)) {
         return null;
      } else {
         return getValue(keyIndex.get(section).intValue(), key);
      }
   }

   public String getValue(int index, String key) {
      if(!isValidIndex(index)) {
         return null;
      } else {
         IniSettings ss = sections.get(index);
         return ss.getValue(key);
      }
   }

   public void setValue(String section, String key, String value) {
      if(section == null) {
         section = "";
      }

      String secLowerCase = StringUtils2.toLowerCase(section);
      int index = -1;
      if(keyIndex.containsKey(secLowerCase)) {
         index = keyIndex.get(secLowerCase).intValue();
      } else if(value != null) {
         index = addSection(section);
      }

      if(isValidIndex(index)) {
         IniSettings ss = sections.get(index);
         ss.setValue(key, value);
      }

   }

   public void setValue(int index, String key, String value) throws QbException3 {
      if(isValidIndex(index)) {
         IniSettings ss = sections.get(index);
         ss.setValue(key, value);
      } else {
         throw new WrappedOAuthException("No such section.");
      }
   }

   public void removeKey(String section, String key) {
      this.setValue(section, key, null);
   }

   public void removeKey(int si, String key) throws QbException3 {
      this.setValue(si, key, null);
   }

   public void setRawLine(String section, String line) {
      if(line == null) {
         return;
      }

      if(section == null) {
         section = "";
      }

      String secLowerCase = StringUtils2.toLowerCase(section);
      int index = -1;
      if(keyIndex.containsKey(secLowerCase)) {
         index = keyIndex.get(secLowerCase).intValue();
      } else {
         index = addSection(section);
      }

      if(isValidIndex(index)) {
         IniSettings ss = sections.get(index);
         ss.addComment(line);
      }

   }

   public void setRawLine(int index, String line) throws QbException3 {
      if(isValidIndex(index)) {
         IniSettings ss = sections.get(index);
         ss.addComment(line);
      } else {
         throw new WrappedOAuthException("No such section.");
      }
   }

   public void saveWithBackup(String fileName) throws QbException3 {
      String backupFile = fileName + ".bak";
      if(StringUtils2.fileExists(fileName)) {
         if(StringUtils2.fileExists(backupFile)) {
            StringUtils2.deleteFile(backupFile);
         }

         StringUtils2.copyFile(fileName, backupFile);
      }

      boolean saved = false;

      try {
         save(fileName);
         saved = true;
      } finally {
         // Drop the backup on success, otherwise restore it
         if(saved) {
            if(StringUtils2.fileExists(backupFile)) {
               StringUtils2.deleteFile(backupFile);
            }
         } else if(StringUtils2.fileExists(backupFile)) {
            if(StringUtils2.fileExists(fileName)) {
               StringUtils2.deleteFile(fileName);
            }

            StringUtils2.copyFile(backupFile, fileName);
         }

      }

   }

   public void save(String fileName) throws QbException3 {
      save((RequestContext3)null, fileName);
   }

   public void save(RequestContext3 context, String fileName) throws QbException3 {
      if(StringUtils2.isNullOrEmpty(fileName)) {
         throw new WrappedOAuthException("Filename must be set.");
      } else {
         OutputStream ostr = null;
         if(context == null) {
            try {
               ostr = new FileOutputStream(fileName);
            } catch (FileNotFoundException e) {
               throw new WrappedOAuthException("Cannot open file: " + StringUtils2.errorMessage(e));
            }
         } else {
            ostr = PathJoiner.openOutputStream(context, fileName, true);
         }

         try {
            write(ostr);
         } finally {
            if(ostr != null) {
               try {
                  ostr.close();
               } catch (IOException e) {
               }
            }

         }

      }
   }

   public void write(OutputStream ostream) throws QbException3 {
      if(ostream == null) {
         throw new WrappedOAuthException("OutputStream is null.");
      } else {
         for(int i = 0; i < sections.size(); ++i) {
            IniSettings sec = sections.get(i);
            byte[] bBuffer = StringUtils2.getBytes(sec.serialize(), "utf-8");
            if(bBuffer != null) {
               try {
                  ostream.write(bBuffer);
               } catch (IOException e) {
                  throw new WrappedOAuthException("Write error: " + StringUtils2.errorMessage(e));
               }
            }
         }

      }
   }

   public static IniFile load(String fileName) throws QbException3 {
      return load((RequestContext3)null, fileName);
   }

   public static IniFile load(RequestContext3 context, String fileName) throws QbException3 {
      if(StringUtils2.isNullOrEmpty(fileName)) {
         throw new WrappedOAuthException("Filename must be set.");
      } else if(!StringUtils2.fileExists(fileName)) {
         throw new WrappedOAuthException("\"" + fileName + "\" is not exist.");
      } else {
         InputStream istr = null;
         if(context == null) {
            try {
               istr = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
               throw new WrappedOAuthException("Cannot open file: " + StringUtils2.errorMessage(e));
            }
         } else {
            istr = PathJoiner.openInputStream(context, fileName);
         }

         return read(istr);
      }
   }

   public static IniFile read(InputStream istream) throws QbException3 {
      if(istream == null) {
         throw new WrappedOAuthException("InputStream is null.");
      } else {
         IniFile iniFile = new IniFile();
         byte[] bs = StringUtils2.readAll(istream);
         String fileData = StringUtils2.newString(bs, "utf-8");
         String[] lines = StringUtils2.split(fileData, false, "\n");
         IniSettings section = iniFile.sections.get(0);

         for(int i = 0; i < lines.length; ++i) {
            String line = StringUtils2.trim(lines[i]);
            if(line.startsWith("[") && line.endsWith("]")) {
               String secName = line.substring(1, line.length() - 1);
               section = new IniSettings(secName);
               String secLowerCase = StringUtils2.toLowerCase(secName);
               if(!iniFile.keyIndex.containsKey(secLowerCase)) {
                  iniFile.keyIndex.put(secLowerCase, Integer.valueOf(iniFile.sections.size()));
               }

               iniFile.sections.add(section);
            } else {
               section.parseLine(line);
            }
         }

         return iniFile;
      }
   }

   public static String escapeValue(String value) {
      if(StringUtils2.isNullOrEmpty(value)) {
         return "";
      } else {
         int i = 0;
         StringBuffer sb = new StringBuffer();
         // Quote values with surrounding whitespace or special characters
         boolean quote = StringUtils2.trim(value).length() != value.length();
         if(!quote && (value.contains(";") || value.contains("#") || value.contains("=") || value.contains(":") || value.contains("\"") || value.contains("\'"))) {
            quote = true;
         }

         if(quote) {
            sb.append('\"');
         }

         for(i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);
            switch(ch) {
               case '\u0000':
                  sb.append("\\0");
                  break;
               case '\b':
                  sb.append("\\b");
                  break;
               case '\t':
                  sb.append("\\t");
                  break;
               case '\n':
                  sb.append("\\n");
                  break;
               case '\f':
                  sb.append("\\f");
                  break;
               case '\r':
                  sb.append("\\r");
                  break;
               case '\"':
                  if(quote) {
                     sb.append('\\');
                  }

                  sb.append(ch);
                  break;
               case '\\':
                  sb.append("\\\\");
                  break;
               default:
                  if(ch >= ' ' && (ch < 128 || ch >= 160) && (ch < 8192 || ch >= 8448)) {
                     sb.append(ch);
                  } else {
                     String is = "000" + StringUtils2.toHex(ch, 4, false);
                     sb.append("\\x" + is.substring(is.length() - 4));
                  }
            }
         }

         if(quote) {
            sb.append('\"');
         }

         return sb.toString();
      }
   }

   public static String unescapeValue(String value) {
      StringBuffer sb = new StringBuffer();
      if(value == null) {
         return sb.toString();
      } else {
         if(value.startsWith("\"") && value.endsWith("\"") || value.startsWith("\'") && value.endsWith("\'")) {
            value = value.substring(1, value.length() - 1);
         }

         for(int i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);
            if(ch == 92 && i < value.length() - 1) {
               char ch2 = value.charAt(i + 1);
               switch(ch2) {
                  case 34:
                  case 35:
                  case 39:
                  case 58:
                  case 59:
                  case 61:
                  case 92:
                     sb.append(ch2);
                     ++i;
                     continue;
                  case 48:
                     sb.append('\u0000');
                     ++i;
                     continue;
                  case 98:
                     sb.append('\b');
                     ++i;
                     continue;
                  case 102:
                     sb.append('\f');
                     ++i;
                     continue;
                  case 110:
                     sb.append('\n');
                     ++i;
                     continue;
                  case 114:
                     sb.append('\r');
                     ++i;
                     continue;
                  case 116:
                     sb.append('\t');
                     ++i;
                     continue;
                  default:
                     // \xHHHH escape
                     if(ch2 == 120 && i < value.length() - 5) {
                        char ch2a = value.charAt(i + 2);
                        char ch2b = value.charAt(i + 3);
                        char ch2c = value.charAt(i + 4);
                        char ch2d = value.charAt(i + 5);
                        if(isHexDigit(ch2a) && isHexDigit(ch2b) && isHexDigit(ch2c) && isHexDigit(ch2d)) {
                           sb.append((char)((hexValue(ch2a) << 12) + (hexValue(ch2b) << 8) + (hexValue(ch2c) << 4) + hexValue(ch2d)));
                           i += 5;
                           continue;
                        }
                        break;
                     }
               }
            }

            sb.append(ch);
         }

         return sb.toString();
      }
   }

   private static boolean isHexDigit(char ch) {
      return ch >= 48 && ch <= 57 || ch >= 65 && ch <= 70 || ch >= 97 && ch <= 102;
   }

   private static int hexValue(char ch) {
      int i = ch - 48;
      if(ch >= 97 && ch <= 102) {
         i -= 32;
      }

      if(i > 9) {
         i -= 7;
      }

      return i;
   }
}
