/*
 * Abstract ConnectionBase subtype that adds no members of its own.
 */
package SelneNor;

public abstract class AbstractSessionHandler extends ConnectionBase
{}
