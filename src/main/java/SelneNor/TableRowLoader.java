package SelneNor;

import java.util.Vector;

/**
 * 
 * This class will be responsible to get the input data for the specified table.
 * 
 * The call will be done through the static method loadRows.
 * 
 * At present, the data is coming from:
 * 
 * - an intermediate table (ie: #temp1),
 * - hardcoded JSON,
 * - hardcoded XML,
 *
 */

public class TableRowLoader {

  /**
   * Classification order matters. Text wrapped in <> is taken as XML and text wrapped in {} as
   * JSON, before any "#temp" check.
   */
  public static ParamMap[] loadRows(IntermediateTableStore self, String dataSource, String dataSourceParameter, String rootTag, boolean checkXml, boolean checkJson) throws Exception {
    
    ParamMap[] rows = null;
    boolean isIntermediateTable = false;
    boolean isXmlInputString=false;
    boolean isJsonInputString=false;
    // Quotes are removed before trimming. If the result is null or empty, no branch runs and null
    // is returned without error.
    String localDataSource = StringUtils2.trim(StringUtils2.unquote(dataSource));
    
    if ( !StringUtils2.isNullOrEmpty(localDataSource)) {
      
      int posTempTableSuffix = -1;
      
      //Intermediate table or hardcoded json/xml?
      if (localDataSource.startsWith("<") && localDataSource.endsWith(">")) {
        //Probably a hardcoded xml.
        isXmlInputString = true;
      }
      else if (localDataSource.startsWith("{") && localDataSource.endsWith("}")) {
        //Probably a hardcoded json.
        isJsonInputString = true;  
      }
      // check for temp table
      else if ((posTempTableSuffix = localDataSource.toLowerCase().indexOf("#temp")) > 0) {
        
        //Is actually an intermediate table
        isIntermediateTable = true;
        // Cuts at the first "#temp" in any case: "Orders#Temp1" reads table "Orders". A name that
        // starts with "#temp" is not treated as a table.
        localDataSource = localDataSource.substring(0, localDataSource.toLowerCase().indexOf("#temp"));
      }
          
      //Load in row input parsing the xml aggregate
      if (isXmlInputString && checkXml) {
              
        XmlBase inputXml = null;
        ResultCollector inputCollector = null;

        RequestContext3 inputRequestContext = new QuickBooksDataProvider().createContext();
        inputXml = new XmlBase(inputRequestContext);
        inputCollector = new ResultCollector();
        inputXml.setListener(inputCollector);
        // Each Row element under the root becomes one row, so rootTag "Items" reads /Items/Row.
        inputXml.parseFrom(localDataSource, "/"+rootTag+"/Row");
        Vector rowsCollector = inputCollector.getResults();
        rows = new ParamMap[rowsCollector.size()];
        
        for (int i = 0; i < rowsCollector.size(); i++) {
          
          // Every collected result must be a ParamMap, or the cast fails.
          rows[i] = (ParamMap) rowsCollector.elementAt(i);
          
        }              
      }
      //Load in row input parsing the json aggregate
      else if (isJsonInputString && checkJson) {
        
      
        JsonBase inputJson = null;
        ResultCollector inputCollector = null;

        RequestContext3 inputRequestContext = new QuickBooksDataProvider().createContext();
        inputJson = new JsonBase(inputRequestContext);
        inputCollector = new ResultCollector();
        inputJson.setItemListener(inputCollector);
        // JSON rows are always read at the fixed path "/json".
        inputJson.parseAtPath(localDataSource, "/json");
        Vector rowsCollector = inputCollector.getResults();
        rows = new ParamMap[rowsCollector.size()];
        
        for (int i = 0; i < rowsCollector.size(); i++) {
          
          rows[i] = (ParamMap) rowsCollector.elementAt(i);
          
        }          
      }
      //Load in rows an intermediate table
      else if (isIntermediateTable && self != null) {

        rows = self.readTable(localDataSource);       
      }
      //No data found
      else {
        // Also reached when the input looks like XML or JSON but that format is disabled, or when
        // it names a temp table but no store is given.
        throw new QbException3("500", "The input for " + dataSourceParameter + " was not recognized as a valid table name or aggregate.");  
      }
    }           
    
    return rows;
  }
  
  public static void dropTempTable(IntermediateTableStore self, String dataSource) throws Exception {
    
    String localDataSource = StringUtils2.trim(StringUtils2.unquote(dataSource));
    
    // Drops the table under the full name with its suffix, while loadRows reads the name with the
    // suffix cut off.
    if ((localDataSource.toLowerCase().indexOf("#temp") > 0) && (self!=null))
      self.dropTable(localDataSource);
    
  }
  
}
