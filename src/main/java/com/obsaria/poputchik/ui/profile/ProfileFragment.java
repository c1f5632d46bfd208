/*
 * Shows a user's profile: an info card, the about text, like and feedback buttons, routes, chat or
 * invite buttons, and four social network buttons. The fragment always gets a user id and may also
 * get a User. onResume draws any User it already has, then always fetches the profile again. The
 * success callback stores the result in mUser, redraws the screen, wires the buttons and rebuilds
 * the options menu. On your own profile the social buttons let you connect a network (token from
 * the sharing helper, then a link request, plus a friend import for vk) or view or disconnect it.
 * On another user's profile they open that person's external profile. The shared
 * areSocialButtonsLocked flag drops repeated taps while a social action runs.
 */
package com.obsaria.poputchik.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.user.GetUserProfileRequest;
import com.obsaria.poputchik.api.user.ImportFriendsRequest;
import com.obsaria.poputchik.api.user.LikeRequest;
import com.obsaria.poputchik.api.user.SocialNetworkLinkRequest;
import com.obsaria.poputchik.api.user.SocialNetworkUnlinkRequest;
import com.obsaria.poputchik.api.user.UnLikeRequest;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.ProgressFragment;
import com.obsaria.poputchik.ui.common.Refreshable;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.feedbacks.FeedbacksFragment;
import com.obsaria.poputchik.ui.login.LoginFragment;
import com.obsaria.poputchik.ui.messages.ChatFragment;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;
import com.obsaria.poputchik.ui.routes.OtherUserRoutesFragment;
import com.obsaria.poputchik.ui.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.ui.sharing.SharingHelper;
import com.obsaria.poputchik.ui.sharing.SocialFragment;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;
import com.obsaria.poputchik.ui.views.LikeFeedbackButtonsView;
import com.obsaria.poputchik.ui.views.SharingView;
import com.obsaria.poputchik.utils.fun.FunList;

import java.util.List;

public class ProfileFragment extends ProgressFragment implements Refreshable {
    /**
     * Cache keys for the social link and unlink requests, which share one key, and for the friend
     * import. They go through getOrCreateCacheKey like the KEY_* values below.
     */
    private static final int CACHE_KEY_LINK_NETWORK = 333;
    private static final int CACHE_KEY_IMPORT_FRIENDS = 444;

    private static final String ARG_USER = "user";
    private static final String ARG_USER_ID = "user_id";

    /**
     * Keys for the profile fetch and the like and unlike requests. Each is passed to
     * getOrCreateCacheKey, and KEY_PROFILE is reset before a fresh fetch.
     */
    private static final int KEY_PROFILE = 0;
    private static final int KEY_LIKE = 1;
    private static final int KEY_UNLIKE = 2;

    /**
     * Set when a social action starts or an external profile is opened. It is cleared on every
     * completion or error path and in onPause. While set, social button taps return at once.
     */
    private boolean areSocialButtonsLocked;
    /**
     * Null for an id-only instance until the first profile load succeeds. getTitle and
     * onCreateOptionsMenu both read it.
     */
    private User mUser;

