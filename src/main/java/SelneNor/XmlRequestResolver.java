/*
 * Names a resolver and turns paired argument and value arrays into a result string.
 */
package SelneNor;

public interface XmlRequestResolver {

    public String getName();

    public String resolve(String[] arguments, String[] values) throws QbException3;

}
