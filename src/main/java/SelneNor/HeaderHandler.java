package SelneNor;

/**
 * Receives what HeaderParser reads from a block of MIME headers.
 */
interface HeaderHandler {
    /** A header line: its name and its (unfolded) value. */
    void handleHeader(String name, String value);

    /** A "name=value" parameter that follows the header on its line. */
    void handleParameter(String name, String value);
}
