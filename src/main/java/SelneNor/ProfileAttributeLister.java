/*
 * Lists profile attributes together with the connectors and operations that use them. execute
 * first loads every name and value from the engine's _profile item into setEntries. It then runs
 * the operation listing with this object as the callback, so accept records each name an operation
 * declares as a source. Names absent from the profile go to missingEntries with an empty value.
 * Both maps are TreeMaps, so rows come out sorted by name and filtered by the mask wildcard.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ProfileAttributeLister
      implements Searchable, SchemaOperation {
  /**
   * Both maps are keyed by attribute name. Until the missing view replaces setEntries, no name
   * sits in both maps, because accept checks setEntries before adding to missingEntries.
   */
  SortedMap setEntries = new TreeMap();
  SortedMap missingEntries = new TreeMap();

  public ProfileAttributeLister() {
  }

  @Override
  public String getDescription() {
    return "<rsb:info desc='Shows the attributes held in the profile.'>" +
        "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>" +
        "<input name=mask desc='The pattern to use to filter profile attributes.' default='*'/>" +
        "<input name=source desc='The profile to be listed.' values='set, missing' default='set'/>" +

        // Output
        "<output name=name desc='The name of the profile attribute.'/>" +
        "<output name=value desc='The current value of the profile attribute.'/>" +
        "<output name=connector# desc='The connectors that use this profile entry.'/>" +
        "<output name=operation# desc='The operations that use this profile entry.'/>" +
        "</rsb:info>";
  }

  @Override
  public void execute(RequestContext3 context) throws
        QbException3 {
    // The cast requires the context to be a ReportExecutor, whose engine supplies the _profile
    // item.
    RequestContext engine = ( (ReportExecutor) context).getEngine();
    String mask = context.getInput("mask");
    ProfileEntry entry;
    String source = context.getInput("source");
    DataItem profileItem = engine.getItem("_profile");
    Vector names = profileItem.getNames("*");
    for (int r = 0; r < names.size(); r++) {
      entry = new ProfileEntry();
      entry.name = (String) names.get(r);
      entry.value = profileItem.getValue(entry.name);
      this.setEntries.put(entry.name, entry);
    }
    // Collects the profile entries used by the operations through accept().
    context.invoke("rsbListOperations?listsource=true",
                                       null, this, null);
    ProfileEntry profile;
    // For source=missing, the output map is replaced by a copy of missingEntries. The loop below
    // then lists only names that some operation uses but the profile lacks, and their value column
    // is empty.
    if (source.equals("missing")) {
      setEntries = new TreeMap(missingEntries);
    }
    Iterator it = setEntries.values().iterator();
    for (; it.hasNext(); ) {
      profile = (ProfileEntry) it.next();
      if (WildcardMatcher.matches(profile.name, mask)) {
        context.addOutput("name", profile.name);
        context.addOutput("value", profile.value);
        // A name used by several operations produces repeated connector# and operation# values in
        // one row. The two lists grow together, so index z pairs each connector with its
        // operation.
        int z;
        for (z = 0; z < profile.connectors.size(); z++) {
          context.addOutput("connector#",
                                   (String) profile.connectors.get(z));
        }
        for (z = 0; z < profile.operations.size(); z++) {
          context.addOutput("operation#",
              (String) profile.operations.get(z));
        }
        context.pushRow();
      }
    }
  }

  @Override
  public void accept(ParamMap params) throws
        QbException3 {

    // Called once per listed operation; a null rsb:source means the operation declares no profile
    // names.
    String sourceList = params.get("rsb:source");
    if (sourceList != null) {
      Vector sources = PathJoiner.splitVector(sourceList, null);
      for (int e = 0; e < sources.size(); e++) {
        ProfileEntry profile;
        if ( (profile =
              (ProfileEntry) this.setEntries.get( (String) sources.get(e))) ==
              null) {
          if ( (profile =
                (ProfileEntry) this.missingEntries.get(
                                          (String) sources.
                                          get(e))) == null) {
            profile = new ProfileEntry();
            this.missingEntries.put( (String) sources.get(e), profile);
          }
        }
        // A newly created entry starts with an empty name, so the name is set here; for an
        // existing entry this rewrites the same key.
        profile.name = (String) sources.get(e);
        // The connector and operation are appended on every call, so an operation that lists the
        // same name twice appears twice.
        profile.connectors.add(params.get(
                                                "rsb:connector"));
        profile.operations.add(params.get(
                                                  "rsb:shortname"));
      }
    }
  }

  /**
   * Per-name record; value stays empty for names the profile lacks.
   */
  class ProfileEntry {
    public ArrayList connectors = new ArrayList();
    public ArrayList operations = new ArrayList();
    public String value = "";
    public String name = "";
  }
}
