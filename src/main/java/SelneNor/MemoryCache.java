package SelneNor;

import java.util.Hashtable;

/**
 * Simple cache that keeps data in memory. Entries live until they are removed
 * or the program terminates.
 */
class MemoryCache implements ParamCache {
	/**
	 * Static, so every MemoryCache instance shares the same entries.
	 */
	private static Hashtable<String, ParamMap> entries = new Hashtable<String, ParamMap>();

	@Override
	public ParamMap get(String key) throws QbException3 {
		synchronized (entries) {
			if (entries.containsKey(key)) {
				// return a *copy*, to insure that future changes to the data
				// that
				// WE'VE retrieved has no impact on our cache data
				ParamMap data = entries.get(key);
				return PropertyBagFactory.copy(data);
			}
		}
		return null;
	}

	@Override
	public void put(String key, ParamMap data) throws QbException3 {
		synchronized (entries) {
			// Putting null removes the key; a missing key is a no-op.
			if (data == null) {
				if (entries.containsKey(key))
					entries.remove(key);
			} else {
				// The caller's map is stored itself. Only get returns copies, so later changes to
				// a map that was put do reach the cache.
				entries.put(key, data);
			}
		}
	}
}
