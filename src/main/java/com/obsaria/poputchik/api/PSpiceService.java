/*
 * RoboSpice service that runs up to four requests at once and stores results in the shared
 * in-memory PCacheManager, created with size 100 on first use.
 */
package com.obsaria.poputchik.api;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class PSpiceService extends SpiceService {
    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        return PCacheManager.getInstance(getApplication(), 100);
    }

    @Override
    public int getThreadCount() {
        return 4;
    }
}
