/*
 * Shows one route's card above its comment thread, and lets the user post, edit and delete
 * comments and share the route. onCreate takes either a parcelled Route or only its id. After the
 * first layout, setupCommentList creates the adapter and fills the screen from the content
 * provider and comment DAO, then asks the server for the route. mClient.onResult chains the
 * replies: the route answer is cached and triggers the owner-profile request, whose answer
 * refreshes the card and the list. The isRouteUpdating flag is set before the route load and
 * before comment actions, and is cleared at the end of every result callback. Subclasses decide
 * which comments may be edited or deleted and what text is shared.
 */
package com.obsaria.poputchik.route.details;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.db.RouteCommentDAO;
import com.obsaria.poputchik.db.SharedRouteInfo;
import com.obsaria.poputchik.db.SharedRouteInfoDAO;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.map.MapFragment_;
import com.obsaria.poputchik.profile.ResponseProfile;
import com.obsaria.poputchik.profile.SuperCommandProfileGet;
import com.obsaria.poputchik.profile.profile_v15.ProfileFragment;
import com.obsaria.poputchik.profile.profile_v15.RouteCardView;
import com.obsaria.poputchik.route.details.server.DeleteRouteCommentResponse;
import com.obsaria.poputchik.route.details.server.ResponseRouteGet;
import com.obsaria.poputchik.route.details.server.RestCommandDeleteRouteComment;
import com.obsaria.poputchik.route.details.server.RestCommandPatchRouteComment;
import com.obsaria.poputchik.route.details.server.RestCommandPostRouteComment;
import com.obsaria.poputchik.route.details.server.RouteCommentResponse;
import com.obsaria.poputchik.route.details.server.SuperCommandRouteGet;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.sharing.SharingFragment;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.slide.OnBackObserver;
import com.obsaria.poputchik.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.sql.SQLException;
import java.util.Date;

/**
 * Abstract base for the two concrete screens that the factories pick by isMyRoute. It registers
 * itself as a back observer while resumed, so back presses first close the comment menu or leave
 * edit mode.
 */
