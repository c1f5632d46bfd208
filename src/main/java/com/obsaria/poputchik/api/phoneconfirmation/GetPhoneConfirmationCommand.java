package com.obsaria.poputchik.api.phoneconfirmation;

import android.content.Context;

import com.obsaria.poputchik.api.RestOptions2;
import com.obsaria.poputchik.api.TokenCommand2;

/**
 * Builds a GET request with a token that fetches one phone confirmation by its integer id, read as
 * PhoneConfirmationResponse.
 */
public class GetPhoneConfirmationCommand extends TokenCommand2 {
    /**
     * Sets no token and does not call configure.
     */
    public GetPhoneConfirmationCommand() {
    }

    public GetPhoneConfirmationCommand(Context context, String token, int id) {
        setToken(token);
        // The id is appended straight to the path, so id 42 gives "/v16/phone_confirmations/42".
        configure(context, "/v16/phone_confirmations/" + id, RestOptions2.Method.GET, PhoneConfirmationResponse.class);
    }
}
