package SelneNor;

import java.util.Vector;

/**
 * A row of the PROVIDER_TYPES rowset (sp_provider_types_100_rowset): a data type the server
 * offers, as OLE DB describes it.
 */
public class TypeInfoEntry {
  private final Object[] values;
  private final int dataType;
  private final int bestMatch;

  public TypeInfoEntry(String typeName, int dataType, int columnSize, String literalPrefix, String literalSuffix,
      String createParams, int isNullable, int caseSensitive, int searchable, int unsignedAttribute, int fixedPrecScale,
      int autoUniqueValue, String localTypeName, int minimumScale, int maximumScale, String guid, String typeLib,
      String version, int isLong, int bestMatch, int isFixedLength) {
    this.dataType = dataType;
    this.bestMatch = bestMatch;
    this.values = new Object[] { typeName, Integer.valueOf(dataType), Integer.valueOf(columnSize), literalPrefix,
        literalSuffix, createParams, flag(isNullable), flag(caseSensitive), Integer.valueOf(searchable),
        flag(unsignedAttribute), flag(fixedPrecScale), flag(autoUniqueValue), localTypeName, scale(minimumScale),
        scale(maximumScale), guid, typeLib, version, flag(isLong), flag(bestMatch), flag(isFixedLength) };
  }

  /** -1 stands for "not applicable" (NULL). */
  private static Object flag(int value) {
    return value < 0 ? null : Boolean.valueOf(value != 0);
  }

  private static Object scale(int value) {
    return value < 0 ? null : Integer.valueOf(value);
  }

  public int getDataType() {
    return dataType;
  }

  public int getBestMatch() {
    return bestMatch;
  }

  public Vector toRow() {
    Vector row = new Vector();
    for (int i = 0; i < values.length; i++)
      row.add(values[i]);
    return row;
  }
}
