/*
 * In-memory RoboSpice cache manager created once per process. Its one persister factory builds an
 * LruCacheObjectPersister for each requested class, and all of these share the single LruCache in
 * mCache. The size bound therefore covers all cached results together, not each class separately.
 */
package com.obsaria.poputchik.api;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.ObjectPersister;
import com.octo.android.robospice.persistence.ObjectPersisterFactory;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.CacheItem;
import com.octo.android.robospice.persistence.memory.LruCache;
import com.octo.android.robospice.persistence.memory.LruCacheObjectPersister;

public class PCacheManager extends CacheManager {

    private LruCache<Object, CacheItem<? extends PResponse>> mCache;

    private static PCacheManager sInstance;

    /**
     * The size argument takes effect only on the first call; later calls return the existing
     * instance whatever size they pass.
     */
    public static synchronized PCacheManager getInstance(final Application application, final int size) {
        if (sInstance ==  null)
            sInstance = new PCacheManager(application, size);
        return sInstance;
    }

    private PCacheManager(Application application, final int size) {
        mCache = new LruCache<Object, CacheItem<? extends PResponse>>(size);

        addPersister(new ObjectPersisterFactory(application) {
            @SuppressWarnings("unchecked")
            @Override
            public ObjectPersister createObjectPersister(Class clazz) throws CacheCreationException {
                return new LruCacheObjectPersister<PResponse>(clazz, (LruCache) mCache);
            }
        });
    }

}
