package SelneNor;

/////////////////////////////////////////////////////////////////////////////////////////
class AssociationEnd extends MetadataElement
{
  public String getRole()
  {
    return role;
  }

  /**
   * Only the raw Type attribute is stored, and it is resolved again on each call.
   */
  public String getType()
  {
    return resolveType(type);
  }

  public int getMultiplicity()
  {
    return multiplicity;
  }

  public int getDeleteAction()
  {
    return deleteAction;
  }

  /////////////////////////////////////////////////////////////////////////////////////////

  public AssociationEnd(String aname, XmlReader r)
  {
    super(aname, r, 1);

    // The reader's position is saved because tryMoveTo below may move it into the OnDelete child.
    // Restoring it at the end leaves the caller at this element.
    String save = r.getPath();
    role = r.getAttribute("Role");
    type = r.getAttribute("Type");

    // multiplicity: 1 for "1", 2 for "*", 0 otherwise
    String s = r.getAttribute("Multiplicity");
    // A missing attribute, or any value other than "1" or "*", yields 0.
    if (StringUtil2.areEqual(s, "1"))
      multiplicity = 1;
    else if (StringUtil2.areEqual(s, "*"))
      multiplicity = 2;
    else
      multiplicity = 0;

    // delete action: 1 for cascade, 0 otherwise
    if (r.tryMoveTo(r.getPath() + "/OnDelete"))
    {
      // Without an OnDelete child, the delete action keeps its default of 0.
      if (StringUtil2.areEqual(r.getAttribute("Action"), "Cascade"))
        deleteAction = 1;
      else
        deleteAction = 0;
    }

    r.setPath(save);
  }


  /////////////////////////////////////////////////////////////////////////////////////////

  private String role = "";
  private String type = "";
  private int    multiplicity = 0;
  private int    deleteAction = 0;

}
