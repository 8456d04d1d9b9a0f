package SelneNor;

/**
 * Base of the processors (ProcessorBase).
 */
public abstract class AbstractProcessor {
}
