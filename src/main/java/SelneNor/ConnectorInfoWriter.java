package SelneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * The ConnectorInfoWriter class writes .info files based on the loaded
 * libraries and operations.
 */
public class ConnectorInfoWriter {
  /**
   * dataReader and connection stay null unless the two-argument constructor with a connection is
   * used. load needs dataReader.
   */
  private String connectorName = null;
  private RequestContext connection = null;
  private ModuleRegistryReader dataReader = null;

  /**
   * Table for storing the loaded library files.
   */
  private Hashtable dllFiles;

  /**
   * Table for storing the loaded operations, keyed by class name.
   */
  private Hashtable operations;
  
  private Hashtable categories;
  
  private Hashtable groups;
  
  private Hashtable options;
    

  /**
   * Creates the ConnectorInfoWriter object without a connector
   * name specified.
   */
  public ConnectorInfoWriter(){
    dllFiles = new Hashtable();
    operations = new Hashtable();
    categories = new Hashtable();
    groups = new Hashtable();
    options = new Hashtable();    
  }

  /**
   * Creates the ConnectorInfoWriter with the specified connector
   * name.
   */
  public ConnectorInfoWriter(String connectorName){
    this.connectorName = connectorName;
    dllFiles = new Hashtable();
    operations = new Hashtable();
    categories = new Hashtable();
    groups = new Hashtable();
    options = new Hashtable();    
  }
  
  /**
   * Creates the ConnectorInfoWriter with the specified connector
   * name and connection information.
   */
  public ConnectorInfoWriter(String connectorName,RequestContext connection){
    this.connectorName = connectorName;
    this.connection = connection;
    dllFiles = new Hashtable();
    operations = new Hashtable();
    categories = new Hashtable();
    groups = new Hashtable();
    options = new Hashtable();
    dataReader = new ModuleRegistryReader();
    dataReader.setConnection(connection);
  }
  
  /**
   * Loads all the data for this connector. Returns the
   * number of operations loaded.
   * @return The number of operations loaded.
   */
  public int load() 
    throws IOException, QbException3 {
    // Load the DLLs
    ClassNameResolver[] dlls = dataReader.readLibraries();
    // Each library is keyed by itself, so only entries that are equal collapse into one.
    for (int i=0;i<dlls.length;i++){
      dllFiles.put(dlls[i], dlls[i]);
    }

    // Load the operations
    QbObjectInfo[] ops = dataReader.readOperations();
    for (int i=0;i<ops.length;i++){
        // The first operation read for a class name wins; later ones with the same name are
        // dropped.
        if(!operations.containsKey(ops[i].getClassName())) 
          operations.put(ops[i].getClassName(), ops[i]);
    }

    dataReader.readCategories();
    dataReader.readGroups();
    dataReader.readOptions();
    
    // Counts every operation read, including duplicates that were not stored.
    return ops.length;
  }

  /**
   * Builds the connector info XML for the specified connector name with all
   * loaded operations that match the name.
   * @return The connector info XML, or null if the connector is not found.
   * @param connector The name of the connector to build info XML for.
   */
  public String buildConnectorXml(String connector) 
    throws IOException, QbException3 {

    boolean foundConnector = false;
    String rxml = "";
    
    // Write out the connector
    Enumeration enumerator;
    // Takes the first library whose name equals the connector exactly; the match is
    // case-sensitive.
    for (enumerator = dllFiles.elements();enumerator.hasMoreElements();){
      ClassNameResolver dll = (ClassNameResolver) enumerator.nextElement();
      if (dll.getName().equals(connector)){
        // Write out the connector
        rxml += InfoXmlBuilder.connectorHeader(connection,dll.getPath());
        foundConnector = true;
        break;
      }	
    }
    
    // Returns null when no library has this name, and then no operations are written.
    if (!foundConnector)
      return null;

    // Write out the operations
    Map.Entry[] entriesArray = sortedEntries(operations);
    // Sorted by class name so the output order does not depend on Hashtable order.
    for (int i = 0; i < entriesArray.length; i++) {
        Map.Entry entry = entriesArray[i];
        QbObjectInfo operationref = (QbObjectInfo)entry.getValue();
    
        String idMethod = operationref.getClassName();
        String idLabel = operationref.getLabel();
        String idTitle = operationref.getDisplayName();
        // An operation belongs to the connector when its class name starts with the connector
        // name, ignoring case. For example, connector "qb" takes "QbAccount" but not
        // "MyQbAccount".
        if (idMethod.toLowerCase().indexOf(connector.toLowerCase()) != 0)
          continue;

        rxml += InfoXmlBuilder.operationHeader(idMethod,idLabel,idTitle);
        OperationInfo opInfo = new OperationInfo(idMethod);  
        // The operation's description is loaded before the request is handled, and the XML is
        // rendered after that.
        opInfo.loadFromPath(getOperationInfo(operationref));
        opInfo.handleRequest(connection);     
        rxml += opInfo.toInfoXml();
        rxml += "\n</rsb:operation>\n";
    }  // End of operation info
    
    // finish off the connector information
    rxml += "</rsb:connector>\n\n";
    return rxml;
  }
  
