/*
 * Discards both success and failure. The 401 login-and-retry handling in PRequestListener still
 * runs, because its onRequestSuccess is final.
 */
package com.obsaria.poputchik.api;

import android.support.v4.app.Fragment;

public class PEmptyRequestListener extends PRequestListener<PObjectResponse> {

    public PEmptyRequestListener(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onSuccess(PObjectResponse result) {
    }

    @Override
    public void onFailure(PResponse error) {
    }
}
