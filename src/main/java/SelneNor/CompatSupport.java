package SelneNor;

/**
 * Root of the compatibility classes (CompatBase); it carries no state or behaviour of its own.
 */
public class CompatSupport {
}
