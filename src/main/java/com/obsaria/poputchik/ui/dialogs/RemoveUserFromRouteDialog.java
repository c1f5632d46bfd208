/*
 * Builds a confirmation dialog for removing a user from a route. The factory stores a title, a
 * message and the User in the fragment arguments. getContent reads them back by the same keys to
 * fill a message line and a compact user card with sex, age and car info hidden. The inner
 * listener class gives button handlers access to that same stored user.
 */
package com.obsaria.poputchik.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PBaseDialogFragment;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;

public class RemoveUserFromRouteDialog extends PBaseDialogFragment {
    public final static String ARG_MESSAGE = "message";
    public final static String ARG_USER = "user";

    public static RemoveUserFromRouteDialog newInstance(Context ctx, User user){
        RemoveUserFromRouteDialog dialog = new RemoveUserFromRouteDialog();
        // The title key is written as the literal "title" rather than a constant, so any
        // base-class lookup has to use exactly that string.
        dialog.putArg("title", ctx.getString(R.string.dialogs_remove_user_from_route_title))
            .putArg(ARG_MESSAGE, ctx.getString(R.string.dialogs_remove_user_from_route_message))
            .putArg(ARG_USER, user);
        return dialog;
    }

    @Override
    protected View getContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_companion, container, false);
        TextView message = (TextView)view.findViewById(R.id.dialog_message);
        BriefUserInfoCard userCard = (BriefUserInfoCard) view.findViewById(R.id.dialog_user_card);
        message.setText(getArg(ARG_MESSAGE, String.class, ""));
        userCard.setUser(getArg(ARG_USER, User.class), false);
        userCard.showSexAndAge(false);
        userCard.showCarInfo(false);

        return view;
    }

    /**
     * This is an inner, non-static class, so getCompanion reads the arguments of the dialog
     * instance that created it; it can only be instantiated through such an instance.
     */
    public abstract class RemoveCompanionInterface implements DialogInterface.OnClickListener {
        public User getCompanion(){
            return getArg(ARG_USER, User.class);
        }
    }
}
