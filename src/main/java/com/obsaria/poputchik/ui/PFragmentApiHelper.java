/*
 * Manages a RoboSpice SpiceManager on behalf of a fragment, together with a map from caller-chosen
 * int ids to cache-key strings. The expected order is onCreate to restore keys, onStart to create
 * and start the manager and register a service listener that pushes busy state, request calls
 * while started, then onStop and onSaveInstanceState. Execute-or-continue joins a pending request
 * with the same result type and key or else runs a new one; continue joins a pending request or
 * else reads from the cache. Busy means pending requests plus requests waiting to launch are above
 * zero.
 */
package com.obsaria.poputchik.ui;

import android.content.Context;
import android.os.Bundle;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.PSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.SpiceServiceListener;

import java.util.HashMap;
import java.util.UUID;

public class PFragmentApiHelper {
    private static final String KEY_REQUEST_CACHE_KEYS = "requestCacheKeys";

    public interface OnBusyListener {
        void onBusy(boolean busy);
    }

    /**
     * Created lazily on the first onStart and reused afterwards; request and cancel methods do
     * nothing while it is null.
     */
    SpiceManager mSpiceManager;
    /**
     * Cleared in onStop, which stops busy updates until the next onStart.
     */
    OnBusyListener mBusyListener;
    SpiceServiceListener mSpiceServiceListener;

