/*
 * Declares an empty package-private class with no fields or methods.
 */
package SelneNor;

class EmptyHolder2 {
}
