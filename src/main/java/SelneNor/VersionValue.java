package SelneNor;

/**
 * A version number: a small INTEGER.
 */
class VersionValue extends IntegerField2 {
}
