/*
 * Turns RoboSpice callbacks into three outcomes for a subclass: onSuccess for a non-error result,
 * onFailure for an error or a spice exception, and onEmptyCache for a null result. A 401 error
 * first opens LoginFragment as a child of mFragment. After a successful login the same request is
 * run again with this listener, so its final outcome still arrives here.
 */
package com.obsaria.poputchik.api;

import android.support.v4.app.Fragment;

import com.obsaria.poputchik.PLogger;
import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.PBaseFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class PRequestListener<T extends PResponse> implements RequestListener<T> {

    /**
     * When a 401 arrives, this must be a PBaseFragment or a PBaseDialogFragment, because the retry
     * casts it to one of the two.
     */
    protected Fragment mFragment;

    protected PRequestListener(Fragment fragment) {
        mFragment = fragment;
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(PResponse failure);

    public void onEmptyCache() {

    }

    /**
     * Builds the same shape that executeHTTPRequestOnMe uses for transport failures, a general
     * type and code with HTTP status -1, so subclasses handle a single form of error.
     */
    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        PResponse response = new PObjectResponse();
        response.setMessage(spiceException.getMessage());
        response.setHttpStatusCode(-1);
        response.setErrorType(PResponse.ERROR_TYPE_GENERAL);
        response.setCode(PResponse.ERROR_CODE_GENERAL);
        response.setTimestamp(System.currentTimeMillis());
        onFailure(response);
    }

    @Override
    public final void onRequestSuccess(T t) {
        if (t == null) {
            PLogger.log("Calling onEmptyCache()");
            onEmptyCache();
        } else if (t.isError()) {
            if (t.isUnauthorized()) {
                showLoginDialogAndRetry(t);
            } else {
                PLogger.log("Calling onFailure() with code: " + t.getCode() + ", HTTP code =" + t.getHttpStatusCode());
                onFailure(t);
            }
        } else {
            PLogger.log("Calling onSuccess()");
            onSuccess(t);
        }
    }

    private void showLoginDialogAndRetry(final T t) {
        PSessionInfo sessionInfo = PSessionInfo.getInstance();
        // While another login dialog is showing, this request fails at once rather than opening a
        // second dialog.
        if (sessionInfo.isLoginDialogShown()) {
            onFailure(t);
        } else {
            LoginFragment loginFragment = LoginFragment.newInstance();
            loginFragment.setListener(new LoginFragment.LoginDialogListener() {
                @Override
                public void onLoggedIn() {
                    // Skipped when the fragment is no longer attached; in that case neither
                    // onSuccess nor onFailure is called for this request.
                    if (mFragment.isAdded()) {

                        if (mFragment instanceof PBaseFragment) {
                            ((PBaseFragment) mFragment).executeOrContinueRequest(t.getRequest(), ((PBaseFragment) mFragment).getOrCreateCacheKey(-1), PRequestListener.this);
                        } else {
                            ((PBaseDialogFragment) mFragment).executeOrContinueRequest(t.getRequest(), ((PBaseDialogFragment) mFragment).getOrCreateCacheKey(-1), PRequestListener.this);
                        }
                    }
                }

                @Override
                public void onCanceled() {
                    PLogger.log("Calling onFailure() after cancelled relogin with code: " + t.getCode() + ", HTTP code =" + t.getHttpStatusCode());
                    PRequestListener.this.onFailure(t);
                }

            });
            loginFragment.show(mFragment.getChildFragmentManager());
        }
    }

}
