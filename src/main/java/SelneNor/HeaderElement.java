package SelneNor;

/**
 * The version number at the head of a structure: a small INTEGER.
 */
class HeaderElement extends CountedHeader {
}
