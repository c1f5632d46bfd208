/*
 * List adapter that shows requests split into incoming and outgoing sections, each headed by a
 * title row. Each request row gets a holder that finds its views, adds accept/reject buttons for
 * incoming requests or a wait button for outgoing ones, and sends clicks to a RequestListener. The
 * other party, found by comparing the request's user ids with the current user, supplies the name
 * and avatar, which Universal Image Loader fetches with rounded corners.
 */
package com.obsaria.poputchik.bids;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaria.poputchik.AppUtils;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.db.PoputchikProvider;
import com.obsaria.poputchik.db.Request;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.list.AsyncImageLoadingAdapter;
import com.obsaria.poputchik.view.list.ListViewItemHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class RequestsAdapter extends AsyncImageLoadingAdapter<RequestViewWraper> {
	/**
	 * Loaded once at construction and used to decide each row's direction in getView.
	 */
	private User mCurrentUser;
	private RequestListener mListener;
	ImageLoader mImageLoader;
	DisplayImageOptions mImageOptions;

	/**
	 * A no-op listener given to every displayImage call.
	 */
	SimpleImageLoadingListener listener = new SimpleImageLoadingListener();

	public RequestsAdapter(Context context, List<Request> list, RequestListener listener) {
		super(context, new ArrayList<RequestViewWraper>());

		mListener = listener;
		mCurrentUser = UserUtils.getUser(context);

		// The superclass gets an empty list, and the requests are added as wrapped rows so that
		// titles are included.
		for (RequestViewWraper wraper: wrapGroups(list)) {
			add(wraper);
		}

		// Get singletone instance of ImageLoader
		mImageLoader = ImageLoader.getInstance();

		// Create display image options
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.request_avatar)
				.showImageOnFail(R.drawable.request_avatar)
				.showStubImage(R.drawable.request_avatar)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer((int)
						context.getResources().getDimension(R.dimen.request_screen_ava_size)));
		// The stub, empty-URI and failure cases all show the default request avatar.
		mImageOptions = builder.build();
	}



	/**
	 * Splits the requests by direction relative to the freshly loaded current user, keeping order
	 * within each group. Any type other than INCAMMING goes to the outgoing group. A group with no
	 * requests gets no title. For [out A, in B, in C] the result is [incoming title, B, C,
	 * outgoing title, A].
	 */
	private ArrayList<RequestViewWraper> wrapGroups(List<Request> list) {
		User currentUser = UserUtils.getUser(getContext());

		ArrayList<Request> incamming = new ArrayList<Request>();
		ArrayList<Request> outcamming = new ArrayList<Request>();
		for (Request request : list) {
			if (request.getRequestType(currentUser) == Request.RequestType.INCAMMING) {
				incamming.add(request);
			} else {
				outcamming.add(request);
			}
		}

		ArrayList<RequestViewWraper> wrapedList = new ArrayList<RequestViewWraper>();
		if (incamming.size() != 0) {
			wrapedList.add(
					new RequestViewWraper(
							null,
							Request.RequestType.INCAMMING.titleString(getContext())
					));
			for (Request request : incamming) {
				RequestViewWraper requestViewWraper = new RequestViewWraper(
						request,
						null
				);
				wrapedList.add(requestViewWraper);
			}
		}

		if (outcamming.size() != 0) {
			wrapedList.add(
					new RequestViewWraper(
							null,
							Request.RequestType.OUTCAMMING.titleString(getContext())
					));
			for (Request request : outcamming) {
				RequestViewWraper requestViewWraper = new RequestViewWraper(
						request,
						null
				);
				wrapedList.add(requestViewWraper);
			}
		}

		return wrapedList;
	}

	/**
	 * Appends the wrapped rows without clearing, so two calls in a row give repeated section
	 * titles; callers clear first.
	 */
	public void addAll(List<Request> list) {
		for (RequestViewWraper wraper: wrapGroups(list)) {
			add(wraper);
		}
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		final RequestViewWraper wraper = (RequestViewWraper) getItem(position);

		View view;
		if (wraper.isTitle()) {
			view = inflater.inflate(R.layout.screen_request_list_title, null);
			TextView title = (TextView) view.findViewById(android.R.id.title);
			title.setText(wraper.getTitle());
		} else {
			view = inflater.inflate(R.layout.screen_request_list_item_header, null);

			Request request = wraper.getRequest();
			Request.RequestType requestType = request.getRequestType(mCurrentUser);
			RequestListViewItemHolder holder =
					new RequestListViewItemHolder(
							view,
							request,
							mListener
					);

			if (requestType == Request.RequestType.INCAMMING) {
				// The button layout is attached directly inside the holder's buttons area, which
				// is why the holder looks up the buttons afterwards.
				inflater.inflate(R.layout.screen_request_list_item_btn_in, holder.mButtonsArea, true);
				holder.setUpIncammingButtons(view);
			} else {
				inflater.inflate(R.layout.screen_request_list_item_btn_out, holder.mButtonsArea, true);
				holder.setUpOutcammingButtons(view);
			}

			User otherUser = getOtherUser(request);

			holder.mName.setText(otherUser.getFullName());
			holder.mTitle.setText(String.format("«%s»", request.getRouteName()));

			String aboutText = request.getComment();
			holder.mAbout.setText(aboutText);
			holder.mAbout.setVisibility(
					AppUtils.stringIsNullOrEmpty(aboutText) ?
							View.GONE: View.VISIBLE
			);

			String avaUrl = otherUser.getAvatarUrl();
			// Local drawable URLs go to the loader unchanged; other values are first turned into a
			// full avatar URL.
			if (ProfileUtils.isLocalDrawableUrl(avaUrl)) {
				mImageLoader.displayImage(
						avaUrl,
						holder.mPhoto,
						mImageOptions,
						listener
				);
			} else {
				avaUrl = ProfileUtils.userAvatarUrl(getContext(), avaUrl);
				mImageLoader.displayImage(
						avaUrl,
						holder.mPhoto,
						mImageOptions,
						listener
				);
			}

			view.setTag(holder);
		}

		return view;
	}



	/**
	 * If the current user sent the request, the other party is the receiver, otherwise the sender.
	 * With current id 3: from 3 to 8 gives user 8, and from 8 to 3 gives user 8. Each call reloads
	 * the current user from the provider.
	 */
	protected User getOtherUser(Request request) {
		Context context = getContext();
		int currentUserId = UserUtils.getUser(context).getId();

		return currentUserId == request.getFromUserId() ?
				getUser(context, request.getToUserId()):
				getUser(context, request.getFromUserId());
	}



	/**
	 * Same provider lookup as UserUtils.getUser but for any given id.
	 */
	protected User getUser(Context context, int userId) {
		Utils.notNullObject(context);

		Cursor cursor = context.getContentResolver().query(
				PoputchikProvider.USER_URI.buildUpon().appendPath(
						String.valueOf(
								userId
						)).build(),
				null,
				null,
				null,
				null
		);

		User u = new User();
		u.getDataFromCursor(cursor, true, true);
		return u;
	}



	/**
	 * Row holder bound to one request; the photo is always clickable, and the action buttons stay
	 * null until one of the setUp methods runs.
	 */
	class RequestListViewItemHolder extends ListViewItemHolder<Request> implements View.OnClickListener {

		public final ImageView mPhoto;
		public final TextView mName;
		public final TextView mTitle;
		public final TextView mAbout;
		public final LinearLayout mButtonsArea;

		public Button mAccept;
		public Button mReject;
		public Button mWait;

		private RequestListener mListener;

		public RequestListViewItemHolder(
				View view,
				Request requst,
				RequestListener listener
		) {
			super(requst);

			mListener = listener;

			mPhoto = (ImageView) view.findViewById(R.id.photo);
			mName = (TextView) view.findViewById(R.id.name);
			mTitle = (TextView) view.findViewById(R.id.title);
			mAbout = (TextView) view.findViewById(R.id.about);
			mButtonsArea = (LinearLayout) view.findViewById(R.id.buttons_area);

			mPhoto.setOnClickListener(this);
		}



		public void setUpIncammingButtons(View view) {
			mAccept = (Button) view.findViewById(R.id.btn_accept);
			mReject = (Button) view.findViewById(R.id.btn_reject);

			mAccept.setOnClickListener(this);
			mReject.setOnClickListener(this);
		}



		public void setUpOutcammingButtons(View view) {
			mWait = (Button) view.findViewById(R.id.btn_wait);

			mWait.setOnClickListener(this);
		}



		/**
		 * Compares the clicked view with each stored widget; buttons that were never set up are
		 * null and match nothing. Accept and reject exist only on incoming rows, and wait only on
		 * outgoing rows.
		 */
		@Override
		public void onClick(View view) {
			if (view == mPhoto) {
				mListener.showUserProfile(
						getOtherUser(getItem()));
			}

			if (view == mAccept) {
				mListener.onAcceptRequest(getItem());
			}
			else if (view == mReject) {
				mListener.onRejectRequest(getItem(), getOtherUser(getItem()));
			}

			if (view == mWait) {
				mListener.onWaitRequest(getItem(), getOtherUser(getItem()));
			}
		}
	}
}
