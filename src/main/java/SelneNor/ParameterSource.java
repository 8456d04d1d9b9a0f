package SelneNor;

/**
 * Receives the events of a QuickBooks request component (with those of {@link DataSink}); the
 * components declare no events of their own beyond those.
 */
public interface ParameterSource
{
}