public abstract class RouteDetailsFragmentBase
		extends BaseFragment<ISliding> implements OnBackObserver {
    private static final String ARG_ROUTE_ID = "route_id";
    private static final String ARG_MY_USER_ID = "my_user_id";
    private static final String ARG_ROUTE = "route";
    private static final String ARG_FROM_USER_ID = "from_user_id";
    /**
     * Upper limit enforced by the text watcher: an edit that makes the input wrap to more than 10
     * lines is rolled back to the last accepted text.
     */
    private static final int COMMENT_MAX_LINES = 10;

    private FrameLayout flActionMenuOverlay;
    private View vMenu;
    private Button btnEditComment;
    private Button btnDeleteComment;
    private View vMenuSeparator;
	private ListViewWithSpacer lvMessages;
	private RouteCommentsListAdapterWithSpacer mListAdapter;
	private EditText etMessageText;
	private ImageButton btnShare;
	private Button btnSend;
	private LinearLayout llButtonBlock;
	/**
	 * Always set in onCreate. When a Route is passed in, this is copied from its id, so server and
	 * DB lookups work the same way in both cases.
	 */
	private int mRouteId;//we get the route id or route itself
    // if an external caller opens the screen, it provides only the id
	private Route mRoute;
	/**
	 * Passed to the adapter and used as the sharer's id when checking and recording earlier
	 * shares.
	 */
	private int mMyUserId;
    /**
     * Id of the profile this screen was opened from. Tapping that user's avatar closes this screen
     * instead of pushing a second copy of the same profile.
     */
    private int mFromUserId;
	private AsyncTask<Void, Void, Boolean[]> mGetRelatedInfoFromDBTask;
	/**
	 * Null until the owner is read from the DB or the profile request answers. The adapter and the
	 * share text both cope with it being null.
	 */
	private User mRouteOwner;
	private RouteCardView vRouteCardView;
	private View vTopSection;

	/**
	 * Non-null while the input holds the text of an existing comment. In that state, Send patches
	 * this comment instead of posting a new one. Back or sending the patch clears it.
	 */
	private RouteComment mCommentBeingEdited;

    /**
     * Intrinsic size of the comment's menu drawable. Zero means it has not been read yet. It is
     * read on the first menu opening and used to make the popup overlap the button.
     */
    private int mMenuButtonWidth;
    private int mMenuButtonHeight;
    /**
     * Guard against overlapping server operations. Send is ignored while it is true, and onResult
     * resets it after every answer.
     */
    private boolean isRouteUpdating;

    /**
     * Builds the screen from an id only, so onCreate leaves mRoute null and the route must come
     * from the DB or the server.
     */
    public static RouteDetailsFragmentBase newInstance(boolean isMyRoute, int routeId, int myUserId, int fromUserId) {
        RouteDetailsFragmentBase fragment;
        if (isMyRoute)
        {
            fragment = new MyRouteDetailsFragment();
        }
        else
        {
            fragment = new OthersRouteDetailsFragment();
        }
        Bundle args = new Bundle();
        args.putInt(ARG_ROUTE_ID, routeId);
        args.putInt(ARG_MY_USER_ID, myUserId);
        args.putInt(ARG_FROM_USER_ID, fromUserId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the screen from a full Route, so the card can be filled immediately and the DB route
     * lookup is skipped.
     */
    public static RouteDetailsFragmentBase newInstance(boolean isMyRoute, Route route, int myUserId, int fromUserId) {
        RouteDetailsFragmentBase fragment;
        if (isMyRoute)
        {
            fragment = new MyRouteDetailsFragment();
        }
        else
        {
            fragment = new OthersRouteDetailsFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_ROUTE, route);
        args.putInt(ARG_MY_USER_ID, myUserId);
        args.putInt(ARG_FROM_USER_ID, fromUserId);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both factories always set arguments, so a missing bundle means the fragment was created
		// some other way and cannot know its route.
		if (getArguments() == null)
		{
			throw new IllegalArgumentException("Must supply a route for RouteDetailsFragmentBase");
		}
		// The parcelled route takes precedence, and its id becomes mRouteId. Otherwise only the id
		// is known, and mRoute stays null until loaded.
		if (getArguments().containsKey(ARG_ROUTE))
		{
			mRoute = getArguments().getParcelable(ARG_ROUTE);
			mRouteId = mRoute.getId();
		}
		else
		{
			mRouteId = getArguments().getInt(ARG_ROUTE_ID);
		}
		// Bundle.getInt returns 0 for a missing key, so any creator that omits these ids gets 0.
		mMyUserId = getArguments().getInt(ARG_MY_USER_ID);
        mFromUserId = getArguments().getInt(ARG_FROM_USER_ID);
		// Add menu items to the ActionBar
		setHasOptionsMenu(true);
        getBaseActivity().prepareActionBar(getController(), true, getString(R.string.route_details_title),
                Integer.MIN_VALUE, true, false);
	}

    /**
     * Returns true when the press was consumed. The popup menu is closed first; if none is open,
     * edit mode is cancelled. Only when neither applies does the controller handle back normally.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = true;
        if(flActionMenuOverlay.getVisibility() == View.VISIBLE) {
            hideCommentMenu(true);
        }
        else if(mCommentBeingEdited != null) {
            // the user pressed 'back' when editing a comment - remove the comment being edited
            mCommentBeingEdited = null;
            etMessageText.setText("");
            mListAdapter.notifyDataSetChanged();  // need to update the current view: if we keep the latest clicked item, the background will remain marked
            lvMessages.requestFocus(); // get the focus away from the edit text
        }
        else {
            result = false;
        }
        return result;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_route_details, container, false);
		vTopSection = view.findViewById(R.id.rlTopSection);
		vRouteCardView = (RouteCardView) view.findViewById(R.id.vRouteCardView);
		llButtonBlock = (LinearLayout)view.findViewById(R.id.llButtonBlock);
		btnShare = (ImageButton) view.findViewById(R.id.btnShare);
		lvMessages = (ListViewWithSpacer) view.findViewById(R.id.lvMessages);
		etMessageText = (EditText) view.findViewById(R.id.etMessageText);
		btnSend = (Button) view.findViewById(R.id.btnSend);

        flActionMenuOverlay = (FrameLayout)view.findViewById(R.id.flActionMenuOverlay);
        vMenu = flActionMenuOverlay.findViewById(R.id.llItemMenu);
        btnEditComment = (Button)vMenu.findViewById(R.id.btnItemMenuEdit);
        btnDeleteComment = (Button) vMenu.findViewById(R.id.btnItemMenuDelete);
        vMenuSeparator = vMenu.findViewById(R.id.vSeparator);

        // Tapping the card opens the map, but only once mRoute is known (see showMap).
        vRouteCardView.setArrowVisibility(true);
		vRouteCardView.setOnRouteCardClickListener(new RouteCardView.OnRouteCardViewClickListener() {
			@Override
			public void onClickRouteDetailed(Route route) {
                showMap();
			}
		});
		// With only an id, the card stays empty here and is filled later by updateRouteView.
		if(mRoute != null) {
			vRouteCardView.setRoute(mRoute);
		}
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareRoute();
			}
		});
		
		// Sends when no other operation is running: the keyboard is hidden, a waiting dialog is
		// shown, and the choice between post and patch follows mCommentBeingEdited. Edit mode ends
		// as soon as the patch is sent, so the next Send posts a new comment even if the patch
		// answer has not arrived.
		btnSend.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
                if(!isRouteUpdating()) {
                    setRouteUpdating(true);
                    Utils.hideKeyboard(getActivity(), etMessageText.getWindowToken());
                    dialogModel().getWaitingDialog().show();
                    String text = etMessageText.getText().toString();
                    if(mCommentBeingEdited == null) {
                        postComment(text);
                    }
                    else {
                        patchComment(mCommentBeingEdited.getId(), text);
                        mCommentBeingEdited = null;
                    }
                }
			}
		});

		// Rolls back edits that exceed COMMENT_MAX_LINES. mFlag stops the rollback's own setText
		// from being rolled back again: that call re-enters afterTextChanged with mFlag false,
		// takes the else branch and records the restored text as accepted.
		etMessageText.addTextChangedListener(new TextWatcher() {
			boolean mFlag;
			CharSequence mOldText;
			int mOldPos;
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: the text fills 10 lines and Enter makes it 11, so the previous text is
				// restored. The cursor goes back to pos, which is copied first because the
				// re-entrant call overwrites mOldPos.
				if ((etMessageText.getLineCount() > COMMENT_MAX_LINES) && (mFlag))
				{
					mFlag = false;
					final int pos = mOldPos;
					etMessageText.setText(mOldText);
					// The selection is set in a posted runnable so it is applied after the view
					// has processed the restored text.
					etMessageText.post(new Runnable() {
						public void run() {
							etMessageText.setSelection(pos);
						}
					});
				}
				else
				{
					mOldText = s.toString();
					mOldPos = etMessageText.getSelectionEnd();
					mFlag = true;
					// Send is enabled only for non-empty text, and only from accepted text, so a
					// rejected edit never changes the button.
					btnSend.setEnabled((s.length() > 0));
				}
			}

        });

        // The full-screen overlay catches any touch outside the popup. It closes the menu and
        // consumes the event, so the list beneath does not react to the same tap.
        flActionMenuOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideCommentMenu(true);
                return true;  // we processed the touch event as we wanted
            }
        });

		// To get the header view height we need it to be laid out and we will get the height at its onLayout callback:
		vTopSection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				vTopSection.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				final Rect hRect = new Rect();
				vRouteCardView.getHeaderView().getGlobalVisibleRect(hRect);
				Rect tRect = new Rect();
				vTopSection.getGlobalVisibleRect(tRect);
				setupCommentList(hRect.bottom - tRect.top, tRect.bottom - tRect.top);
			}
		});
		// The top section consumes all touches on it:
		vTopSection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        return view;
	}

    /**
     * Does nothing until mRoute is known. The map receives the whole route under the "singleRoute"
     * argument key.
     */
    private void showMap() {
        if (mRoute != null) {
            MapFragment_ fragment = new MapFragment_();
            fragment.setArguments(new Bundle());
            fragment.getArguments().putParcelable("singleRoute", mRoute);
            ((ISliding)getController()).pushFragment(fragment, false);
        }
    }

    /**
     * Linear search by id that removes only the first match and stops, so no index shifts during
     * the loop. An unknown id leaves the list unchanged. Needs mRoute and its comment list to be
     * non-null.
     */
    private void removeCommentFromList(int commentId) {
        for(int i=0; i < mRoute.getCommentList().size(); ++i) {
            if(mRoute.getCommentList().get(i).getId() == commentId) {
                mRoute.getCommentList().remove(i);
                break;
            }
        }
    }

    /**
     * Called once from the first-layout callback. The list's top margin can only be changed after
     * the list itself has been laid out, hence the second one-shot listener. Loading starts only
     * here, after the adapter exists, so the updateCommentList calls that follow can reach it.
     */
    private void setupCommentList(final int headerHeight, final int topSectionHeight) {
        // In order to make the height of the list such as the part of the comment list which is overlapped
        // with the header will be scrolled but the rest of the list will be visible in full, we need to adjust
        // its top margin.
        lvMessages.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
                lvMessages.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lvMessages.getLayoutParams();
				params.topMargin = headerHeight;
                lvMessages.setLayoutParams(params);
			}
		});
        try {
			mListAdapter = new RouteCommentsListAdapterWithSpacer(this, new RouteCommentsListAdapterWithSpacer.ListItemListener() {

				@Override
				public void onUserAvatarClicked(int userId, RouteCommentView commentView, int position) {
                    // Tapping any other user pushes their profile; tapping the user we came from
                    // goes back.
                    if(userId != mFromUserId) {
                        ProfileFragment.showProfileFragment(getController(), userId, -1, null, false);
                    }
                    else {
                        // We came from the profile screen for this user: go back to it
                        closeScreen();
                    }
				}

                @Override
                public void onActionMenuClicked(RouteComment comment, RouteCommentView commentView, int position) {
                    // Switches the tapped comment view to state 2 before the menu opens. The list
                    // refresh in hideCommentMenu(true) later rebuilds the views and undoes this.
                    commentView.setState(2);
                    showActionButtons(comment, commentView, position);
                }
			}, topSectionHeight - headerHeight);

			// getRelatedInfoFromDBAndThenFromInternet runs synchronously here and also sends the
			// first server request.
			lvMessages.setAdapter(mListAdapter);
				   
			getRelatedInfoFromDBAndThenFromInternet();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

    /**
     * Positions the popup relative to the tapped comment's menu button. The button's screen
     * rectangle is captured now, but the placement is computed only after the overlay has been
     * laid out.
     */
    private void showActionButtons(final RouteComment comment, final RouteCommentView routeCommentView, final int position) {
        // We place the menu relative to the menu button of the comment
        final Rect menuButtonRect = new Rect();
        routeCommentView.getMenuImageView().getGlobalVisibleRect(menuButtonRect);

        // We also calculate two variables that will be used later by the view tree observer of the layout we'll place the menu on
        if(mMenuButtonWidth == 0 || mMenuButtonHeight == 0) {
            // We initialize it once and assume that the value does not vary
            final Drawable menu = routeCommentView.getMenuImageView().getDrawable();
            mMenuButtonWidth = menu.getIntrinsicWidth();
            mMenuButtonHeight = menu.getIntrinsicHeight();
        }

        // Position 1 counts as the first comment in the adapter's numbering. Subclasses receive
        // this flag for their edit and delete rules.
        boolean isFirstComment = (position == 1);
        setupActionButtons(comment, isFirstComment);
        flActionMenuOverlay.setVisibility(View.VISIBLE);

        // Place the menu below the comment menu button like this:
        //                    ##############################
        // menu button  ---> ##         ------------     ##
        //                   ##         | btn Edit |     ##
        //                   ##         ------------     ##
        //                   ##         | btn Del  |     ##
        //                   ##         ------------     ##
        //                   ############################## <-- this border is the height of the flActionMenuOverlay (fill_parent)
        // --------------------------------------------------------
        // In case there is no room for the menu below the button,
        // the menu must appear above the button:
        //                  | btn Edit |
        //                  | btn Del  |
        //                  ------------
        // menu button  --> ----------
        flActionMenuOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                flActionMenuOverlay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Calculate the relative (to the menu overlay) position of the menu button
                final Rect overlayRect = new Rect();
                flActionMenuOverlay.getGlobalVisibleRect(overlayRect);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)vMenu.getLayoutParams();
                // We want the menu to overlap the button a little, therefore we use the width/height of the button here
                params.leftMargin = menuButtonRect.right - mMenuButtonWidth - vMenu.getMeasuredWidth() - overlayRect.left;
                // Continuing the example, a button top of 500 gives btnY = 500+48-100 = 448. Since
                // 448+160 < 1000 (the overlay height), the menu goes below at topMargin 448. With
                // a button top of 1000, btnY = 948 does not fit, so topMargin = 1000-160-100 =
                // 740, above the button.
                int btnY = menuButtonRect.top + mMenuButtonHeight - overlayRect.top;
                if(btnY + vMenu.getMeasuredHeight() >= flActionMenuOverlay.getMeasuredHeight()) {
                    // The menu does not fit under the button: place it above
                    params.topMargin = menuButtonRect.top - vMenu.getMeasuredHeight() - overlayRect.top;
                    vMenu.setBackgroundResource(R.drawable.message_action_menu_background_top);
                }
                else {
                    // The menu fits under the button - place it there
                    params.topMargin = btnY;
                    vMenu.setBackgroundResource(R.drawable.message_action_menu_background_bottom);
                }

                // The menu is made visible only after it has been laid out with its new margins,
                // so it does not flash at its previous position.
                vMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        vMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // We completed drawing the menu, now we can make it visible on the screen
                        vMenu.setVisibility(View.VISIBLE);
                    }
                });
                params.gravity = Gravity.TOP | Gravity.LEFT;
                vMenu.setLayoutParams(params);
            }
        });
    }

    /**
     * Shows only the actions the subclass allows, each wired to this comment. The separator
     * appears only when both buttons are visible.
     */
    private void setupActionButtons(final RouteComment comment, boolean isFirstComment) {
        int nActions = 0;
        if(canEditComment(comment, isFirstComment)) {
            btnEditComment.setVisibility(View.VISIBLE);
            btnEditComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the menu without refreshing the list, so the tapped comment keeps its
                    // marked look while it is being edited. Its text is then loaded into the input
                    // with the cursor at the end.
                    hideCommentMenu(false);
                    mCommentBeingEdited = comment;
                    etMessageText.setText(comment.getText());
                    etMessageText.requestFocus();
                    Utils.showKeyboard(getActivity(), etMessageText);
                    etMessageText.setSelection(etMessageText.getText().length());
                }
            });
            ++nActions;
        }
        else {
            btnEditComment.setVisibility(View.GONE);
        }
        if(canDeleteComment(comment, isFirstComment)) {
            btnDeleteComment.setVisibility(View.VISIBLE);
            btnDeleteComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the menu without a list refresh, sets the guard, and shows the
                    // waiting dialog. The server answer then removes the comment through
                    // processRouteCommentResponse.
                    vMenu.setVisibility(View.INVISIBLE);
                    flActionMenuOverlay.setVisibility(View.GONE);
                    setRouteUpdating(true);
                    dialogModel().getWaitingDialog().show();
                    deleteComment(comment.getId());
                }
            });
            ++nActions;
        }
        else {
            btnDeleteComment.setVisibility(View.GONE);
        }
        vMenuSeparator.setVisibility(nActions == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Restore the state of the comment view without the "pressed" state, as it was before the menu was displayed.
     * The parameter refreshList, if false, instructs the method to immediately remove the view from the screen
     * without updating it: we need it when the user selects one of the actions.
     * @param refreshList
     */
    private void hideCommentMenu(boolean refreshList) {
        // The adapter is null until the first layout has run setupCommentList, and onPause can
        // call this before that.
        if(refreshList && mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        vMenu.setVisibility(View.INVISIBLE);
        flActionMenuOverlay.setVisibility(View.GONE);
    }

    /**
     * Registration and subscription by fragment tag are paired with their removal in onPause, so
     * server results tagged with this fragment arrive only while it is resumed.
     */
    @Override
	public void onResume() {
		super.onResume();
        getController().addOnBackObserver(this);
		subscribe(getFragmentTag());
	}
	
	@Override
	public void onPause() {
        // The menu is closed before pausing so the overlay is not still open when the screen
        // returns.
        hideCommentMenu(true);
		super.onPause();
        getController().removeOnBackObserver(this);
		unsubscribe(getFragmentTag());
	}
	
	@Override
	public void onStop() {
		if ((mGetRelatedInfoFromDBTask != null) && (!mGetRelatedInfoFromDBTask.isCancelled()))
		{
			mGetRelatedInfoFromDBTask.cancel(true);
		}
		super.onStop();
	}
	
	/**
	 * Needs mRoute to be set, because the owner id comes from the route.
	 */
	private void getRouteOwnerProfile() {
		addTask(mClient, getFragmentTag(), SuperCommandProfileGet.class, "operation",
		SuperCommandProfileGet.GET, SuperCommandProfileGet.ID, String.valueOf(mRoute.getUserId()));
	}
	
	/**
	 * Fetches the route together with its comments. The answer is handled in the
	 * SuperCommandRouteGet branch of mClient.
	 */
	private void getRouteAndComments() {
		addTask(mClient, getFragmentTag(), SuperCommandRouteGet.class, "operation",
		"get", "id", String.valueOf(mRouteId));
	}
	
	/**
	 * Shows cached data first, then refreshes from the server. Slot 0 is true only when the route
	 * was loaded from the DB here; a passed-in route was already put on the card in onCreateView,
	 * so it is not drawn again. Slot 1 tells whether cached comments replaced the route's list.
	 * Example: opened by id with the route cached gives {true, true}, so the card and list show
	 * cached data before the server request goes out.
	 */
	private void getRelatedInfoFromDBAndThenFromInternet() {
		final Boolean[] resultBooleans = new Boolean[] {false, false};
			//if mRoute is not null, we have get an object as an argument from another screen, so we don't have to look for data in the db
			resultBooleans[0] = (mRoute != null) ? false : getRouteFromDB();
			
			
			if ((mRoute != null) || (resultBooleans[0]))
			{
				// The boolean result is ignored: if the owner is not cached, mRouteOwner stays
				// null until the profile request answers.
				getRouteOwnerProfileFromDB();
				resultBooleans[1] = getCommentsFromDB();
			}

			if (resultBooleans[0])
			{
				updateRouteView();
			}
			
			if (resultBooleans[1])
			{
				updateCommentList();
			}

            // The server request is skipped if another operation is already running.
            if(!isRouteUpdating()) {
                setRouteUpdating(true);
                dialogModel().getWaitingDialog().show();
                getRouteAndComments();

            }

	}
	
	/**
	 * Reads the route row at ROUTE_URI/<id>. It returns true only if a row exists, and the cursor
	 * is closed on every path by the finally block.
	 */
	private boolean getRouteFromDB() {
		Cursor c = getActivity().getContentResolver().query(PoputchikProvider.ROUTE_URI.buildUpon().appendPath(String.valueOf(mRouteId)).build(), null, null, null, null);
		try {
		if(c.getCount() > 0)
		{
			mRoute = new Route();
			mRoute.getDataFromCursor(c, true, true);
			return true;
		}
		else
		{
			return false;
		}
		} finally {
			c.close();
		}
	}
	
	/**
	 * Same pattern for the owner, using the user id taken from mRoute.
	 */
	private boolean getRouteOwnerProfileFromDB() {
		Cursor c = getActivity().getContentResolver().query(PoputchikProvider.USER_URI.buildUpon().appendPath(String.valueOf(mRoute.getUserId())).build(), null, null, null, null);
		try {
		if(c.getCount() > 0)
		{
			mRouteOwner = new User();
			mRouteOwner.getDataFromCursor(c, true, true);
			return true;
		}
		else
		{
			return false;
		}
		} finally {
			c.close();
		}
	}
	
	/**
	 * Replaces the route's comment list with the cached comments. On an SQL error it returns false
	 * and leaves the current list unchanged.
	 */
	private boolean getCommentsFromDB() {
		try {
			RouteCommentDAO commentDAO = HelperFactory.getHelper().getRouteCommentDAO();
			mRoute.setCommentList(commentDAO.getCommentsForRoute(mRoute.getId()));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Replaces the cached route row by deleting and then inserting at the same URI, then syncs its
	 * comments through the DAO. SQL errors are only logged, so the screen still shows the server
	 * data.
	 */
	private void saveRouteAndCommentsToDB() {
        try {
			Uri uri = PoputchikProvider.ROUTE_URI.buildUpon().appendPath(String.valueOf(mRoute.getId())).build();
			getActivity().getContentResolver().delete(uri, null, null);
			getActivity().getContentResolver().insert(uri, mRoute.objectToContentValues());
			RouteCommentDAO commentDAO = HelperFactory.getHelper().getRouteCommentDAO();
			commentDAO.updateCommentsForRoute(mRoute.getId(), mRoute.getCommentList());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

    /**
     * Posts with the app's token. The fragment tag routes the answer to mClient, where the new
     * comment is appended and the input cleared.
     */
    private void postComment(String text) {
        String token = ((PoputchikApp)getBaseActivity().getApplication()).getToken();
        RestCommandPostRouteComment commandPostComment = new RestCommandPostRouteComment(getBaseActivity(), token, text, mRoute.getId());
        addTask(mClient, getFragmentTag(), commandPostComment);
        debug.log(commandPostComment.getRestOptions().toString());
    }

    /**
     * The answer carries the deleted id, which processRouteCommentResponse uses to drop the
     * comment locally and in the DB.
     */
    private void deleteComment(int commentId) {
        String token = ((PoputchikApp)getBaseActivity().getApplication()).getToken();
        RestCommandDeleteRouteComment command = new RestCommandDeleteRouteComment(getBaseActivity(), token, commentId);
        addTask(mClient, getFragmentTag(), command);
        debug.log(command.getRestOptions().toString());
    }

    /**
     * The answer carries the updated comment, which replaces the local copy with the same id.
     */
    private void patchComment(int commentId, String text) {
        String token = ((PoputchikApp)getBaseActivity().getApplication()).getToken();
        RestCommandPatchRouteComment command = new RestCommandPatchRouteComment(getBaseActivity(), token, text, commentId);
        addTask(mClient, getFragmentTag(), command);
        debug.log(command.getRestOptions().toString());
    }

    /**
     * Handles every server answer for this screen, dispatching on the command's class.
     */
    private SuperCommand.Client mClient = new SuperCommand.Client() {
		
		@Override
		public void onResult(SuperCommand command, boolean isSuccess) {
			ServerSuperCommand commandServer = (ServerSuperCommand)command;
			BaseResponse response = commandServer.getBaseResponse();
			// Success branch: handleError returned false, so the response is valid for this
			// command type.
			if (!handleError(command, isSuccess, dialogModel()))
			{
				if (command instanceof SuperCommandRouteGet)
				{
					ResponseRouteGet responseRoute = (ResponseRouteGet)response;
					mRoute = responseRoute.getRoute();
					// The fresh route is cached and the owner profile is requested. The waiting
					// dialog stays open until the profile answer arrives, although isRouteUpdating
					// is already cleared at the end of this callback.
					saveRouteAndCommentsToDB();
				    getRouteOwnerProfile();
				}
				else if (command instanceof SuperCommandProfileGet)
				{
					ResponseProfile responseUser = (ResponseProfile)response;
					mRouteOwner = responseUser.getUser();
					updateRouteView();
					updateCommentList();
					dismissDialog();
				}
                else if(command instanceof RestCommandPostRouteComment) {
                    // -1 means nothing to remove, so the new comment is only appended. The list
                    // then scrolls to it and the input is cleared.
                    processRouteCommentResponse(-1, ((RouteCommentResponse) response).getComment());
                    scrollToBottom();
                    etMessageText.setText("");
                }
                else if(command instanceof RestCommandDeleteRouteComment) {
                    processRouteCommentResponse(((DeleteRouteCommentResponse) response).getId(), null);
                }
                else if(command instanceof RestCommandPatchRouteComment) {
                    final RouteComment commentResponse = ((RouteCommentResponse) response).getComment();
                    // The same id is passed both to remove and to add, so in mRoute's list the old
                    // copy is dropped and the edited one is appended at the end.
                    processRouteCommentResponse(commentResponse.getId(), commentResponse);
                    etMessageText.setText("");
                }
			}
			else
			{
			    // Without any response, the screen closes only if the failed load left nothing to
			    // show, that is, when neither a cached route nor a cached owner exists for the
			    // failing command.
			    if (response == null)
			    {
			    	if (((command instanceof SuperCommandRouteGet) && (mRoute == null)) ||
			    	    ((command instanceof SuperCommandProfileGet) && (mRouteOwner == null)))
			    	{
				    	// If it hasn't been initialized, that means we don't have this data stored in the data base:
				    	dismissDialog();
				    	closeScreen();
			    	}
			    }
			    else
			    {
			        // For error codes other than 2, failed loads close the screen and failed
			        // comment actions just dismiss the dialog. With code 2, nothing here closes
			        // the screen or dismisses the dialog.
			        if (response.getErrorCode().intValue() != 2)
			        {
                        if ((command instanceof SuperCommandRouteGet) || (command instanceof SuperCommandProfileGet)) {
                            dismissDialog();
                            closeScreen();
                        }
                        else if(command instanceof RestCommandPostRouteComment) {
                            dismissDialog();
                        }
                        else if(command instanceof RestCommandDeleteRouteComment) {
                            dismissDialog();
                        }
                        else if(command instanceof RestCommandPatchRouteComment) {
                            dismissDialog();
                        }
			        }
			    }
			}
            // Runs after every answer, success or failure, so the guard never stays set after a
            // reply.
            setRouteUpdating(false);
		}

        // Applies a comment change to mRoute, the adapter and the DB. The arguments select the
        // case: (-1, comment) creates, (id, comment) updates, and (id, null) deletes by id.
        private void processRouteCommentResponse(int deleteId, RouteComment addComment) {
            if(deleteId != -1) {
                removeCommentFromList(deleteId);
            }
            if(addComment != null) {
                mRoute.getCommentList().add(addComment);
            }
            // the route owner is passed too, so that the adapter can show the owner's name
            mListAdapter.update(mRoute, mRouteOwner, mMyUserId);
            // to keep the current condition of the data, we update and save to the DB
            try {
                RouteCommentDAO commentDAO = HelperFactory.getHelper().getRouteCommentDAO();
                if(deleteId != -1) {
                    if(addComment != null) {
                        commentDAO.update(addComment);
                    }
                    else {
                        commentDAO.deleteById(deleteId);
                    }
                }
                else {
                    commentDAO.create(addComment);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            dismissDialog();
        }

    };
	
	/**
	 * Posted so the selection is applied after the list has taken in the adapter update. The last
	 * row index is count − 1.
	 */
	private void scrollToBottom() {
		lvMessages.post(new Runnable() {
            @Override
			public void run() {
				lvMessages.requestFocus();
		        lvMessages.setSelection(mListAdapter.getCount() - 1);
			}
		 });
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // The action-bar home button closes this screen; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

	/**
	 * Lets subclasses add their own buttons to the block under the route card.
	 */
	protected ViewGroup getButtonBlockLayout() { return llButtonBlock; }

    /**
     * Inheriting classes should decide whether the comment should be deletable or not,
     * based on their knowledge of the details fragment type, and based on the state
     * of the comments list.
     *
     * @param isFirstComment whether the 'comment' parameter is the first comment in the list
     */
    protected abstract boolean canDeleteComment(RouteComment comment, boolean isFirstComment);

    /**
     * Inheriting classes should decide whether the comment should be editable or not,
     * based on their knowledge of the details fragment type, and based on the state
     * of the comments list.
     *
     * @param isFirstComment whether the 'comment' parameter is the first comment in the list
     */
    protected abstract boolean canEditComment(RouteComment comment, boolean isFirstComment);

    /**
     * Receives the best available owner name (see showSharingScreen). The returned text is
     * followed by a newline and the link string.
     */
    protected abstract String getMessageToShare(String firstName);

    /**
     * If the DB records a share by this user of this route before now, the user is asked before
     * sharing again; otherwise the share screen opens directly. A DB error also opens it directly.
     */
    private void shareRoute() {
        try {
            SharedRouteInfoDAO dao = HelperFactory.getHelper().getSharedRouteCommentDAO();
            SharedRouteInfo info = dao.getSharedRouteInfo(mMyUserId, mRoute.getId());
            if (info != null && info.getShareTime().before(new Date())) {
                // The user has already shared the route: ask before sharing it again
                showSharingPromptDialog();
            }
            else {
                showSharingScreen();
            }
        } catch (SQLException e) {
            showSharingScreen();
            e.printStackTrace();
        }
    }

    /**
     * The route name is quoted, colored and inserted into an HTML prompt string. Yes opens the
     * sharing screen and any other button dismisses the dialog.
     */
    private void showSharingPromptDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View vPromptView = inflater.inflate(R.layout.custom_message_dialog, null);
        TextView tvMessage = (TextView) vPromptView.findViewById(R.id.tvMessage);
        final String coloredRouteName = Utils.getColoredHtmlText(getActivity(),
                Utils.getQuotedText(getRoute().getName()), R.color.blue);
        tvMessage.setText(
                Html.fromHtml(getString(R.string.route_details_sharing_prompt, coloredRouteName)),
                TextView.BufferType.SPANNABLE);

        dialogModel().getButtonDialog(R.string.route_details_place_request, vPromptView,
                new int[] {R.string.common_dialog_yes, R.string.common_dialog_no}, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (DialogInterface.BUTTON_POSITIVE == id) {
                            showSharingScreen();
                        } else {
                            dismissDialog();
                        }
                    }
                }
        ).show();
    }

    /**
     * The owner name comes from the first available source: the owner's full name, then the first
     * comment author's first and last name, then a generic driver string. Both route spots are
     * passed so the sharing screen gets the endpoints.
     */
    private void showSharingScreen()  {
        if (mRoute != null) {
            // Get an actual name of the route owner:
            // First we try to retrieve the user object:
            String firstName = null;
            if (mRouteOwner != null) {
                firstName = mRouteOwner.getFullName();
            }
            else {
                // Otherwise we use the name of the author of the first comment under the route
                if (mRoute.getCommentList() != null && !mRoute.getCommentList().isEmpty()) {
                    RouteComment firstComment = mRoute.getCommentList().get(0);
                    if (firstComment != null) {
                        firstName = TextUtils.join(" ", new String[] {
                            firstComment.getUserFirstName(), firstComment.getUserLastName()});
                    }
                }
            }
            if (firstName == null) {
                firstName = getString(R.string.route_details_driver);
            }
            LatLng spot1 = new LatLng(mRoute.getSpot1Latitude(), mRoute.getSpot1Longitude());
            LatLng spot2 = new LatLng(mRoute.getSpot2Latitude(), mRoute.getSpot2Longitude());
            SharingFragment sharingFragment = SharingFragment.newInstance(
                mMyUserId, mRoute.getId(), getMessageToShare(firstName) + "\n" +
                    getString(R.string.route_details_sharing_link), spot1, spot2);
            ((ISliding) getController()).pushFragment(sharingFragment, false);
        }
    }

	/**
	 * Does nothing when no controller is attached, so a late server answer after detaching does
	 * not fail here.
	 */
	protected void closeScreen() {
		if (getController() != null) {
			((ISliding)getController()).onClickHome(this);
		}
	}

    /**
     * Share stays disabled while the route is not visible.
     */
    protected void updateRouteView() {
        vRouteCardView.setRoute(mRoute);
        btnShare.setEnabled(mRoute.isVisible());
    }

    /**
     * No-op before setupCommentList has created the adapter.
     */
    protected void updateCommentList() {
        // the route owner is passed too, so that the adapter can show the owner's name
        if(mListAdapter != null) {
            mListAdapter.update(mRoute, mRouteOwner, mMyUserId);
        }
    }

    public boolean isRouteUpdating() { return isRouteUpdating; }

    public void setRouteUpdating(boolean isRouteUpdating) { this.isRouteUpdating = isRouteUpdating; }

    public Route getRoute() { return mRoute; }

    /**
     * Replaces the route without refreshing the card or the list; call updateRouteView and
     * updateCommentList afterwards to show it.
     */
    public void setRoute(Route route) { mRoute = route; }

    public int getMyUserId() { return mMyUserId; }

    public User getRouteOwner() { return mRouteOwner; }
}
