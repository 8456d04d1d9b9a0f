package SelneNor;

/**
 * A version number: a small INTEGER.
 */
class VersionField extends CountedHeader {
}
