/*
 * Declares a public subtype of PathRootFunction that adds nothing.
 */
package SelneNor;

public class DeleteQueryShell extends PathRootFunction {
}
