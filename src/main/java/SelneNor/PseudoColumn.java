package SelneNor;

/**
 * An entry of the PseudoColumns connection property (Table=Column,-Column;*=*): the table it
 * is for (* for all), the pseudo column (* for all) and what is done with it.
 */
public class PseudoColumn {
  public String tableName;
  public String name;
  public PseudoColumnOperation operation = PseudoColumnOperation.ADD;

  @Override
  public String toString() {
    return tableName + "=" + (operation == PseudoColumnOperation.REMOVE ? "-" : "") + name;
  }
}
