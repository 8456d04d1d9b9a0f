/*
 * Lists formatters and their usage metadata as output rows. execute scans either one assembly file
 * or the whole engine context, then for each requested group (attribute, item, feed or all)
 * addFormatterEntries writes one entry per distinct class. Each entry's fields come from the XML
 * description that describeFormatter gets by instantiating the formatter, parsed by OperationInfo.
 */
package SelneNor;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FormatterListOperation implements Searchable 
{
  private String formatterType;

  @Override
  public String getDescription() {
   return "<rsb:info desc='Lists the formatters, and their usage information if available.'>" +
                  "<ns prefix='rsb' name='http://www.formatters.example/ns?RsbOps/v2/'/>" + 
                  "<input name=assembly desc='The name of the assembly to probe for formatters.'/>" +
                  "<input name=mask desc='The pattern to use to list formatters.' default='*'/>" +
                  "<input name=type desc='The type of formatters to list.' values='attribute, item, feed, all' default='all'/>" +
                  "<output name=rsb:name desc='The name of the formatter.'/>" +
                  "<output name=rsb:shortname desc='An alias for the formatter if available.'/>" +
                  "<output name=rsb:type desc='The type of the formatter.'/>" +
                  "<output name=rsb:description desc='Brief description of what the formatter does.'/>" +
                  "<output name=rsb:output desc='The output of the formatter.'/>" +
                  "<output name=rsb:module desc='The module name of the formatter.'/>" +
                  "<output name=rsb:library desc='The library that contains the formatter.'/>" +
                  "<output name=rsb:input_name# desc='The name of the input parameter.'/>" + 
                  "<output name=rsb:input_desc# desc='A short description of the input parameter.'/>" + 
                  "<output name=rsb:input_required# desc='Whether the input parameter is required or not.'/>" + 
 "</rsb:info>";
  }

  @Override
  public void execute(RequestContext3 context) throws QbException3 
  {
    // Assumes the context is a ReportExecutor; its engine context is what the scanner and the path
    // resolver use.
    RequestContext ctx = ((ReportExecutor)context).getEngine();     
    context.getParam("mask"); 
    String assemblyName = context.getParam("assembly");
    formatterType = context.getParam("type");

    FormatterScanner scanner = new FormatterScanner();
    // A non-empty assembly name is resolved against the engine context and only that file is
    // scanned; otherwise everything reachable from the context is scanned.
    if ((assemblyName != null) && (assemblyName.length() != 0))
    {
      assemblyName = FormatterScanner.resolveAssemblyPath(ctx, assemblyName);
      File assembly = new File(assemblyName);
      scanner.scanFile(assembly);
    }
    else
    {
      scanner.scan(ctx, true);
    }

    // Type matching is exact and case-sensitive, so a value other than the four known ones lists
    // nothing.
    if (formatterType.equals("all") || formatterType.equals("attribute")) 
    {
      addFormatterEntries(context, scanner.getAttributeFormatters());   
    }

    if (formatterType.equals("all") || formatterType.equals("item")) 
    {
      addFormatterEntries(context, scanner.getItemFormatters());
    }     

    if (formatterType.equals("all") || formatterType.equals("feed")) 
    {
      addFormatterEntries(context, scanner.getFeedFormatters());   
    }
  }
  
  private void addFormatterEntries(RequestContext3 context, QbObjectInfo[] formatters) throws QbException3 
  {
    // The duplicate check is per call, so a class seen in one group can still appear again in
    // another group.
    Hashtable add = new Hashtable();
    for (int i = 0; i < formatters.length; i++) 
    {
      String name = formatters[i].getClassName();
      // skip formatters that were already listed
      if (add.containsKey(name))
        continue;
      else
        add.put(name, "");
  
      String description = describeFormatter(formatters[i]);
      
      OperationInfo oi = new OperationInfo(formatters[i].getClassName());
      // The title, description, prefixes, inputs and outputs read from oi below come from this
      // description.
      oi.loadFromPath(description);

      context.writeField("rsb:name", name);
      context.writeField("rsb:shortname", formatters[i].getDisplayName());
      context.writeField("rsb:description", oi.getDescription());
      context.writeField("rsb:usage", oi.title);
      // Only the first namespace prefix, when one exists, is written as the group.
      if (oi.getPrefixes().size() > 0) 
        context.writeField("rsb:group", (String)oi.getPrefixes().elementAt(0));
      context.writeField("rsb:type", formatters[i].getKindName());
      Vector v = oi.getInputs();
      for (int j = 0 ; j < v.size(); j++) 
      {
        FieldDefinition fd = (FieldDefinition)v.elementAt(j);      
        // Inputs are written under indexed names by position, e.g. the second input's name goes to
        // index 1.
        context.writeIndexed("rsb:input_name", fd.name, j);
        context.writeIndexed("rsb:input_desc", fd.description, j);
        context.writeIndexed("rsb:input_required", fd.required + "", j);
      }
      v = oi.getOutputs();
      for (int j = 0 ; j < v.size(); j++) 
      {
        FieldDefinition fd = (FieldDefinition)v.elementAt(j);
        // Every output description goes to the same rsb:output field, one write per output.
        context.writeField("rsb:output", fd.description);
       }
      context.writeField("rsb:library", formatters[i].getLabel());
      context.writeField("rsb:module", formatters[i].getXmlName());    
      // An empty title falls back to a log message of "Formatter " plus the class name.
      if (oi.title.length() <= 0)
        context.logMessage("Formatter " + name, null);
      else 
        context.logMessage(oi.title, null);        
    }
  }

  private String describeFormatter(QbObjectInfo qbClass) throws QbException3 {
    Class c;
    try {
      // A failure to load or instantiate the class, or a failed cast below, becomes the "Could not
      // load operation" error.
      c = Class.forName(qbClass.getClassName());
      Object o = ObjectFactory.create(c);
   
      // Kind 2 is read through XmlRequestResolver.getName, kind 3 through ItemFormatter.getName
      // and kind 4 through QueryTextBuilder.getTypeName.
      switch (qbClass.getKind()) {
        case 2:
          return ((XmlRequestResolver)o).getName();
        case 3:
          return ((ItemFormatter)o).getName();
        case 4:
          return ((QueryTextBuilder)o).getTypeName();
        default:
          break;
      }
    }
    catch(Throwable t2) {
      throw new QbException3("rsb:getinfo", "Could not load operation " + qbClass.getClassName());
    }
    // Reached only for kinds other than 2, 3 and 4.
    throw new QbException3("rsb:getinfo", "Invalid formatter type");
  }
}