    /**
     * Maps int ids to random UUID strings used as request cache keys; it is saved and restored so
     * a recreated fragment finds the same requests.
     */
    private HashMap<Integer, String> mRequestCacheKeys = new HashMap<Integer, String>();

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_REQUEST_CACHE_KEYS)) {
            // Only onSaveInstanceState writes this key, always as this HashMap, which is what the
            // unchecked cast relies on.
            mRequestCacheKeys = (HashMap<Integer, String>) savedInstanceState.getSerializable(KEY_REQUEST_CACHE_KEYS);
        }

    }

    public void onStart(Context context, OnBusyListener busyListener) {
        if (mSpiceManager == null) {
            // The manager runs requests through PSpiceService.
            mSpiceManager = new SpiceManager(PSpiceService.class);
        }
        mSpiceManager.start(context);
        // Removing the previous listener keeps repeated starts from stacking several listeners on
        // one manager.
        if (mSpiceServiceListener != null) {
            mSpiceManager.removeSpiceServiceListener(mSpiceServiceListener);
        }
        mBusyListener = busyListener;
        // Every service event simply recomputes busy state, so the UI follows any change in the
        // request queue.
        mSpiceServiceListener = new SpiceServiceListener() {
            @Override
            public void onRequestSucceeded(CachedSpiceRequest<?> cachedSpiceRequest,
                                           RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestFailed(CachedSpiceRequest<?> cachedSpiceRequest,
                                        RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestCancelled(CachedSpiceRequest<?> cachedSpiceRequest,
                                           RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestProgressUpdated(CachedSpiceRequest<?> cachedSpiceRequest,
                                                 RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestAdded(CachedSpiceRequest<?> cachedSpiceRequest,
                                       RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestAggregated(CachedSpiceRequest<?> cachedSpiceRequest,
                                            RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestNotFound(CachedSpiceRequest<?> cachedSpiceRequest,
                                          RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> cachedSpiceRequest, RequestProcessingContext requestProcessingContext) {
                updateBusyState();
            }

            @Override
            public void onServiceStopped() {
                updateBusyState();
            }

        };
        mSpiceManager.addSpiceServiceListener(mSpiceServiceListener);
        // Pushes the current state right away, so the UI reflects requests still pending from
        // before a stop.
        updateBusyState();
    }

    public void onStop() {
        if (mSpiceManager != null) {
            if (mSpiceManager.isStarted()) {
                // shouldStop only runs when the manager reports it is started.
                mSpiceManager.shouldStop();
            }
            if (mSpiceServiceListener != null) {
                mSpiceManager.removeSpiceServiceListener(mSpiceServiceListener);
            }
            mBusyListener = null;
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // An empty map is not written, so onCreate keeps its fresh empty map.
        if (!mRequestCacheKeys.isEmpty()) {
            outState.putSerializable(KEY_REQUEST_CACHE_KEYS, mRequestCacheKeys);
        }
    }

    public String getOrCreateCacheKey(int cacheKeyId) {
        // Example: the first call with id 3 stores and returns a new UUID; later calls with 3
        // return that same string until it is reset or cleared.
        String requestKey = mRequestCacheKeys.get(cacheKeyId);
        if (requestKey == null) {
            requestKey = UUID.randomUUID().toString();
            // save for future requests identification
            mRequestCacheKeys.put(cacheKeyId, requestKey);
        }
        return requestKey;
    }

    public boolean cacheKeyExists(int cacheKeyId) {
        // Presence of the id only; a key set by resetCacheKey also counts.
        return mRequestCacheKeys.containsKey(cacheKeyId);
    }

    public void resetCacheKey(int cacheKeyId) {
        // Replaces any existing key with a new UUID, so the next request under this id neither
        // joins nor reads the earlier one.
        mRequestCacheKeys.put(cacheKeyId, UUID.randomUUID().toString());
    }

    public String clearCacheKey(int cacheKeyId) {
        // Returns the removed key, or null when the id had none.
        return mRequestCacheKeys.remove(cacheKeyId);
    }

    /**
     * Attaches to a running request with this result type and key if one exists; otherwise
     * executes requestToExec under that key with resultDurationMSec passed as the cache duration.
     * Does nothing until onStart has created the manager.
     */
    public <RESULT extends PResponse> void executeOrContinueRequest2(final PRequestBase<RESULT> requestToExec, final String requestCacheKey, final long resultDurationMSec, final PRequestListener<RESULT> requestListener) {
        if (mSpiceManager != null) {
            PLogger.log("executeOrContinueRequest: " + requestToExec + ", key = " + requestCacheKey + ", duration = " + resultDurationMSec);
            mSpiceManager.addListenerIfPending(requestToExec.getResultType(), requestCacheKey, new PendingRequestListener<RESULT>() {
                @Override
                public void onRequestNotFound() {
                    // no pending request, execute a new one
                    mSpiceManager.execute(requestToExec, requestCacheKey, resultDurationMSec, new RequestListener<RESULT>() {
                        @Override
                        public void onRequestFailure(SpiceException e) {
                            // A null listener is allowed; the result is then dropped.
                            if (requestListener != null) {
                                requestListener.onRequestFailure(e);
                            }
                        }

                        @Override
                        public void onRequestSuccess(RESULT result) {
                            if (requestListener != null) {
                                requestListener.onRequestSuccess(result);
                            }
                        }
                    });
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    if (requestListener != null) {
                        requestListener.onRequestFailure(e);
                    }
                }

                @Override
                public void onRequestSuccess(RESULT result) {
                    if (requestListener != null) {
                        requestListener.onRequestSuccess(result);
                    }
                }
            });
        }
    }

    public <RESULT extends PResponse> void executeOrContinueRequest(final PRequestBase<RESULT> requestToExec, final String requestCacheKey, final PRequestListener<RESULT> requestListener) {
        // Uses 0L as the cache duration.
        executeOrContinueRequest2(requestToExec, requestCacheKey, 0L, requestListener);
    }

    public <RESULT extends PResponse> void executeOrContinueRequestNoCache(final PRequestBase<RESULT> requestToExec, final String requestCacheKey, final PRequestListener<RESULT> requestListener) {
        // Uses -1L as the cache duration; the key still identifies the request for joining.
        executeOrContinueRequest2(requestToExec, requestCacheKey, -1L, requestListener);
    }

    /**
     * Never starts a new request: it joins a pending one with this type and key or, if none is
     * found, reads the cached result with the given duration.
     */
    public <RESULT extends PResponse> void continueRequest2(final Class<RESULT> requestClazz, final String requestCacheKey, final long resultDurationMSec, final PRequestListener<RESULT> requestListener) {
        if (mSpiceManager != null) {
            PLogger.log("continueRequest: " + requestClazz + ", key = " + requestCacheKey + ", duration = " + resultDurationMSec);
            mSpiceManager.addListenerIfPending(requestClazz, requestCacheKey, new PendingRequestListener<RESULT>() {
                @Override
                public void onRequestNotFound() {
                    // no pending request, get from cache
                    mSpiceManager.getFromCache(requestClazz, requestCacheKey, resultDurationMSec, new RequestListener<RESULT>() {
                        @Override
                        public void onRequestFailure(SpiceException e) {
                            if (requestListener != null) {
                                requestListener.onRequestFailure(e);
                            }
                        }

                        @Override
                        public void onRequestSuccess(RESULT result) {
                            if (requestListener != null) {
                                requestListener.onRequestSuccess(result);
                            }
                        }
                    });
                }

                @Override
                public void onRequestFailure(SpiceException e) {
                    if (requestListener != null) {
                        requestListener.onRequestFailure(e);
                    }
                }

                @Override
                public void onRequestSuccess(RESULT result) {
                    if (requestListener != null) {
                        requestListener.onRequestSuccess(result);
                    }
                }

            });
        }
    }

    public <RESULT extends PResponse> void continueRequest(final Class<RESULT> requestClazz, final String requestCacheKey, final PRequestListener<RESULT> requestListener) {
        // Uses 0L as the cache duration for the cache read.
        continueRequest2(requestClazz, requestCacheKey, 0L, requestListener);
    }

    public <RESULT extends PResponse> void cancelRequest(final Class<RESULT> requestClazz, final String requestCacheKey) {
        if (mSpiceManager != null) {
            // Cancels the request matching both the result type and the key.
            mSpiceManager.cancel(requestClazz, requestCacheKey);
        }
    }

    private void updateBusyState() {
        if (mBusyListener != null) {
            // Pushes the current value to the listener; nothing happens after onStop has cleared
            // it.
            mBusyListener.onBusy(isBusy());
        }

    }

    public boolean isBusy() {
        if (mSpiceManager != null) {
            // Example: 1 pending and 0 waiting to launch gives 1, so busy; 0 and 0 gives not busy.
            int active = mSpiceManager.getPendingRequestCount() + mSpiceManager.getRequestToLaunchCount();
            return active > 0;
        }
        return false;
    }
}
