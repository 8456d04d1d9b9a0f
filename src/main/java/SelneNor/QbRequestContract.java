/*
 * Combines the parameter source and data sink contracts for requests.
 */
package SelneNor;

public interface QbRequestContract extends ParameterSource, DataSink {
}
