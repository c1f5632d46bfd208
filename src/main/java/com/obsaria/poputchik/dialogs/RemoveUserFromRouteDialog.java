/*
 * Asks the user to confirm removing a user from a route, showing that user's card under the
 * message and above the yes and no buttons.
 */
package com.obsaria.poputchik.dialogs;

import android.view.View;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.view.BriefUserInfoCard;

public class RemoveUserFromRouteDialog extends Base2ButtonDialogFragment {

    private static final String KEY_USER = "user";

    public static RemoveUserFromRouteDialog newInstance(User_16 user, Base2ButtonDialogFragment.ButtonsDialogListener listener) {
        RemoveUserFromRouteDialog rv = new RemoveUserFromRouteDialog();
        // The user goes into the arguments so getContent can read it back when the view is built.
        rv.putArgs(KEY_USER, user);
        rv.setListener(listener);
        return rv;
    }

    protected CharSequence getTitle() {
        return getString(R.string.dialogs_remove_user_from_route_title);
    }

    protected CharSequence getMessage() {
        return getString(R.string.dialogs_remove_user_from_route_message);
    }

    @Override
    protected View getContent() {
        // The root view of this layout must be a BriefUserInfoCard, or this cast throws.
        BriefUserInfoCard rv = (BriefUserInfoCard) View.inflate(getActivity(), R.layout.dialog_content_remove_user_from_route, null);

        User_16 user = (User_16) getArg(KEY_USER);
        rv.setUser(user);
        rv.showAuxInfo(null);
        rv.showSexAndAge(true);
        rv.showCarInfo(true);

        return rv;
    }

}
