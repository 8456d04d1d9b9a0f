/*
 * Abstract raw-typed base class that adds no members to BoundedSlots.
 */
package SelneNor;

@SuppressWarnings({ "rawtypes" })
public abstract class BaseQbCommand extends BoundedSlots { }
