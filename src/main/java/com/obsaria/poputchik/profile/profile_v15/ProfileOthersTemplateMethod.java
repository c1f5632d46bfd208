/*
 * Profile behaviour when viewing another user: no route creation, no old or hidden routes, and a
 * flow for sending a bid. showDialogBidSend uses the fragment's preset route when both its id and
 * name are set. Otherwise it filters the fragment's routes and takes one of three paths: a toast
 * when none remain, the bid dialog directly when one remains, or a list dialog whose choice then
 * opens the bid dialog. Confirming the bid dialog passes the target user id, the route id and the
 * trimmed message to the fragment's runCmdBidSend.
 */
package com.obsaria.poputchik.profile.profile_v15;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.utils.DialogModel;
import com.obsaria.poputchik.utils.RouteUtils;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfileOthersTemplateMethod extends ProfileTemplateMethod {

    ProfileOthersTemplateMethod(ProfileFragment profileFragment) {
        super(profileFragment);
    }

    @Override
    public void showDialogBidSend() {
        ProfileFragment pFr = getProfileFragment();
        BaseActivity bAct = pFr.getBaseActivity();

        // Nothing is shown when the fragment returns no BaseActivity.
        if (pFr != null && bAct != null) {

            // A preset route needs both an id other than -1 and a non-empty name; if either is
            // missing, the routes are chosen from the fragment's list instead.
            boolean isRouteId = pFr.routeId != -1;
            boolean isRouteName = !TextUtils.isEmpty(pFr.mRouteName);

            if (isRouteId && isRouteName) {
                // route is given
                showDialog1Route(bAct, pFr, pFr.getUser().getId(), pFr.routeId, pFr.mRouteName);
            } else {
                // select from all

                List<Route> routesInitial = pFr.getRoutes();
                // Filtering runs on a copy, so the fragment's own list object is never handed to
                // the filter.
                List<Route> routesCopy = new ArrayList<Route>(routesInitial);
                Utils.filter(routesCopy, RouteUtils.FILTER_HIDDEN_N_OLD_ROUTES_OLD);

                // Three cases: 0 routes gives a toast, 1 route opens the bid dialog for it, and 2
                // or more open the list dialog.
                boolean isZeroRoutes = routesCopy == null || routesCopy.size() == 0;
                boolean isOneRoute = !isZeroRoutes && routesCopy.size() == 1;

                // handle separately each of 3 cases
                if (isZeroRoutes) {
                    // no routes
                    showDialogNoRoutes(bAct, pFr);
                } else if (isOneRoute) {
                    // user has one route
                    Route route = routesCopy.get(0);
                    int routeId = route.getId();
                    String routeName = route.getName();
                    showDialog1Route(bAct, pFr, pFr.getUser().getId(), routeId, routeName);
                } else if (!isOneRoute) {
                    // user has many routes
                    showDialogSelectRouteFromList(bAct, pFr, routesCopy);
                }
            }
        }
    }

    /**
     * Shows a yes/no dialog around a custom view that holds an info line naming the route and a
     * message field; only the positive button sends the bid. This dialog comes from the fragment's
     * dialogModel, while the list dialog and the toast use the activity's.
     */
    private void showDialog1Route(final BaseActivity bAct, final ProfileFragment pFr, final int toUserId,
            final int routeId, String routeName) {
        if (bAct != null) {
            // regular full title dialog
            int title = R.string.profile_dialog_title_send_bid;
            // custom full content dialog
            final View customView = LayoutInflater.from(bAct).inflate(
                    R.layout.profile_v15_dialog_send_bid, null);
            // The route name is quoted and wrapped in blue colour markup, inserted into the format
            // string, and the whole text is parsed with Html.fromHtml, so the colour is rendered
            // rather than shown as markup.
            final String routeText = Utils.getColoredHtmlText(bAct,
                    Utils.getQuotedText(routeName), R.color.blue);
            String bodyText = bAct.getString(R.string.profile_you_are_sending_bid_for_route_,
                    routeText);
            ((TextView) customView.findViewById(R.id.profile_v15_dialog_send_bid_tv_info))
                    .setText(Html.fromHtml(bodyText), TextView.BufferType.SPANNABLE);
            // do something when yes
            int[] bNamesPosNegNeu = new int[]{
                    R.string.common_dialog_yes,
                    R.string.common_dialog_no
            };
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // send request
                            String bidText = ((EditText)customView.findViewById(R.id.profile_v15_dialog_send_bid_et_msg))
                                    .getText().toString().trim();
                            // The message is read from the same inflated view when the button is
                            // pressed; both ids are sent as decimal strings.
                            pFr.runCmdBidSend(bAct, pFr.getFragmentTag(), pFr, Integer.toString
                                    (toUserId), Integer.toString(
                                    routeId), bidText);
                            break;
                        default:
                            break;
                    }

                }
            };
            pFr.dialogModel().getButtonDialog(title, customView, bNamesPosNegNeu,
                    true, onClick).show();
        }
    }

    /**
     * Route names keep the list order, so the tapped index maps straight back to the route; for
     * example, tapping the second entry opens the bid dialog for routes.get(1).
     */
    private void showDialogSelectRouteFromList(final BaseActivity bAct, final ProfileFragment pFr,
            final List<Route> routes) {
        if (bAct != null) {
            DialogModel dialogModel = bAct.dialogModel();
            String title = bAct.getString(R.string.profile_dialog_choose_route);

            final String[] routeNames = new String[routes.size()];
            for (int i = 0; i < routes.size(); i++) {
                routeNames[i] = Utils.getQuotedText(routes.get(i).getName());
            }
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // show the bid dialog for the chosen route

                    Route route = routes.get(which);
                    String routeName = route.getName();
                    // The target user id is read from the fragment at tap time, not when the list
                    // was built.
                    showDialog1Route(bAct, pFr, pFr.getUser().getId(), route.getId(), routeName);
                }
            };
            AlertDialog listDialog = (AlertDialog) dialogModel.getListDialog(title, routeNames,
                    onClick);
            listDialog.show();
        }

    }

    /**
     * No dialog here: a toast from the activity's DialogModel reports that the user has no routes
     * to bid for.
     */
    private void showDialogNoRoutes(BaseActivity bAct, ProfileFragment pFr) {
        if (bAct != null) {
            String body = bAct.getString(R.string.profile_error_cannot_send_bid_user_dont_have_any_routes);
            DialogModel dialogModel = bAct.dialogModel();

            dialogModel.getErrorToast(body).show();
        }
    }

    /**
     * Read by ProfileRoutesCard, which hides the add button and filters out hidden and old routes
     * based on these three answers.
     */
    @Override
    public boolean canUserCreateRoutes() {
        return false;
    }

    @Override
    public boolean canUserSeeOldRoutes() {
        return false;
    }

    @Override
    public boolean canUserSeeHiddenRoutes() {
        return false;
    }
}
