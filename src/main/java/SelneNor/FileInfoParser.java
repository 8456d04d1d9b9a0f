/*
 * Splits a line of field names on spaces and semicolons, then lets parseValues split a second line
 * the same way and pair each value with the name at the same position. Only the filename, filetime
 * and filesize names are kept; other names just use up a value. The names come from the
 * constructor or from setLine, so one of those must run before parseValues.
 */
package SelneNor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a fileInfo space/semicolon delimited line into name = value pairs.
 */
class FileInfoParser {

    private String[] names=null;
    private String line=null;
    private boolean parsed=false;

    private long fileSize=0L;
    private String fileTime="";
    private String fileName="";

    FileInfoParser(String fileinfo) {
        setLine(fileinfo);
    }

    public String getLine() {
        return line;
    }

    /**
     * Sets the line and tokenizes the names.
     */
    public void setLine(String line) {
        Vector v=new Vector();
        // Spaces and semicolons both act as separators and empty tokens are dropped, so "a; b"
        // gives two names.
        StringTokenizer st = new StringTokenizer(line, " ;");
        while(st.hasMoreTokens()) {
            v.add(st.nextToken().trim());
        }
        names = (String[])v.toArray(new String[0]);
        this.line = line;
    }

    public boolean isParsed() {
        return parsed;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the values corresponding to the names in FileInfo.
     *
     * @param fileinfovals
     */
    public void parseValues(String fileinfovals) {
      StringTokenizer valst = new StringTokenizer(fileinfovals, " ;");
      // Values beyond the last name are ignored, and if values run out first, the later fields
      // keep their earlier contents.
      for(int i=0; i < names.length; i++){
        if(!valst.hasMoreTokens()) {
          // no more values
          return;
        }
        String value = valst.nextToken();
        String name=names[i];
        if(name.equalsIgnoreCase("filename")){
          this.fileName=value;

        }else if(name.equalsIgnoreCase("filetime")) {
          // A repeated filetime name adds to the stored time with a space between, so names
          // "filetime filetime" and values "12:00 AM" give "12:00 AM"; calling parseValues again
          // adds to the same string.
          if(fileTime.length()>0){
            // append
            fileTime=fileTime+" ";
          }
          fileTime=fileTime+value;

        }else if(name.equalsIgnoreCase("filesize")) {
          // Long.parseLong throws NumberFormatException for a value that is not a decimal long,
          // and fields set earlier in the loop stay set.
          fileSize=Long.parseLong(value);

        }
      }
    }
}
