/*
 * Shows a user's likes and feedbacks in a list and lets the current user post, edit or delete a
 * feedback. onCreate reads the arguments set by newInstance, onStart subscribes under the fragment
 * tag and requests the profile, and each server command comes back through onResult, which updates
 * the adapter. Create, edit and delete first put an IN_PROGRESS item in the adapter, and onResult
 * later replaces or drops it by id. onEditFeedbackButtonClick switches the send button to edit
 * mode, and every result received while the fragment is added switches it back to create mode. The
 * edit area is enabled only while the current user may still post.
 */
package com.obsaria.poputchik.feedbacks;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.BaseRestSuperCommand2;
import com.obsaria.poputchik.api.feedbacks.CreateFeedbackCommand;
import com.obsaria.poputchik.api.feedbacks.DeleteFeedbackCommand;
import com.obsaria.poputchik.api.feedbacks.FeedbackResponse;
import com.obsaria.poputchik.api.feedbacks.UpdateFeedbackCommand;
import com.obsaria.poputchik.api.user.GetUserProfileCommand;
import com.obsaria.poputchik.api.user.UserResponse;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.Feedback_16;
import com.obsaria.poputchik.db.v16.IFeedback;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.profile.ProfileFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;

import java.util.Calendar;
import java.util.List;

public class FeedbacksFragment extends BaseFragment<ISliding> implements
		SuperCommand.Client, OnFeedbackClickListener, FeedbackAdapter.OnNotifyDataSetChangeListener<IFeedback> {

	/**
	 * Argument keys; if either value is missing from the bundle, onCreate throws.
	 */
	public static final String USER_MODEL_TYPE = "USER_MODEL_TYPE";
    public static final String FOR_USER_KEY = "FOR_USER_ID_KEY";
	private FeedbackAdapter mAdapter;
	/**
	 * Id of the logged-in user, compared with feedback authors and with mForUser to decide whether
	 * posting is allowed.
	 */
	private int mCurUserId;
	/**
	 * User whose feedbacks are shown; its id is the target of every request made here.
	 */
	private User_16 mForUser;
	private Button mCreateButton;
	private EditText mFeedbackText;
    /**
     * Read in onStart: PROFILE_MODEL hides the full progress view while loading, and any other
     * model shows it.
     */
    private User_16.UserModel mUserModel;

	/**
	 * Packs both values into the arguments that onCreate requires; a null for either makes
	 * onCreate throw.
	 */
	public static FeedbacksFragment newInstance(User_16 forUser,
                                                User_16.UserModel userModel) {
		FeedbacksFragment fragment = new FeedbacksFragment();
		Bundle bundle = new Bundle();
        bundle.putParcelable(FOR_USER_KEY, forUser);
        bundle.putSerializable(USER_MODEL_TYPE, userModel);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		mCurUserId = LoginInfoDAO.getCurrentUserId();
        mForUser = bundle.getParcelable(FOR_USER_KEY);
        mUserModel = (User_16.UserModel) bundle.getSerializable(USER_MODEL_TYPE);
		// Fails early when an argument is missing, since later steps dereference mForUser and
		// switch on mUserModel.
		if (mForUser == null || mUserModel == null)
			throw new RuntimeException(
					"User FeedbacksFragment.newInstance(int forUserId)");
		// The adapter starts from the data carried in the argument, so the list has content before
		// the reload in onStart answers; this fragment is passed as both listeners.
		mAdapter = new FeedbackAdapter(this, this, mForUser.getFeedbacks(), mForUser.getLikes());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_feedbacks, container,
				false);
		ListView listView = (ListView) view.findViewById(R.id.feedbacks_list);
        listView.setEmptyView(view.findViewById(R.id.feedbacks_empty_view));
		mFeedbackText = (EditText) view
				.findViewById(R.id.feedbacks_edit_field);
		mCreateButton = (Button) view
				.findViewById(R.id.feedbacks_send_button);
        // Runs only after both views are looked up, since setEnabledEditArea touches them; the
        // area is disabled when the current user owns this profile or already wrote a feedback
        // here.
        setEnabledEditArea(!curUserHasMyFeedOrItIsMyFeeds(mForUser.getFeedbacks()));
		mCreateButton.setOnClickListener(new OnCreateFeedbackListener());
		listView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		getBaseActivity().prepareActionBar(getController(), true,
				getString(R.string.feedbacks_title),
				Integer.MIN_VALUE, true, false);
		// Subscribing comes before the request, so the fragment is registered under its tag before
		// the profile command is queued under that same tag.
		loadServiceTask(new Runnable() {
			@Override
			public void run() {
				subscribe(getFragmentTag());
				makeAsyncLikesAndFeedbackRequest();
                switch (mUserModel) {
                    case PROFILE_MODEL:
                        showProgressView(false);
                        break;
                    default:
                        showProgressView(true);
                        break;
                }
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the subscribe in onStart.
		unsubscribe(getFragmentTag());
	}

	@Override
	protected void onRefreshClicked() {
        makeAsyncLikesAndFeedbackRequest();
	}

	@Override
	public void onEditFeedbackButtonClick(Feedback_16 feedback) {
		// Enables the area even where posting a new feedback is blocked, so an existing one can
		// still be edited; the next send goes to OnEditFeedbackListener until onResult restores
		// the create listener.
		setEnabledEditArea(true);
		mFeedbackText.setText(feedback.getText());
		mCreateButton.setOnClickListener(new OnEditFeedbackListener(feedback));
	}

	@Override
	public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
		// Results that arrive after the fragment is detached are dropped, since everything below
		// touches views and resources.
		if (isAdded()) {
			ServerSuperCommand ssc = (ServerSuperCommand) sc;
			BaseResponse2 response = ssc.getBaseResponse2();
			// The adapter is changed from the response only when handleError reports nothing to
			// handle.
			if (!handleError(sc, requestParsingSuccess, dialogModel())) {
				if (sc instanceof GetUserProfileCommand) {
					UserResponse ur = (UserResponse) response;
					User_16 user = ur.getUser();
					// A profile reply replaces the whole list, adding likes before feedbacks.
					mAdapter.clear();
					mAdapter.add(user.getLikes());
					mAdapter.add(user.getFeedbacks());
					mAdapter.notifyDataSetChanged();
				} else if (sc instanceof UpdateFeedbackCommand
						|| sc instanceof CreateFeedbackCommand) {
					// Removes the pending item whose id equals the command's id tag, then adds the
					// server's feedback as NORMAL; a create command was built with the same -1 id
					// as its placeholder.
					int feedbackId = ((BaseRestSuperCommand2) sc).getIdTag();
					FeedbackResponse fr = (FeedbackResponse) response;
					Feedback_16 feedback = fr.getFeedback();
					mAdapter.removeById(feedbackId);
					mAdapter.add(feedback, FeedbackAdapter.Status.NORMAL);
					mAdapter.notifyDataSetChanged();
				} else if (sc instanceof DeleteFeedbackCommand) {
					int feedbackId = ((DeleteFeedbackCommand) sc).getIdTag();
					mAdapter.removeById(feedbackId);
					mAdapter.notifyDataSetChanged();
				}
			} else if (!(sc instanceof GetUserProfileCommand)) {
				// A failed create, edit or delete leaves its item unconfirmed, so the list is
				// loaded again from the server.
				makeAsyncLikesAndFeedbackRequest();
			}
			// Whatever the outcome, the send button returns to create mode, so an edit lasts for
			// one reply.
			mCreateButton.setOnClickListener(new OnCreateFeedbackListener());
			showProgress(false);
			showProgressView(false);
		}
	}

	@Override
	public void onAvatarClick(User_16 user) {
		ProfileFragment.showProfileFragment(getController(), user, false);
	}

	private class OnCreateFeedbackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The same -1 is given to the command and to the placeholder item, pairing the pending
			// item with its request.
			final int fakeFeedbackId = -1;
			Calendar clndr = Calendar.getInstance();
			String feedbackText = mFeedbackText.getText().toString();
			// Whitespace-only text sends nothing; other text is sent untrimmed, so "  hi " keeps
			// its spaces.
			if (TextUtils.isEmpty(feedbackText.trim()))
				return;
			mFeedbackText.setText("");

			showProgress(true);
			addTask(FeedbacksFragment.this, getFragmentTag(),
					new CreateFeedbackCommand(getActivity(), LoginInfoDAO
							.getToken(), mForUser.getId(), feedbackText,
							fakeFeedbackId));
			// Placeholder shown as IN_PROGRESS until the create result arrives, stamped with the
			// current time and the current user as author.
			mAdapter.add(new Feedback_16(fakeFeedbackId, mForUser.getId(),
					clndr.getTimeInMillis(), UserDAO_16.getCurrentUser(),
					feedbackText), FeedbackAdapter.Status.IN_PROGRESS);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class OnEditFeedbackListener implements View.OnClickListener {

		/**
		 * Feedback being edited; its text is changed in place before the update is sent.
		 */
		private final Feedback_16 mFeedback;

		public OnEditFeedbackListener(Feedback_16 feedback) {
			mFeedback = feedback;
		}

		@Override
		public void onClick(View v) {
			// Unlike create, the text is trimmed first; clearing the field and sending means
			// delete.
			String feedbackText = mFeedbackText.getText().toString().trim();
			mFeedbackText.setText("");
			// An emptied text deletes the feedback; the item stays as IN_PROGRESS until
			// DeleteFeedbackCommand answers and onResult removes it.
			if (TextUtils.isEmpty(feedbackText)) {
				mAdapter.removeById(mFeedback.getId());
				mAdapter.add(mFeedback, FeedbackAdapter.Status.IN_PROGRESS);
				mAdapter.notifyDataSetChanged();
				showProgress(true);
				addTask(FeedbacksFragment.this, getFragmentTag(),
						new DeleteFeedbackCommand(getActivity(), LoginInfoDAO
								.getToken(), mFeedback.getId()));
			} else {
				// The local object gets the new text at once, so the pending item shows it until
				// onResult swaps in the server copy.
				mFeedback.setText(feedbackText);
				mAdapter.removeById(mFeedback.getId());
				mAdapter.add(mFeedback, FeedbackAdapter.Status.IN_PROGRESS);
				mAdapter.notifyDataSetChanged();
				showProgress(true);
				addTask(FeedbacksFragment.this, getFragmentTag(),
						new UpdateFeedbackCommand(getActivity(), LoginInfoDAO
								.getToken(), mFeedback.getId(), feedbackText));
			}
		}
	}

	@Override
	public void onNotifyDataSetChanged(FunList<IFeedback> items) {
        // Re-applies the posting rule to the current items this callback supplies.
        setEnabledEditArea(!curUserHasMyFeedOrItIsMyFeeds(items));
    }

    /**
     * True when the current user owns the profile or any item is a non-like by them. Example: user
     * 5 viewing user 7 with only a like by 5 gives false, so posting stays enabled; a feedback by
     * 5 gives true.
     */
    private boolean curUserHasMyFeedOrItIsMyFeeds(List<? extends IFeedback> items) {
        boolean curUserForUser;
        final Func1<IFeedback, Boolean> curUserHasFeedback;
        curUserForUser = mForUser.getId() == mCurUserId;
        curUserHasFeedback = new Func1<IFeedback, Boolean>() {
            @Override
            public Boolean call(IFeedback iFeedback) {
                // Likes by the current user do not count, so liking does not block writing a
                // feedback.
                return (iFeedback.getAuthor().getId() == mCurUserId)
                        && !iFeedback.isLike();
            }
        };
        return new FunList<IFeedback>(items).exists(curUserHasFeedback) || curUserForUser;
    }

    private void setEnabledEditArea(boolean state) {
        mCreateButton.setEnabled(state);
        mFeedbackText.setEnabled(state);
    }

    /**
     * Reloads likes and feedbacks for mForUser; the GetUserProfileCommand branch of onResult
     * handles the reply, and a failed reload is not retried.
     */
    public void makeAsyncLikesAndFeedbackRequest() {
        showProgress(true);
        addTask(FeedbacksFragment.this, getFragmentTag(),
                new GetUserProfileCommand(getActivity(),
                        LoginInfoDAO.getToken(), mForUser.getId()));
    }
}
