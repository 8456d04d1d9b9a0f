/*
 * Resets cached data: clearing empties the static table caches and installs a fresh global cache,
 * otherwise a positive expiry age expires entries. Always returns zero.
 */
package SelneNor;

class CacheResetTask extends DataQuery {
	@Override
	protected ResultCursor doExecute() throws Exception {
		NormalizationOptions normalizationOptions = query.getNormalizationOptions();
		DataCache cache = connection.getDataCache();
		if (normalizationOptions.isClearRequested()) {
			DataCache.tableCaches.clear();
			cache.globalCache = new TableCache();
		} else if (normalizationOptions.getExpireSeconds() > 0) {
			cache.expireCaches(normalizationOptions.getExpireSeconds());
		}
		return new IntegerResult(0);
	}
}
