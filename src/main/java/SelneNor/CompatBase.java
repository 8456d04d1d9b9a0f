/*
 * Declares no members of its own beyond those inherited from CompatSupport.
 */
package SelneNor;

public class CompatBase extends CompatSupport {
}
