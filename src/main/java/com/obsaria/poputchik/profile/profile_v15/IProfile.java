/*
 * Callbacks that the profile cards and dialogs use to reach their controller: button clicks,
 * dialog requests, route creation and a check on whether routes may be created. Route card clicks
 * are inherited from RouteCardView's listener.
 */
package com.obsaria.poputchik.profile.profile_v15;

public interface IProfile extends RouteCardView.OnRouteCardViewClickListener {

    // fragment profile buttons, controller methods
    void onClickInfoHasHitchers();

    void onClickFindHitchers();

    void onClickCallToUser();

    void onClickEditProfile();

    void onClickRemoveUserFromHitchers();

    /***
     * Dialogs (listener)
     */

    void showDialogNotConfirmedFhone();

    void showDialogRemoveUserFromHitchers();

    void showDialogBidSend();

    void showDialogBidCancel();

    void showDialogBidAccept(String text);

    void showDialogCannotCreateRoute(String text);

    /***
     * Profile card
     */

    void onClickRouteCreate();

    /***
     * Model
     */

    boolean canUserCreateRoute();

    /**
     * The two ways a profile can be opened: from a user object or from a user id.
     */
    public enum ProfileStartedBy {
        USER_OBJECT, USER_ID
    }
}
