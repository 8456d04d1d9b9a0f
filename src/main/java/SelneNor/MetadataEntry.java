package SelneNor;

/** The attributes a table script gives a column (ISPSEUDOCOLUMN, ISKEY, ...), by name. */
public interface MetadataEntry {

    String getValue(String attribute);
}
