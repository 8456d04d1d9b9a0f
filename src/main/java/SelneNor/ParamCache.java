package SelneNor;

/**
 * A store of rows by key; putting null removes the key.
 */
interface ParamCache {

  ParamMap get(String key) throws QbException3;

  void put(String key, ParamMap data) throws QbException3;
}
