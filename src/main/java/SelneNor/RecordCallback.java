package SelneNor;

/** The time tracking component, owner of a TimeTrackingEntry. */
public interface RecordCallback extends ExtendedEvaluator
{
}
