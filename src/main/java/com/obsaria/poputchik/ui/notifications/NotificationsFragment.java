/*
 * A list screen that loads the current user's notifications, sorts them and hands them to the
 * adapter. The user can clear them all after confirming, and tapping a notification opens a screen
 * matched to its type. Loading goes through runAsyncRequest under the cache key for
 * KEY_GET_NOTIFICATIONS. Deleting uses a no-cache request under its own key, and on success it
 * resets the list key and refreshes, so the list loads again. Both keys come from
 * getOrCreateCacheKey, and the two constants differ so the two requests never share a key.
 */
package com.obsaria.poputchik.ui.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.notifications.DeleteAllNotificationsRequest;
import com.obsaria.poputchik.api.notifications.GetMyNotificationsRequest;
import com.obsaria.poputchik.api.notifications.NotificationsListResponse;
import com.obsaria.poputchik.model.Notification;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.about.AboutFragment;
import com.obsaria.poputchik.ui.common.PBaseListFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.routes.RouteCardFragment;
import com.obsaria.poputchik.ui.routes.edit.CreateRouteFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

import java.util.Collections;
import java.util.List;

public class NotificationsFragment extends PBaseListFragment<NotificationsAdapter, Object> {
    /**
     * Distinct ids, one per kind of request, passed to getOrCreateCacheKey and resetCacheKey.
     */
    private static final int KEY_GET_NOTIFICATIONS = 0;
    private static final int KEY_DELETE_ALL_NOTIFICATIONS = 1;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.notifications_title);
    }

    @Override
    protected void prepareEmptyView(EmptyView ev) {
        ev.setText(getString(R.string.youve_got_no_notifications));
    }

    @Override
    protected NotificationsAdapter createAdapter(Context ctx) {
        return new NotificationsAdapter(ctx);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Row taps go to NotificationClickListener, which picks a screen from the type id.
        getListView().setOnItemClickListener(new NotificationClickListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notification_center_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval;

        switch (item.getItemId()) {
            // The delete-all action only opens the confirmation. The request itself runs from the
            // dialog's button handler.
            case R.id.ab_delete_all:
                promptForDeleteAllNotifications();
                retval = true;
                break;

            default:
                // Other items go to the base class, so its own menu handling still applies.
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    private void promptForDeleteAllNotifications() {
        MessageDialog.newInstance(getString(R.string.delete_all),
                                  getString(R.string.prompt_delete_all_notifications))
                             .setButtons(new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // button ids as reported by MessageDialog
                                     switch (which) {
                                         // Button 3 dismisses the dialog and starts the delete,
                                         // and 4 only dismisses. Any other id is ignored and
                                         // leaves the dialog open.
                                         case 3:
                                             dialog.dismiss();
                                             deleteAllNotifications();
                                             break;

                                         case 4:
                                             dialog.dismiss();
                                             break;
                                     }
                                 }
                             }, MessageDialog.getNoBtn(getActivity()), MessageDialog.getYesBtn(getActivity()))
                            .show(getChildFragmentManager());
    }

    private void deleteAllNotifications() {
        DeleteAllNotificationsRequest req = new DeleteAllNotificationsRequest();
        // Uses the no-cache variant under its own key, kept apart from the list request's key.
        executeOrContinueRequestNoCache(req, getOrCreateCacheKey(KEY_DELETE_ALL_NOTIFICATIONS), new PToastedRequestListener<PObjectResponse>(this) {
            @Override
            public void onSuccess(PObjectResponse response) {
                Toast.makeText(getActivity(), R.string.notifications_deleted, Toast.LENGTH_LONG).show();

                // The list key is reset before onRefresh, so the reload does not continue under
                // the key used before the delete.
                resetCacheKey(KEY_GET_NOTIFICATIONS);
                onRefresh();
            }
        });
    }

    private void setData(List<Notification> notifications) {
        // Sorts the given list in place by Notification's natural order before the adapter
        // receives it, so the caller's list is reordered as well.
        Collections.sort(notifications);

        NotificationsAdapter adapter = getAdapter();
        adapter.refresh(notifications);
    }

    @Override
    protected void runAsyncRequest(NotificationsAdapter adapter, ListView lv) {
        GetMyNotificationsRequest req = new GetMyNotificationsRequest();
        executeOrContinueRequest(req, getOrCreateCacheKey(KEY_GET_NOTIFICATIONS), new PToastedRequestListener<NotificationsListResponse>(this) {
            @Override
            public void onSuccess(final NotificationsListResponse response) {
                // The progress view is hidden before the rows are filled. The response is passed
                // to setData as the list of notifications.
                showProgressView(false);
                setData(response);
            }
        });
    }

    private class NotificationClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Notification notification = (Notification)parent.getItemAtPosition(position);

            // Chooses a destination from the type id. Types with no case here, such as 14, do
            // nothing when tapped.
            switch (notification.getTypeId()) {
                case 1:
                case 2:
                case 3:
                    // For types 1 to 3, the subobject id and the object id are passed to
                    // RouteCardFragment in that order.
                    int requestId = notification.getObjectId();
                    int routeId = notification.getSubobjectId();

                    NotificationsFragment.this.pushFragment(RouteCardFragment.newInstance(routeId, requestId));
                    break;

                case 16:
                    NotificationsFragment.this.pushFragment(CreateRouteFragment.newInstance(), false);
                    break;

                case 5:
                case 11:
                    // Types 5 and 11 open the current user's feedbacks, with the object id as the
                    // feedback to show.
                    int feedbackId = notification.getObjectId();

                    NotificationsFragment.this.pushFragment(FeedbacksFragment.newInstance(PSessionInfo.getInstance().getCurrentUser(), feedbackId));
                    break;

                case 6:
                    // Type 6 passes only the subobject id, unlike types 1 to 3.
                    int matchingRouteId = notification.getSubobjectId();
                    NotificationsFragment.this.pushFragment(RouteCardFragment.newInstance(matchingRouteId));
                    break;

                case 13:
                    // Type 13 opens the profile for the object id, while type 17 opens the current
                    // user's own profile.
                    int friendId = notification.getObjectId();

                    NotificationsFragment.this.pushFragment(ProfileFragment.newInstance(friendId));
                    break;

                case 17:
                    NotificationsFragment.this.pushFragment(ProfileFragment.newInstance(PSessionInfo.getInstance().getCurrentUser()), false);
                    break;

                case 12:
                    NotificationsFragment.this.pushFragment(AboutFragment.newInstance());
                    break;
            }
        }
    }
}
