/*
 * Package-private class that declares no fields, methods or supertype beyond Object.
 */
package SelneNor;

class EmptyHolder {}
