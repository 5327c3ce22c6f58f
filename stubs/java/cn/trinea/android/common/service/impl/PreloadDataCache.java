/* Stand-in for the android-common library's PreloadDataCache (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.entity.CacheObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A size-limited key/value cache that gets a missing value through its OnGetDataListener. When
 * full, the entry the remove type orders first is dropped. Safe to use from several threads;
 * loading runs outside the lock.
 */
public class PreloadDataCache<K, V> {

    /**
     * Gets the value for a key that is not (or no longer) in the cache; null when there is none.
     */
    public interface OnGetDataListener<K, V> {
        public CacheObject<V> onGetData(K key);
    }

    private final int maxSize;
    private final Map<K, CacheObject<V>> cache = new HashMap<K, CacheObject<V>>();
    /** lifetime of an entry in ms; 0 or less: entries never expire */
    private long validTime = 0;
    private Comparator<CacheObject<V>> cacheFullRemoveType = new RemoveTypeLastUsedTimeFirst<V>();
    private OnGetDataListener<K, V> onGetDataListener;

    public PreloadDataCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The maxSize of cache must be greater than 0.");
        }
        this.maxSize = maxSize;
    }

    public OnGetDataListener<K, V> getOnGetDataListener() {
        return onGetDataListener;
    }

    public void setOnGetDataListener(OnGetDataListener<K, V> onGetDataListener) {
        this.onGetDataListener = onGetDataListener;
    }

    /**
     * @param validTime how long an entry stays valid after it entered, ms; 0 or less: forever
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * @param cacheFullRemoveType orders entries so that the first one is removed when the cache is
     *            full
     */
    public void setCacheFullRemoveType(Comparator<CacheObject<V>> cacheFullRemoveType) {
        this.cacheFullRemoveType = cacheFullRemoveType;
    }

    /**
     * The cached value for key, or the one got through the listener (then cached); null when
     * neither has one. Exceptions thrown by the listener pass to the caller.
     */
    public CacheObject<V> get(K key) {
        CacheObject<V> value = getFromCache(key);
        if (value != null) {
            return value;
        }
        OnGetDataListener<K, V> listener = onGetDataListener;
        if (listener == null) {
            return null;
        }
        value = listener.onGetData(key);
        if (value != null) {
            put(key, value);
        }
        return value;
    }

    /**
     * The cached, still valid value for key (its last used time is updated), or null.
     */
    public synchronized CacheObject<V> getFromCache(K key) {
        CacheObject<V> value = cache.get(key);
        if (value == null) {
            return null;
        }
        if (!isValid(key, value)) {
            remove(key);
            return null;
        }
        value.setLastUsedTime(System.currentTimeMillis());
        return value;
    }

    public synchronized void put(K key, CacheObject<V> value) {
        if (!cache.containsKey(key)) {
            while (cache.size() >= maxSize) {
                removeFirstByType();
            }
        }
        CacheObject<V> old = cache.put(key, value);
        // a replaced entry holding the same data is not reported as removed
        if (old != null && old.getData() != null && !old.getData().equals(value.getData())) {
            onRemoved(key, old);
        }
    }

    public synchronized CacheObject<V> remove(K key) {
        CacheObject<V> value = cache.remove(key);
        if (value != null) {
            onRemoved(key, value);
        }
        return value;
    }

    /** a copy of the entries, for saving them */
    synchronized Map<K, CacheObject<V>> entries() {
        return new HashMap<K, CacheObject<V>>(cache);
    }

    /**
     * whether a cached entry can still be returned; subclasses may add conditions
     */
    protected boolean isValid(K key, CacheObject<V> value) {
        return validTime <= 0 || System.currentTimeMillis() - value.getEnterTime() <= validTime;
    }

    /**
     * called (under the cache's lock) after an entry left the cache
     */
    protected void onRemoved(K key, CacheObject<V> value) {
    }

    private void removeFirstByType() {
        K firstKey = null;
        CacheObject<V> first = null;
        for (Map.Entry<K, CacheObject<V>> entry : cache.entrySet()) {
            if (first == null || cacheFullRemoveType.compare(entry.getValue(), first) < 0) {
                firstKey = entry.getKey();
                first = entry.getValue();
            }
        }
        remove(firstKey);
    }
}
