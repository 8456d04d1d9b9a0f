package SelneNor;

/**
 * Keeps records (rows of attributes) by key.
 */
public interface RecordStore {

  /** The record of a key; null when there is none. */
  public ParamMap get(String key) throws QbException3;

  public void put(String key, ParamMap data) throws QbException3;
}
