/*
 * Base fragment that forwards its lifecycle to a PFragmentApiHelper and exposes the same request
 * and cache-key methods as the dialog base. It adds argument helpers built on PFragmentUtils, a
 * keyboard-hiding utility and a count of onStart calls behind isFirstStart. Busy changes from the
 * helper reach onBusy, which does nothing unless a subclass overrides it. Every subclass is
 * registered for options menu callbacks.
 */
package com.obsaria.poputchik.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;

import com.obsaria.poputchik.api.PRequestBase;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;

import java.util.List;

public abstract class PBaseFragment extends Fragment {

    private PFragmentApiHelper mApiHelper = new PFragmentApiHelper();
    /**
     * Counts onStart calls for this instance; it is not saved, so a recreated fragment counts from
     * 0 again.
     */
    private int mStartCounter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cache keys are restored before super so subclass code running after super.onCreate can
        // use them.
        mApiHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Every subclass takes part in options menu callbacks without opting in itself.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Incremented before the helper starts, so isFirstStart is already true when the first
        // busy update arrives.
        mStartCounter++;
        // start and get info about pending results
        mApiHelper.onStart(getActivity(), new PFragmentApiHelper.OnBusyListener() {
            @Override
            public void onBusy(boolean isBusy) {
                PBaseFragment.this.onBusy(isBusy);
            }
        });
    }

    @Override
    public void onStop() {
        mApiHelper.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mApiHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    // ---- object input-output helper ----
    public static void putObjectToArgs(Bundle args, String key, Object obj) {
        PFragmentUtils.putObjectToArgs(args, key, obj);
    }

    public static <T> T getObjectFromArgs(Bundle args, String key, Class<T> classOf) {
        return PFragmentUtils.getObjectFromArgs(args, key, classOf);
    }

    /**
     * No-op by default; override to react when requests start or finish.
     */
    protected void onBusy(boolean isBusy) {

    }

    // network requests
    public boolean isBusy() {
        return mApiHelper.isBusy();
    }

    public String getOrCreateCacheKey(int cacheKeyId) {
        return mApiHelper.getOrCreateCacheKey(cacheKeyId);
    }

    public void resetCacheKey(int cacheKeyId) {
        mApiHelper.resetCacheKey(cacheKeyId);
    }

    public boolean cacheKeyExists(int cacheKeyId) {
        return mApiHelper.cacheKeyExists(cacheKeyId);
    }

    public String clearCacheKey(int cacheKeyId) {
        return mApiHelper.clearCacheKey(cacheKeyId);
    }

    public <RESULT extends PResponse> void executeOrContinueRequest(PRequestBase<RESULT> requestToExec, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.executeOrContinueRequest(requestToExec, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void executeOrContinueRequestNoCache(PRequestBase<RESULT> requestToExec, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.executeOrContinueRequestNoCache(requestToExec, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void continueRequest(Class<RESULT> requestClazz, String requestCacheKey, PRequestListener<RESULT> requestListener) {
        mApiHelper.continueRequest(requestClazz, requestCacheKey, requestListener);
    }

    public <RESULT extends PResponse> void cancelRequest(Class<RESULT> requestClazz, String requestCacheKey) {
        mApiHelper.cancelRequest(requestClazz, requestCacheKey);
    }

    // ---- utils ------
    public void hideKeyboard() {
        // getActivity must be non-null here; when no view has focus, getCurrentFocus returns null
        // and the resulting exception is swallowed by the catch, so nothing happens.
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // ignore hide errors
        }
    }

    // arguments support
    public boolean hasArg(String key) {
        Bundle args = getArguments();
        return args != null && args.containsKey(key);
    }

    public PBaseFragment putArg(String key, Object value) {
        setArguments(PFragmentUtils.putArg(getArguments(), key, value));
        return this;
    }

    public PBaseFragment putArg(List<Pair<String, Object>> args) {
        // Each pair goes through the single-key putArg in list order.
        for (Pair<String, Object> pair : args) {
            putArg(pair.first, pair.second);
        }
        return this;
    }

    public Object getArg(String key) {
        // A raw Bundle lookup with no type conversion, unlike the typed getArg overloads.
        return getArguments() != null ? getArguments().get(key) : null;
    }

    public <T> T getArg(String key, Class<T> clazz) {
        return getArg(key, clazz, null);
    }

    public <T> T getArg(String key, Class<T> clazz, T def) {
        // With no arguments the default is returned without consulting PFragmentUtils.
        return getArguments() != null ? PFragmentUtils.getObjectFromArgs(getArguments(), key, clazz, def) : def;
    }

    // tracking info & getters
    public boolean isFirstStart() {
        // True only between the first and second onStart: a count of 1 gives true, 2 or more gives
        // false.
        return mStartCounter == 1;
    }
}
