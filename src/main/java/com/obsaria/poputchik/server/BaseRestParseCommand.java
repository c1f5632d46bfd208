/*
 * A parse step like BaseParseCommand, but the response class comes from the enclosing
 * BaseRestSuperCommand through getResponseType rather than from a constructor. The super command
 * must be of that type for the cast. Valid JSON is stored as a filled response under "response".
 * Unparsable text sets "request_error" to 5 and returns false.
 */
package com.obsaria.poputchik.server;

import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRestParseCommand extends Command {

    Debug debug = new Debug(this) {
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    public BaseRestParseCommand() {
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
        BaseRestSuperCommand sc = (BaseRestSuperCommand) getSuperCommand();

        final String content = (String) sc.getStorage().get("TEXT");
        Utils.notNullObject(content);
        Utils.notNullObject(sc.getResponseType());

        boolean isDataOk = false;

        try {
            new JSONObject(content);
            isDataOk = true;
        } catch (JSONException e) {
        }

        boolean isResponseOk;

        // On success, "request_error" is not touched, so it keeps whatever an earlier step wrote.
        if (isDataOk) {

            try {
                // The response type must be a BaseResponse subclass with a no-arg constructor. A
                // failure is caught, leaving "response" unset while true is still returned.
                BaseResponse concreteResponse = (BaseResponse) sc.getResponseType().newInstance();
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
}
