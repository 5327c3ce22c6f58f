/* Stand-in for the android-common library's CacheObject (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.entity;

/**
 * One cached value with the times the cache needs to expire and evict it.
 */
public class CacheObject<V> {

    /** when the value entered the cache, ms */
    protected long enterTime;
    /** when the value was last read from the cache, ms */
    protected long lastUsedTime;
    protected V data;

    public CacheObject(V data) {
        this.data = data;
        this.enterTime = System.currentTimeMillis();
        this.lastUsedTime = this.enterTime;
    }

    public V getData() {
        return data;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }
}