    /**
     * Stores the whole user as well as its id, so onResume can draw the profile at once while the
     * fresh copy loads.
     */
    public static ProfileFragment newInstance(User user) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.putArg(ARG_USER, user)
                .putArg(ARG_USER_ID, user.getId());
        return fragment;
    }

    /**
     * Only the id is known here, so onResume shows the progress view until the fetch returns.
     */
    public static ProfileFragment newInstance(int userId) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.putArg(ARG_USER_ID, userId);
        return fragment;
    }

    /**
     * A tap while the fragment is busy is dropped, not queued. Like and unlike use separate cache
     * keys. The listeners from LikeFeedbackButtonsView get the view, so they can update it.
     */
    private void runLikeUnlikeRequest(final User user, final LikeFeedbackButtonsView likeFeedbackView, final boolean isLiking) {
        if (!isBusy()) {
            if (isLiking) {
                executeOrContinueRequestNoCache(new LikeRequest(user.getId()),
                        getOrCreateCacheKey(KEY_LIKE),
                        new LikeFeedbackButtonsView.ViewLikeListener(user, likeFeedbackView, this));
            } else {
                executeOrContinueRequestNoCache(new UnLikeRequest(user.getId()),
                        getOrCreateCacheKey(KEY_UNLIKE),
                        new LikeFeedbackButtonsView.ViewUnlikeListener(user, likeFeedbackView, this));
            }
        }
    }

    /**
     * Both callers pass true. In that case KEY_PROFILE is reset before getOrCreateCacheKey is
     * called for the request.
     */
    private void runGetUserProfileRequest(boolean showProgressIfNotLoadedYet) {
        if (showProgressIfNotLoadedYet) resetCacheKey(KEY_PROFILE);

        executeOrContinueRequest(new GetUserProfileRequest(getArg(ARG_USER_ID, Integer.class)),
                getOrCreateCacheKey(KEY_PROFILE),
                new PToastedRequestListener<User>(this) {
                    @Override
                    public void onSuccess(final User user) {
                        // mUser is assigned before the redraw and the menu rebuild, so getTitle
                        // and onCreateOptionsMenu see the loaded user.
                        mUser = user;
                        showUserProfile(user);
                        showButtons(user);
                        showProgressView(false);

                        // Rebuilds the menu, because the edit item is only inflated once mUser is
                        // known to be the current user. For an id-only instance that is known only
                        // now.
                        getActivity().supportInvalidateOptionsMenu();
                    }
                });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Both factory methods set ARG_USER_ID, so this only fails for an instance built some
        // other way.
        if (!hasArg(ARG_USER_ID)) {
            throw new IllegalArgumentException("Must supply a user or userId for RouteDetailsFragmentBase");
        }

        // Null when the fragment was made from an id alone.
        mUser = getArg(ARG_USER, User.class);
    }

    @Override
    public String getFragmentTag() {
        // Adds the user id to the base tag, so profiles of different users get different tags. For
        // example, id 42 gives the base tag followed by 42.
        return super.getFragmentTag() + getArg(ARG_USER_ID, Integer.class);
    }

    @Override
    public View getContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_profile, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A known user is drawn at once and the progress view is skipped. The fetch below runs in
        // both cases.
        if (mUser != null) {
            showUserProfile(mUser);
        } else {
            showProgressView(true);
        }

        runGetUserProfileRequest(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Starting an external profile activity pauses this fragment, so the lock only blocks
        // repeat taps until that pause. It is also released if a social flow is left mid-way.
        areSocialButtonsLocked = false;
    }

    /**
     * Called from onResume and from async callbacks. It does nothing when the view does not exist.
     */
    private void showUserProfile(final User user) {
        final View v = getView();
        if (v != null) {
            final BriefUserInfoCard vUserInfoCard = (BriefUserInfoCard) v.findViewById(R.id.vUserInfoCard);
            final TextView tvUserId = (TextView) v.findViewById(R.id.tvUserId);
            final TextView tvAbout = (TextView) v.findViewById(R.id.tvAbout);

            final LikeFeedbackButtonsView vLikeFeedback = (LikeFeedbackButtonsView) v.findViewById(R.id.vLikeFeedback);

            final SharingView btnVK = (SharingView) v.findViewById(R.id.btnVK);
            final SharingView btnFB = (SharingView) v.findViewById(R.id.btnFB);
            final SharingView btnGP = (SharingView) v.findViewById(R.id.btnGPlus);
            final SharingView btnTW = (SharingView) v.findViewById(R.id.btnTW);

            // The second argument is true when the shown user's id matches the session's current
            // user id.
            vUserInfoCard.setUser(user, user.getId() == PSessionInfo.getInstance().getCurrentUserId());
            vUserInfoCard.showSexAndAge(true);
            vUserInfoCard.showCarInfo(true);

            vUserInfoCard.setOnAvatarClickListener(new BriefUserInfoCard.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(final BriefUserInfoCard card) {
                    // Tapping the avatar opens the editor only on your own profile. On any other
                    // profile it does nothing.
                    if (user.thisIsMe()) {
                        pushFragment(ProfileEditFragment.newInstance(user), false);
                    }
                }
            });

            // The format string gets the user id. Its wording depends on whether this is your own
            // profile.
            tvUserId.setText(getString(user.thisIsMe() ? R.string.profile_info_your_id : R.string.profile_info_user_id, user.getId()));

            // TextUtils.isEmpty covers both null and "", so either shows the placeholder text.
            tvAbout.setText(TextUtils.isEmpty(user.getAbout()) ? getString(R.string.profile_info_user_not_typed_info_about_yourself) : user.getAbout());

            //social
            btnVK.setSocialId(user.getSocial1());
            btnFB.setSocialId(user.getSocial2());
            btnTW.setSocialId(user.getSocial3());
            // Social fields map to buttons in this order: 1 to VK, 2 to FB, 3 to Twitter, 4 to
            // Google.
            btnGP.setSocialId(user.getSocial4());

            vLikeFeedback.setUser(user);
            vLikeFeedback.setListener(new LikeFeedbackButtonsView.LikeFeedbackListener() {
                @Override
                public void onLikeUnlikePressed(final User user, boolean isLiking) {
                    // Guests get the login dialog instead of a like request.
                    if (User.isCurrentUserGuest()) {
                        LoginFragment.newInstance().show(getChildFragmentManager());
                        return;
                    }

                    runLikeUnlikeRequest(user, vLikeFeedback, isLiking);
                }

                @Override
                public void onFeedbackPressed(final User user) {
                    pushFragment(FeedbacksFragment.newInstance(user), false);
                }
            });

            // Runs after the social ids are set, because showSocialButtons reads each button's id
            // when it binds the handler.
            showSocialButtons(btnVK, btnFB, btnGP, btnTW);
        }
    }

    /**
     * Only called from the profile success callback, so the routes button is enabled and the
     * buttons are wired only after a fresh load.
     */
    private void showButtons(final User user) {
        View v = getView();
        //buttons routes
        Button btnRoutes = (Button) v.findViewById(R.id.btnRoutes);
        btnRoutes.setEnabled(true);
        // The label shows the size of the route list. For example, 3 routes are passed as 3 to the
        // format string.
        btnRoutes.setText(getString(R.string.profile_routes, user.getRoutes().size()));
        btnRoutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (user.thisIsMe()) {
                    pushFragment(MyRoutesFragment.newInstance(getActivity()));
                } else {
                    pushFragment(OtherUserRoutesFragment.newInstance(user));
                }
            }
        });

        //buttons chat and invite friends
        Button btnSendMessage = (Button) v.findViewById(R.id.btnSendMessage);
        Button btnInviteFriends = (Button) v.findViewById(R.id.btnInviteFriends);

        // Exactly one of the two is visible: Invite Friends on your own profile, Send Message on
        // anyone else's.
        btnSendMessage.setVisibility(user.thisIsMe() ? View.GONE : View.VISIBLE);
        btnInviteFriends.setVisibility(user.thisIsMe() ? View.VISIBLE : View.GONE);

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Guests must log in before they can chat.
                if (User.isCurrentUserGuest()) {
                    LoginFragment.newInstance().show(getChildFragmentManager());
                    return;
                }

                pushFragment(ChatFragment.newInstance(user));
            }
        });

        btnInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pushFragment(SocialFragment.newInstance());
            }
        });
    }

    @Override
    public String getTitle(final Context ctx) {
        // Uses the "my profile" title for your own profile and the user's name otherwise. It
        // returns an empty string while mUser is still null.
        return User.thisIsMe(mUser) ? getString(R.string.profile_screen_my_profile_title) : (mUser != null ? User.getNameForActionBar(getActivity(),mUser) : "");
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While busy, every item is consumed with true and nothing happens. The edit item is
        // handled only when not busy.
        if (!isBusy()) {
            switch (item.getItemId()) {
                case R.id.ab_edit_profile:
                    pushFragment(ProfileEditFragment.newInstance(mUser));
                    break;

                default:
                    return super.onOptionsItemSelected(item);
            }
            return true;
        }

        return true;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Edit is offered only for your own profile. The menu is rebuilt after each load through
        // supportInvalidateOptionsMenu.
        if (User.thisIsMe(mUser)) {
            inflater.inflate(R.menu.profile_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onRefresh() {
        // A refresh runs the same fetch as onResume.
        runGetUserProfileRequest(true);
    }

    private void showSocialButtons(SharingView btnVK, SharingView btnFB, SharingView btnGP, SharingView btnTW) {
        // The hosting activity must be a SharingEnabledActivity. Any other activity makes this
        // cast throw.
        final SharingEnabledActivity activity = (SharingEnabledActivity) getActivity();

        for (final SharingView btn : FunList.newList(btnVK, btnFB, btnTW, btnGP)) {
            final SharingHelper helper = activity.getSharingHelper(btn.getHelperId());
            // Read once, when the handler is bound. The own-profile view path reads
            // sv.getSocialId() again when tapped, so it sees an id set after a link.
            final String socialId = btn.getSocialId();

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    SharingView sv = (SharingView) view;

                    // On another user's profile the button only views an existing link. On your
                    // own profile it manages the link.
                    if (!User.thisIsMe(mUser)) {
                        if (areSocialButtonsLocked) return;

                        // A connected network locks the buttons and opens the external profile. An
                        // unconnected one only shows a toast naming the network.
                        if (sv.isProfileConnected()) {
                            areSocialButtonsLocked = true;
                            startActivity(helper.getProfileViewIntent(socialId));
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.profile_social_not_connected, helper.getName()), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (areSocialButtonsLocked) return;

                        String networkName = null;

                        // Matches by reference to pick the network name sent to the link and
                        // unlink requests. The name "vk" also triggers the friend import after
                        // linking.
                        if (sv == btnVK) {
                            networkName = "vk";
                        } else if (sv == btnFB) {
                            networkName = "facebook";
                        } else if (sv == btnTW) {
                            networkName = "twitter";
                        } else if (sv == btnGP) {
                            networkName = "google";
                        }

                        if (networkName != null) {
                            if (sv.isProfileConnected()) {
                                promptForViewOrDisconnection(networkName, helper, sv);
                            } else {
                                promptForConnection(networkName, helper, sv);
                            }
                        }
                    }
                }
            });
        }

    }

    private void promptForConnection(final String networkName, final SharingHelper helper, final SharingView sv) {

        // The button click handler treats which == 1 as confirm, which starts connectSocial, and
        // which == 2 as dismiss. Any other value does nothing.
        MessageDialog.newInstance(helper.getName(), getString(R.string.profile_social_prompt_to_connect))
                .setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 1:
                                dialog.dismiss();

                                connectSocial(networkName, helper, sv);

                                break;

                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                }, MessageDialog.getCancelBtn(getActivity()), MessageDialog.getOkBtn(getActivity()))
                .show(getChildFragmentManager());
    }

    private void promptForViewOrDisconnection(final String networkName, final SharingHelper helper, final SharingView sv) {

        // The Pair keys below set the ids: 0 views the linked profile, 1 disconnects it.
        MessageDialog.newInstance(helper.getName(), getString(R.string.profile_social_choose_action))
                .setButtons(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dialog.dismiss();

                                // Locks before leaving for the external profile, the same as the
                                // other-user path.
                                areSocialButtonsLocked = true;
                                startActivity(helper.getProfileViewIntent(sv.getSocialId()));

                                break;

                            case 1:
                                dialog.dismiss();

                                unlinkSocialNetwork(networkName, helper, sv);

                                break;

                        }
                    }
                }, new Pair<Integer, CharSequence>(0, getString(R.string.profile_social_view)),
                        new Pair<Integer, CharSequence>(1, getString(R.string.profile_social_disconnect)))
                .show(getChildFragmentManager());
    }

    /**
     * Linking has two steps. First the helper fetches your own id and token from the network, then
     * linkSocialNetwork sends them to the server. The lock and progress set here are cleared by
     * the error path below or further along the chain.
     */
    private void connectSocial(final String network, final SharingHelper helper, final SharingView sv) {
        areSocialButtonsLocked = true;
        showProgress(true);

        helper.getMyProfile(new SharingHelper.ShareListener() {
            @Override
            public void onSuccess(Object userInfo) {
                // Links only if the fragment is still attached. Otherwise the chain stops here.
                if (isAdded()) {
                    linkSocialNetwork(network, helper, (SharingHelper.UserInfo) userInfo, sv);
                }
            }

            @Override
            public void onError(String error, boolean noRetryRequested) {
                // Clears the lock even when detached. The progress view and toast need an attached
                // fragment.
                areSocialButtonsLocked = false;

                if (isAdded()) {
                    showProgress(false);

                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void linkSocialNetwork(final String network, final SharingHelper helper, final SharingHelper.UserInfo info, final SharingView sv) {
        // Shares its cache key with the unlink request.
        executeOrContinueRequestNoCache(new SocialNetworkLinkRequest(network, info.mToken, info.mId),
                getOrCreateCacheKey(CACHE_KEY_LINK_NETWORK),
                new PToastedRequestListener<User>(this) {
                    @Override
                    public void onSuccess(final User response) {
                        // For vk, the lock and progress stay on until importVKFriends finishes.
                        // Other networks release them here.
                        if ("vk".equals(network)) {
                            importVKFriends(helper);
                        } else {
                            areSocialButtonsLocked = false;
                            showProgress(false);
                        }

                        // Gives the button the new id, so the next tap offers view or disconnect
                        // instead of connect.
                        sv.setSocialId(info.mId);
                        Toast.makeText(getActivity(), getString(R.string.profile_edit_social_enabled, helper.getName()), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(final PResponse responseBase) {
                        super.onFailure(responseBase);

                        areSocialButtonsLocked = false;
                        showProgress(false);
                    }
                }
        );
    }

    private void unlinkSocialNetwork(final String network, final SharingHelper helper, final SharingView sv) {
        // Locks the buttons until the success or failure callback clears the lock.
        areSocialButtonsLocked = true;
        executeOrContinueRequestNoCache(new SocialNetworkUnlinkRequest(network),
                getOrCreateCacheKey(CACHE_KEY_LINK_NETWORK),
                new PToastedRequestListener<User>(this) {
                    @Override
                    public void onSuccess(final User response) {
                        if (isAdded()) {
                            // Clears the button's stored social id after the server confirms the
                            // unlink.
                            sv.setSocialId(null);

                            areSocialButtonsLocked = false;
                            showProgress(false);

                            Toast.makeText(getActivity(), getString(R.string.profile_edit_social_disabled, helper.getName()), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(final PResponse responseBase) {
                        super.onFailure(responseBase);

                        areSocialButtonsLocked = false;
                        showProgress(false);
                    }
                }
        );
    }

    /**
     * Gets the friend list from the helper and sends it unchanged to the server with the network
     * name "vk". Every outcome releases the lock and progress. Unlike the link path, no error
     * toast is shown.
     */
    private void importVKFriends(final SharingHelper helper) {
        helper.getFriends(new SharingHelper.ShareListener() {
            @Override
            public void onSuccess(Object friends) {
                executeOrContinueRequestNoCache(new ImportFriendsRequest("vk", (List) friends),
                        getOrCreateCacheKey(CACHE_KEY_IMPORT_FRIENDS),
                        new PRequestListener<PObjectResponse>(ProfileFragment.this) {
                            @Override
                            public void onSuccess(PObjectResponse response) {
                                areSocialButtonsLocked = false;
                                showProgress(false);
                            }

                            @Override
                            public void onFailure(PResponse error) {
                                areSocialButtonsLocked = false;
                                showProgress(false);
                            }
                        }
                );
            }

            @Override
            public void onError(String error, boolean noRetryRequested) {
                areSocialButtonsLocked = false;
                showProgress(false);
            }
        });
    }

}
