/*
 * Feeds a list view with one blank spacer row of fixed height, followed by route comments.
 * update() copies and sorts the route's comments, gives generated text to empty comments written
 * by the route owner, records who is viewing, and asks the list to redraw. getView() then binds
 * each comment into a RouteCommentView, loads its avatar through the shared ImageLoader and passes
 * avatar and menu taps to the ListItemListener with the tapped position. Until update() runs, only
 * the spacer row exists.
 */
package com.obsaria.poputchik.route.details;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.Route;
import com.obsaria.poputchik.db.RouteComment;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteCommentsListAdapterWithSpacer extends BaseAdapter {
	
    /**
     * Callbacks get the row position, which counts the spacer, so the first comment arrives as
     * position 1.
     */
    public interface ListItemListener {
        void onUserAvatarClicked(int userId, RouteCommentView view, int position);
        void onActionMenuClicked(RouteComment comment, RouteCommentView view, int position);
    }
    
	private RouteDetailsFragmentBase mFragment;
	
	private Context mContext;
	
	private List<RouteComment> mCommentList;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;
	private SimpleImageLoadingListener mImageLoaderListener;

	private int mMyId;
	
	private boolean isMyRoute;
	
	private ListItemListener mListener;
	
	/**
	 * Height of the spacer row in pixels, passed as the height of its layout params.
	 */
	private int mSpacerSize;
	
	public RouteCommentsListAdapterWithSpacer(RouteDetailsFragmentBase fragment, ListItemListener listener, int spacerSize) {
		// The activity and its resources are read right away, so the fragment must already be
		// attached.
		if (!fragment.isAdded()) {
			throw new IllegalStateException("Fragment not attached to activity");
		}
		
		mFragment = fragment;
		mContext = mFragment.getActivity();
		
		mListener = listener;
		mSpacerSize = spacerSize;
		
		// The mask drawable is used only for its width: the avatar corner radius is half that
		// width minus one, so a 48 px mask gives a radius of 23.
		BitmapDrawable stub = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.news_avatar_mask);

		mCommentList = new ArrayList<RouteComment>();
		
		//INITIALIZE IMAGE LOADERS
		
		mImageLoader = ImageLoader.getInstance();
		
		mImageOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.avatar_small)
			.showImageOnFail(R.drawable.avatar_small)
			.showStubImage(R.drawable.avatar_small)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(stub.getIntrinsicWidth() / 2 - 1))
			.build();
		
		mImageLoaderListener = new SimpleImageLoadingListener(); 
	}
	
	@Override
	public int getCount() {
		// The spacer is always row 0, so the count is the number of comments plus one, and an
		// empty list still shows one row.
		return 1 + mCommentList.size();
	}
    
    @Override
	public boolean isEnabled(int position) {
		// The spacer row cannot be clicked or selected, while every comment row can.
		if(position == 0) {		
			return false;
		}
		
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is the spacer and type 1 a comment; with two view types the list only hands back
		// a recycled view of the same type, which keeps the cast in getView valid.
		return position == 0 ? 0 : 1;
	}

	@Override
	public RouteComment getItem(int position) {
		// Rows are shifted by one for the spacer, so position 3 reads the comment at index 2 and
		// position 0 gives null.
		return position == 0 ? null : mCommentList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;  
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		final int position = pos;
		final int type = getItemViewType(position);
		
		View v = convertView;
		
		if(type == 0){
			if(v == null) {
                v = createSpacer();
			}
		}
		else {
			if(v == null) {
				v = new RouteCommentView(parent.getContext());
			}
			
			final RouteCommentView commentView = (RouteCommentView) v;
			final RouteComment comment = getItem(position);
			
			commentView.setRouteComment(comment);
			// The first comment row gets state 0 and every later row gets state 1.
			commentView.setState(position == 1 ? 0 : 1);
            // The first comment row never shows the menu; later rows show it when the viewer owns
            // the route or wrote that comment.
            commentView.setMenuVisible(position > 1 && (isMyRoute || comment.getUserId() == mMyId));
            // The listener is replaced on every bind, so a recycled view reports the comment and
            // position it now shows and not those of an earlier row.
            commentView.setListener(new RouteCommentView.RouteRouteCommentViewListener() {
                @Override
                public void onAvatarClicked() {
                    if(mListener != null) {
                        mListener.onUserAvatarClicked(comment.getUserId(), commentView, position);
                    }
                }

                @Override
                public void onActionMenuClicked() {
                    if(mListener != null) {
                        mListener.onActionMenuClicked(comment, commentView, position);
                    }
                }
            });
            // The avatar URL is built from the comment's stored value; avatar_small is shown while
            // loading, on failure and for an empty URL.
            mImageLoader.displayImage(
					ProfileUtils.userAvatarUrl(mContext, comment.getUserAvatarUrl()), 
					commentView.getAvatarImageView(), 
					mImageOptions,
					mImageLoaderListener);

			v = commentView;
		}
		
		return v;
	}

    private View createSpacer() {
	    View view = new View(mFragment.getActivity());

        // The list requires its own AbsListView.LayoutParams for child rows; only the height is
        // fixed.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, mSpacerSize);
        view.setLayoutParams(params);

        return view;
    }
	
	
	public void update(Route route, User routeOwner, int myId) {
		// Sorting the copy leaves the route's own list order alone, but the comment objects are
		// shared, so the setText below also changes them inside the route.
		mCommentList = new ArrayList<RouteComment>(route.getCommentList());
		Collections.sort(mCommentList, RouteComment.getTimestampComparator());

		for(RouteComment comment : mCommentList) {
			// Only comments with empty text written by the route's owner get generated text; other
			// empty comments stay empty.
			if(TextUtils.isEmpty(comment.getText()) && comment.getUserId() == route.getUserId()) {
				// unknown owner or gender (-1) falls back to verb form index 2
				int gender = routeOwner == null || routeOwner.getGender() == -1
						? 2 : routeOwner.getGender();

				// The chosen verb form is picked from the array by the gender index and then
				// inserted into the default comment string.
				String[] verbArray = mContext.getResources().getStringArray(R.array.route_details_default_route_comment_verb);
				comment.setText(mFragment.getString(R.string.route_details_default_route_comment, verbArray[gender]));
			}
		}

		// getView reads these two fields, so they are set before notifyDataSetChanged triggers a
		// redraw.
		isMyRoute = route.getUserId() == myId;
		mMyId = myId;

		notifyDataSetChanged();
	}
}
