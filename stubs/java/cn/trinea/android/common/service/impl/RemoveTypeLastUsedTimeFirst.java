/* Stand-in for the android-common library's RemoveTypeLastUsedTimeFirst (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.entity.CacheObject;

import java.util.Comparator;

/**
 * What a full cache removes first: the entry that was used longest ago (orders entries by last
 * used time, oldest first).
 */
public class RemoveTypeLastUsedTimeFirst<V> implements Comparator<CacheObject<V>> {

    @Override
    public int compare(CacheObject<V> obj1, CacheObject<V> obj2) {
        long t1 = obj1.getLastUsedTime();
        long t2 = obj2.getLastUsedTime();
        return (t1 < t2) ? -1 : ((t1 == t2) ? 0 : 1);
    }
}
