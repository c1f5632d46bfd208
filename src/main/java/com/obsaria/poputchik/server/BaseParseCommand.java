/*
 * Runs as a step of a SuperCommand, off the main thread. It reads the raw server reply that an
 * earlier step left in shared storage under "TEXT". If the reply parses as JSON, it sets
 * "request_error" to 0 and stores a new instance of the configured BaseResponse subclass, filled
 * with that JSON, under "response". Otherwise it sets "request_error" to 5 and returns false.
 */
package com.obsaria.poputchik.server;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseParseCommand extends Command {

    private Class<? extends BaseResponse> classType;

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    public BaseParseCommand(Class<? extends  BaseResponse> classType_) {
        setClassType(classType_);
    }

    @Override
    public boolean isAnotherThread() {
        return true;
    }

    @Override
    protected void doCancel() {
    }

    @Override
    public boolean doRun() {

        SuperCommand sc = getSuperCommand();

        final String content = (String) sc.getStorage().get("TEXT");
        Utils.notNullObject(content);
        Utils.notNullObject(classType);

        boolean isDataOk = false;

        try {
            // The reply is parsed once here only to validate it, then parsed again when the
            // response is filled.
            new JSONObject(content);
            isDataOk = true;
        } catch (JSONException e) {
        }

        boolean isResponseOk;

        if (isDataOk) {
            getSuperCommand().getStorage().put("request_error", 0);

            try {
                // If classType lacks an accessible no-arg constructor, the exception is dropped.
                // No "response" entry is written, yet the method still returns true.
                BaseResponse concreteResponse = classType.newInstance();
                concreteResponse.setValues(new JSONObject(content));
                debug.log(concreteResponse.toString());
                getSuperCommand().getStorage().put("response", concreteResponse);
            }
            catch (Exception e) {

            }

            isResponseOk = true;
        }
        else {
            // 5: the answer could not be parsed
            getSuperCommand().getStorage().put("request_error", 5);
            isResponseOk = false;
        }

        return isResponseOk;
    }

    public Class<? extends BaseResponse> getClassType() {
        return classType;
    }

    public void setClassType(Class<? extends BaseResponse> classType) {
        this.classType = classType;
    }
}
