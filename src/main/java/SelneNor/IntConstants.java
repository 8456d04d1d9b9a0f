/*
 * Named int constants for zero and one, visible within the package.
 */
package SelneNor;

class IntConstants {

	final static int ZERO = 0;
	final static int ONE = 1;
}