  /**
   * Writes out info files for all of the loaded libraries that have
   * no .dll file next to them.
   **/  
  public void writeInfoFiles() 
    throws IOException, QbException3 {
    String path="";
    Enumeration enumerator;
    for (enumerator = dllFiles.elements();enumerator.hasMoreElements();){
      ClassNameResolver dll = (ClassNameResolver) enumerator.nextElement();
      // Libraries with no connector XML are skipped.
      String rxml = buildConnectorXml(dll.getName());
      if (rxml == null)
        continue;
      // Keeps the directory up to and including the last backslash. With no backslash this is
      // empty, so the files are written relative to the working directory.
      path = dll.getPath().substring(0, dll.getPath().lastIndexOf("\\")+1);
      String dlPath = path + dll.getName() + ".dll";
      String infoPath = path + dll.getName() + ".info";
      // No info file is written when a .dll with the same base name sits next to the library.
      if (new File(dlPath).exists()) continue;
      FileOutputStream of = new FileOutputStream(infoPath);
      // getBytes() with no argument uses the platform default charset.
      of.write(rxml.getBytes());
      of.close();
    }
  }
    
  /**
   * Instantiates the operation from its class name.
   * @param operation Data on the operation to instantiate.
   * @return The operation instance.
   * @exception QbException3 Thrown when the operation cannot be instantiated.
   */
  private Searchable createOperation(QbObjectInfo operation) throws QbException3 {
    try {
      Searchable instance = (Searchable) ObjectFactory.create(Class.forName(operation.getClassName()));
      return instance;
    } catch (Throwable ex) {
    }      
    throw new QbException3("rsb:getinfo","Could not load operation "+operation.getClassName());
  }

  /**
   * Instantiates the operation from its class name and then gets the info
   * for that operation.
   * @param operation Data on the operation to get the info for.
   * @return The info XML for the operation.
   * @exception QbException3 Thrown when the operation cannot be instantiated
   *  or info cannot be loaded.
   */
  private String getOperationInfo(QbObjectInfo operation) throws QbException3 {
    // Any failure to load, cast or describe the class becomes one QbException3 naming the class.
    try {
      Searchable instance = (Searchable) ObjectFactory.create(Class.forName(operation.getClassName()));
      return instance.getDescription();
    } catch (Throwable ex) {
    }      
    throw new QbException3("rsb:getinfo","Could not load operation "+operation.getClassName());
  }
  
  
  /**
   * Instantiates the formatter from the class name and then gets the info
   * for that formatter.
   * @param formatterData Data on the formatter to get the info for.
   * @return The info XML for the formatter.
   * @exception QbException3 Thrown when the formatter cannot be instantiated,
   *  info cannot be loaded or the formatter type is invalid.
   */
  private String getFormatterInfo(QbObjectInfo formatterData) throws QbException3 {
    try {
      Object instance = ObjectFactory.create(Class.forName(formatterData.getClassName()));
      switch (formatterData.getKind()) {
        case 2 :
          return ((XmlRequestResolver)instance).getName();
        case 3 :
          return ((ItemFormatter)instance).getName();
        case 4 :
          String s = ((QueryTextBuilder)instance).getTypeName();
          return s;
        default :
          break;
      }      
    } catch (Throwable ex) {
      throw new QbException3("rsb:getinfo","Could not load operation "+formatterData.getClassName());
    }      
    throw new QbException3("rsb:getinfo","Invalid formatter type");
  }

  /**
   * Returns an array of the Map.Entry objects in the specified Hashtable,
   * sorted by key.
   * @param hash A Hashtable
   * @return A sorted array of Map.Entry objects.
   */
  public static Map.Entry[] sortedEntries(Hashtable hash)
  {
      Set set = hash.entrySet();
      Map.Entry[] array =
              (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);
      // All keys must be Comparable with each other, or the sort throws ClassCastException.
      Arrays.sort(array, new Comparator ()
      {
          @Override
          public int compare(Object o1, Object o2)
          {
              Object v1 = ((Map.Entry)o1).getKey();
              Object v2 = ((Map.Entry)o2).getKey();
              return ((Comparable)v1).compareTo(v2);
          }
      });
      return(array);
  }

}
