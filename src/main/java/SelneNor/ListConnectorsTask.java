/*
 * Lists installed connector modules, or one external library, as result records built from each
 * jar's manifest. execute reads the connector, operation and assembly inputs, stores the filters
 * in fields, picks the modules to report and calls addConnectorInfo for each. addConnectorInfo
 * applies connectorFilter and writes one record per accepted module. getDescription returns the
 * markup that declares these inputs and outputs, and failures reading a jar are turned into
 * QbException3.
 */
package SelneNor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class ListConnectorsTask implements Searchable {
    // Variables
    private String operationFilter = "*";
    private String connectorFilter = "*";

    @Override
    public String getDescription() {
        return "<rsb:info desc='Lists all available modules or reads modules information from a" +
            " specified assembly.' treatas='list'><ns prefix='rsb' "+
            "name='http://www.connectors.example/ns?RsbOps/v2/'/><input name=connector desc='To" +
            " select the connector to be listed based on name.' default='*'/><input name=operation desc='To select the modules based on an operation name.'" +
            " default='*'/><input name=assembly desc='The assembly to read the module information from.'/>" +
            "<input name=listinfo desc='To optionally list the info of the connector.' " +
            "def='false' values='false, true'/><output name=connector desc='The name of the module.'/>" +
            "<output name=library desc='The name of the library that contains the module.'" +
            "/><output name=description desc='The description of the module.'/>" +
            "<output name=title desc='The title of the module.'/><output name=company desc='The company that authored the module.'/>" +
            "<output name=product desc='The name of the product.'/><output name=copyright desc='The copyright of the module.'/>" +
            "<output name=version desc='The version of the module.'/>"+
            "<output name=info desc='The info of the connector.'/>"+
            "<output name=date desc='The creation date of the module.'/>" +
            "<output name=keywords desc='Keywords that describe the utility of the connector.'/>" +
            "</rsb:info>";
    }

    @Override
    public void execute(RequestContext3 context) throws QbException3 {
        // Both filters are kept in fields because addConnectorInfo reads connectorFilter later;
        // each execute call overwrites them.
        connectorFilter = context.getInput("connector");
        operationFilter = context.getInput("operation");

        String asmName = context.getInput("assembly");
        NumberParser.parseBoolean(context.getInput("listinfo"));

        RequestContext eng = ((ReportExecutor)context).getEngine();

        try {
            if (asmName == null) { // no assembly, go for the module folder
                ModuleLoader mh = new ModuleLoader();
                mh.load(eng, true);

                // An operation filter with no connector filter searches objects instead of
                // modules. The first object that matches by display name, by class name, or by
                // class name with the rssbus. prefix leads to its module, which is reported, and
                // the call ends there.
                if (!operationFilter.equals("*") && connectorFilter.equals("*")) {
                    QbObjectInfo[] ojds = mh.getObjects();

                    for (int i = 0; i < ojds.length; i++) {
                        QbObjectInfo ojd = ojds[i];

                       if (!WildcardMatcher.matches(ojd.getDisplayName(), operationFilter) &&
                           !WildcardMatcher.matches(ojd.getClassName(), operationFilter) &&
                           !WildcardMatcher.matches(ojd.getClassName(), "rssbus." + operationFilter)) {
                            continue;
                       }

                       ClassNameResolver fs1 = mh.findModule(ojd.getXmlName());

                        // Objects whose module cannot be found are passed over and the search
                        // continues.
                        if (fs1 != null) {
                            addConnectorInfo(context, fs1.getName(), new File(fs1.getPath()));
                            return;
                        }
                    }
                } else {
                    ClassNameResolver[] fss = mh.getModules();

                    // Sorting by name fixes the listing order; each module still goes through the
                    // connector filter.
                    Arrays.sort(fss, new ModuleNameComparator());

                    for (int i = 0; i < fss.length; i++) {
                        addConnectorInfo(context, fss[i].getName(), new File(fss[i].getPath()));
                    }
                }
            } else { // return info about a specific assembly
                // A named assembly is reported under the connector name "external", so it is
                // listed only if that name passes the connector filter.
                String assemblySpecific = ModuleLoader.resolveAssemblyPath(eng, asmName);
                addConnectorInfo(context, "external", new File(assemblySpecific));
            }
        } catch (IOException ex) {
            throw new QbException3("rsbListConnectors", "The operation could not be completed: " + ex.getMessage());
        }
    }

    /**
     * Writes one record for a module jar if its name passes the connector filter. A name passes on
     * a wildcard match, or on equality, ignoring case, with rssbus. plus the filter, with or
     * without an ops suffix; filter csv admits RSSBus.CsvOps.
     */
    private void addConnectorInfo(RequestContext3 resultList, String connectorName, File connectorFile) throws IOException, QbException3 {
        // filter connector
        if ((!WildcardMatcher.matches(connectorName, connectorFilter)) &&
            (!connectorName.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase())) &&
            (!connectorName.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase() + "ops"))) {
            return;
        }

        if (connectorName.equals("anonymous")) { // don't have info for anonymous
            return;
        }

        // The jar is closed right after its manifest attributes are fetched, and the values are
        // read from that Attributes object after the close.
        JarFile file = new JarFile(connectorFile.getAbsolutePath());
        Attributes infoAttributes;
        try {
            infoAttributes = file.getManifest().getMainAttributes();
        } finally {
            file.close();
        }

        resultList.startRecord("rsb");

        resultList.setAttribute("library", connectorFile.getName());
        resultList.setAttribute("connector", connectorName);
        resultList.setAttribute("Company", infoAttributes.getValue("Company"));
        resultList.setAttribute("Configuration", infoAttributes.getValue("Configuration"));
        resultList.setAttribute("Copyright", infoAttributes.getValue("Copyright"));
        resultList.setAttribute("Description", infoAttributes.getValue("Description"));
        resultList.setAttribute("Product", infoAttributes.getValue("Product"));
        // Title and Version come from the standard Specification-Title and Implementation-Version
        // manifest keys. The other keys are read as named, and each gives null when the key is
        // absent.
        resultList.setAttribute("Title", infoAttributes.getValue("Specification-Title"));
        resultList.setAttribute("Version", infoAttributes.getValue("Implementation-Version"));

        String index = infoAttributes.getValue("Keywords");
        // Only keywords is defaulted to an empty string.
        if (index == null) {
            index = "";
        }

        resultList.setAttribute("keywords", index);

        resultList.addRecord("Module:" + connectorName, "");
    }

    /**
     * Scans the jar's entries, turns each class file path into a class name, and returns true at
     * the first class that can be assigned to Searchable. Class.forName loads and initializes each
     * class it tries. Any Throwable, such as a class that fails to load, ends the scan with the
     * result found so far.
     */
    private boolean hasConnectorClass(JarFile jarFile) {
        Class target = Searchable.class;
        boolean retVal = false;

        try {
            Enumeration jarEntries = jarFile.entries();

            while (jarEntries.hasMoreElements()) {
                String entryName = ((ZipEntry) jarEntries.nextElement()).getName().replace('/', '.');
                if (entryName.endsWith(".class")
                        && target.isAssignableFrom(Class.forName(entryName.substring(0, entryName.length() - ".class".length())))) {
                    retVal = true;
                    break;
                }
            }
        } catch (Throwable th) {
            // Any failure ends the search.
        }

        return retVal;
    }

    /**
     * Orders modules by name with String.compareTo, which is case-sensitive, so upper-case names
     * sort before lower-case ones.
     */
    class ModuleNameComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
           ClassNameResolver f1 = (ClassNameResolver) o;
           ClassNameResolver f2 = (ClassNameResolver) o1;

            return f1.getName().compareTo(f2.getName());
        }
    }
}
