/*
 * Fills list rows with User records: full name, either a car line or a pedestrian label, an about
 * text or placeholder, and a rounded avatar loaded through Universal Image Loader. Each inflated
 * row keeps a holder in its view tag, and getView rebinds that holder to the current user on every
 * call. The holder turns clicks on the message button, call button and photo into calls on the
 * HitcherListener given to the constructor. The image options are built once in the constructor
 * and shared by all rows.
 */
package com.obsaria.poputchik.hitchers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.AppUtils;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.User;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.view.list.AsyncImageLoadingAdapter;
import com.obsaria.poputchik.view.list.ListViewItemHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HitcherAdapter extends AsyncImageLoadingAdapter<User> {

    /**
     * One listener instance is passed to every displayImage call, so no per-row listener is
     * allocated.
     */
    SimpleImageLoadingListener listener = new SimpleImageLoadingListener();
    ImageLoader mImageLoader;
    DisplayImageOptions mImageOptions;
    private HitcherListener mListener;

    public HitcherAdapter(Context context, List<User> objects, HitcherListener listener) {
        super(context, objects);
        mListener = listener;
        mImageLoader = ImageLoader.getInstance();
        // The same avatar drawable covers an empty URI, a failed load and the wait while loading,
        // so a row never shows a blank photo. The corner radius is the request_screen_ava_size
        // dimension cast to int, which drops any fraction (for example 48.5 px becomes 48).
        mImageOptions = new DisplayImageOptions.Builder()
        	  .showImageForEmptyUri(R.drawable.request_avatar)
        	  .showImageOnFail(R.drawable.request_avatar)
        	  .showStubImage(R.drawable.request_avatar)
        	  .cacheInMemory(true)
        	  .cacheOnDisc(true)
        	  .displayer(new RoundedBitmapDisplayer((int)context.getResources().getDimension(R.dimen.request_screen_ava_size)))
        	  .build();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final User hitcher = getItem(position);
        // A new view and holder are created only when no recycled view is given. Recycled views
        // reuse the holder stored in their tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.screen_hitchers_list_item, null);
            HitcherListViewItemHolder holder = new HitcherListViewItemHolder(convertView, hitcher, mListener);
            convertView.setTag(holder);
        }

        HitcherListViewItemHolder holder = (HitcherListViewItemHolder) convertView.getTag();
        // A recycled row's holder still points at the user it last showed. Without this call, a
        // click would act on that earlier user instead of the one now displayed.
        holder.setItem(hitcher);

        // String.format prints a null name part as "null", so a user with only a first name "Ann"
        // shows as "Ann null".
        holder.mName.setText(String.format("%s %s", hitcher.getFirstName(), hitcher.getLastName()));

        // A car type of -1 marks a user without a car, who gets the pedestrian string. Otherwise
        // name, model and year are joined with spaces, for example "Lada Granta 2015".
        if (hitcher.getCarType() != -1) {
            holder.mCar.setText(String.format("%s %s %s", hitcher.getCarName(), hitcher.getCarModel(), hitcher.getCarYear()));
        } else {
            holder.mCar.setText(R.string.news_pedestrian);
        }

        String aboutText = hitcher.getAbout();
        // A null or empty about text shows the placeholder string instead.
        if (!AppUtils.stringIsNullOrEmpty(aboutText)) {
            holder.mAbout.setText(aboutText);
        } else {
            holder.mAbout.setText(R.string.profile_info_user_not_typed_info_about_yourself);
        }

        final String avaUrl = hitcher.getAvatarUrl();
        // A local drawable URL is handed to the loader unchanged. Any other value is first passed
        // through ProfileUtils.userAvatarUrl with the adapter's context.
        if (ProfileUtils.isLocalDrawableUrl(avaUrl)) {
            mImageLoader.displayImage(avaUrl, holder.mPhoto, mImageOptions, listener);
        } else {
            final String correctUrl = ProfileUtils.userAvatarUrl(getContext(), avaUrl);
            mImageLoader.displayImage(correctUrl, holder.mPhoto, mImageOptions, listener);
        }

        return convertView;
    }
    
    /**
     * Looks up the six child views once per inflated row and registers itself as the click
     * listener of both buttons and the photo.
     */
    class HitcherListViewItemHolder extends ListViewItemHolder<User> implements View.OnClickListener {

        private HitcherListener mListener;
        
        public final ImageView mPhoto;
        public final TextView mName;
        public final TextView mCar;
        public final TextView mAbout;
        public final Button mSendMessage;
        public final Button mCall;
        
        public HitcherListViewItemHolder(View view, User item, HitcherListener listener) {
            super(item);
            mListener = listener;
            mPhoto = (ImageView) view.findViewById(R.id.photo);
            mName = (TextView) view.findViewById(R.id.name);
            mCar = (TextView) view.findViewById(R.id.car);
            mAbout = (TextView) view.findViewById(R.id.about);
            mSendMessage = (Button) view.findViewById(R.id.btn_message);
            mCall = (Button) view.findViewById(R.id.btn_call);
            mSendMessage.setOnClickListener(this);
            mCall.setOnClickListener(this);
            mPhoto.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Matches the clicked view by identity. The item passed on is whatever setItem last
            // assigned, not the user the holder was created with.
            if (view == mSendMessage) {
                mListener.sendMessageToHitcher(getItem());
            }
            else if (view == mCall) {
                mListener.callHitcher(getItem());
            }
            else if (view == mPhoto) {
                mListener.showHitcherProfile(getItem());
            }
        }
        
    }
}
