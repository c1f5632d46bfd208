/*
 * Shows a short toast with the sms_sent string over the given activity, and does nothing when the
 * activity is null.
 */
package com.obsaria.poputchik.reg;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Utils;

public class SmsSendedFunctionObject {
    public static void showToastSmsSended(Activity activity){
        Context ctx = activity;
        if (ctx != null){
            String msg = ctx.getString(R.string.sms_sent);
            Utils.getToast(ctx, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
