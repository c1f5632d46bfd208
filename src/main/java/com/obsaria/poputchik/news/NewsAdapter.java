/*
 * Builds list rows for News items and turns row taps into listener calls. newView inflates a row
 * and stores a NewsViewHolder in its tag; bindView reads that holder back, gives it the current
 * item and fills the header (avatar, type icon, name, date, background) and the two text lines
 * chosen by news type. onClick reads the item from the tag and calls the INewsListener method
 * matching its type. insertTop prepends fetched items to the adapter's list and refreshes the view
 * once.
 */
package com.obsaria.poputchik.news;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.common.Gender;
import com.obsaria.poputchik.db.News;
import com.obsaria.poputchik.utils.AbstractAdapter;
import com.obsaria.poputchik.utils.ProfileUtils;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.list.ListViewItemHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class NewsAdapter extends AbstractAdapter<News, News> implements View.OnClickListener {
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in int before being widened to long, so the
     * product does not overflow.
     */
    private static final long MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;

    /**
     * Receives every row tap; onClick calls it without a null check, so it must be non-null.
     */
    private INewsListener mListener;

    /**
     * Fixed Russian texts: ACTION_* values go to the action title view and DESCRIPTION_* values
     * are joined with route names and gender forms in setupDescription.
     */
    private static final String ACTION_PATTERN_ROUTE_ADDED = "Новый маршрут.";
    private static final String DESCRIPTION_PATTERN_ROUTE_ADDED = "Ищет попутчика по маршруту ";
    private static final String ACTION_PATTERN_ROUTE_DELETED = "Маршрут удален.";
    private static final String DESCRIPTION_PATTERN_ROUTE_DELETED = "Больше не ищет попутчика по маршруту ";
    private static final String ACTION_PATTERN_ROUTE_UPDATED = "Машрут отредактирован.";
    private static final String DESCRIPTION_PATTERN_ROUTE_UPDATED = " изменения в маршрут ";
    private static final String ACTION_PATTERN_COMMENT_CREATED = "Комментарий к ";
    private static final String ACTION_PATTERN_REQUEST_ACCEPTED = "Ваша заявка принята.";
    private static final String DESCRIPTION_PATTERN_REQUEST_ACCEPTED = "ездить по маршруту ";
    private static final String ACTION_PATTERN_REQUEST_REJECTED = "Ваша заявка отклонена.";
    private static final String DESCRIPTION_PATTERN_REQUEST_REJECTED = " вашу заявку по ";
    private static final String ACTION_PATTERN_COMPANIONSHIP_DELETED = "Вас удалили из попутчиков.";
    private static final String DESCRIPTION_PATTERN_COMPANIONSHIP_DELETED = "Больше не ездит с вами";

    ImageLoader mImageLoader;
    /**
     * One listener instance is passed to every displayImage call.
     */
    SimpleImageLoadingListener listener = new SimpleImageLoadingListener();
    DisplayImageOptions mImageOptions;

    public NewsAdapter(Context context, List<News> list, INewsListener listener) {
        super(context);
        mList = list;
        mListener = listener;
        mImageLoader = ImageLoader.getInstance();
        // The same request avatar drawable shows while loading, for an empty URI and on failure;
        // the rounded displayer takes the avatar size dimension, truncated to int, as its corner
        // radius.
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.request_avatar)
                .showImageOnFail(R.drawable.request_avatar)
                .showStubImage(R.drawable.request_avatar)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer((int) context.getResources().getDimension(R.dimen.request_screen_ava_size)))
                .build();
    }

    @Override
    protected View newView(int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The item given at creation is replaced on every bind, so the holder always carries the
        // news last bound to the row.
        News item = (News) getItem(position);
        View view = inflater.inflate(R.layout.screen_news_list_item, null);
        NewsViewHolder holder = new NewsViewHolder(view, item);
        // bindView and onClick both cast this tag back to NewsViewHolder, so every row view must
        // carry one.
        view.setTag(holder);
        // The adapter itself handles clicks for all rows and finds the item through the tag rather
        // than through a position.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        News item = (News) getItem(position);
        // Recycled rows keep their holder, so the item must be replaced here or onClick would
        // report the news shown earlier in that row.
        NewsViewHolder holder = (NewsViewHolder) view.getTag();
        holder.setItem(item);
        holder.setItem(item);

        setupHeader(view, holder.mAva, holder.mNewsActionIcon, holder.mName, holder.mDate, item);
        setupDescription(holder.mDescription, holder.mShortAction, item);
    }

    @Override
    public void onClick(View v) {
        NewsViewHolder holder = (NewsViewHolder) v.getTag();
        News news = holder.getItem();

        // All eight NewsType constants have a case, so each tap reaches exactly one listener
        // method.
        switch (news.getmType()) {
            case ROUTE_ADDED:
                mListener.onRouteAddedClick(news);
                break;

            case ROUTE_DELETED:
                mListener.onRouteDeletedClick(news);
                break;

            case ROUTE_UPDATED:
                mListener.onRouteUpdatedClick(news);
                break;

            case COMMENT_CREATED:
                mListener.onCommentCreatedClick(news);
                break;

            case REQUEST_ACCEPTED:
                mListener.onRequestAcceptedClick(news);
                break;

            case REQUEST_REJECTED:
                mListener.onRequestRejectedClick(news);
                break;

            case COMPANIONSHIP_DELETED:
                mListener.onCompanionshipDeletedClick(news);
                break;

            case ADMINISTRATION_NEWS:
                mListener.onAdministrationNewsClick(news);
                break;
        }
    }

    /**
     * Adding each element at index 0 reverses the given order: for input [A, B, C] the list
     * becomes [C, B, A, old items]. A null list throws before anything changes.
     */
    public void insertTop(List<News> list) {
        if (list == null)
            throw new NullPointerException();
        for (News item : list) {
            mList.add(0, item);
        }
        // A single refresh after all inserts rather than one per item.
        notifyDataSetChanged();
    }

    /**
     * Caches the six views of a row together with the item currently bound to it.
     */
    private class NewsViewHolder extends ListViewItemHolder<News> {
        public final ImageView mAva;
        public final ImageView mNewsActionIcon;
        public final TextView mName;
        public final TextView mDate;
        public final TextView mDescription;
        public final TextView mShortAction;

        public NewsViewHolder(View v, News item) {
            super(item);
            mAva = (ImageView) v.findViewById(R.id.image_ava);
            mNewsActionIcon = (ImageView) v.findViewById(R.id.action_icon);
            mName = (TextView) v.findViewById(R.id.name);
            mDate = (TextView) v.findViewById(R.id.date);
            mDescription = (TextView) v.findViewById(R.id.description);
            mShortAction = (TextView) v.findViewById(R.id.action_title);
        }
    }

    private void setupHeader(View rootView, ImageView vAva, ImageView newsTypeIcon,
                             TextView vName, TextView vTime,
                             News news) {
        NewsType newsType = news.getmType();
        // Icon and background both come from the NewsType constant; only ADMINISTRATION_NEWS has a
        // different background.
        newsTypeIcon.setImageResource(newsType.getIconId());
        // A null first or last name is printed as the text "null" by String.format.
        vName.setText(String.format("%s %s", news.getmUserFirstName(), news.getmUserLastName()));

        String avaUrl = ProfileUtils.userAvatarUrl(getContext(), news.getmUserAvatarUrl());
        // Loading is asynchronous; the stub avatar shows until the image arrives.
        mImageLoader.displayImage(avaUrl, vAva, mImageOptions, listener);

        // Set on every bind because a recycled row may have shown a type with another background.
        rootView.setBackgroundResource(newsType.getBackgroundColorId());
        vTime.setText(Utils.getNiceDateText(getContext(), news.getmTime()));
    }

    private void setupDescription(TextView vDescription, TextView vAction, News news) {
        CharSequence description;
        CharSequence actionTitle;

        Gender userGender = news.getmUserGender();
        NewsType newsType = news.getmType();
        Resources res = getContext().getResources();
        // Reset on every bind because ADMINISTRATION_NEWS hides this view and a recycled row keeps
        // that state.
        vAction.setVisibility(View.VISIBLE);

        // Example for ROUTE_ADDED with route X and spots A and B: description is the pattern, then
        // «X» in blue bold, then ". ", then "A - B" in bold; TextUtils.concat keeps the spans of
        // its parts.
        switch (newsType) {
            case ROUTE_ADDED:
                description = TextUtils.concat(
                        DESCRIPTION_PATTERN_ROUTE_ADDED,
                        getRouteNameString(news),
                        ". ",
                        getRouteAddressString(news));

                actionTitle = ACTION_PATTERN_ROUTE_ADDED;
                break;

            case ROUTE_DELETED:
                description = TextUtils.concat(
                        DESCRIPTION_PATTERN_ROUTE_DELETED,
                        getRouteNameString(news),
                        ".");

                actionTitle = ACTION_PATTERN_ROUTE_DELETED;
                break;

            case ROUTE_UPDATED:
                // The Gender constant supplies the string id of the gender form that starts the
                // sentence; the following pattern begins with a space to separate it.
                String amended = res.getString(userGender.getAmendedStringId());
                description = TextUtils.concat(
                        amended, // gender-specific form
                        DESCRIPTION_PATTERN_ROUTE_UPDATED,
                        getRouteNameString(news),
                        ". ",
                        getRouteAddressString(news));

                actionTitle = new SpannableString(ACTION_PATTERN_ROUTE_UPDATED);
                break;

            case COMMENT_CREATED:
                // Here the comment text is the description and the route name moves into the
                // action title, the reverse of the route cases.
                description = news.getmCommentText();
                actionTitle = TextUtils.concat(
                        ACTION_PATTERN_COMMENT_CREATED,
                        getRouteNameString(news),
                        ".");
                break;

            case REQUEST_ACCEPTED:
                String isReady = res.getString(userGender.getReadyStringId());
                description = TextUtils.concat(
                        isReady + " ", // gender-specific form
                        DESCRIPTION_PATTERN_REQUEST_ACCEPTED,
                        getRouteNameString(news),
                        " с вами.");
                actionTitle = ACTION_PATTERN_REQUEST_ACCEPTED;
                break;

            case REQUEST_REJECTED:
                String reject = res.getString(userGender.getRejectStringId());
                description = TextUtils.concat(
                        reject, // gender-specific form
                        DESCRIPTION_PATTERN_REQUEST_REJECTED,
                        getRouteNameString(news),
                        ".");
                actionTitle = ACTION_PATTERN_REQUEST_REJECTED;
                break;

            case COMPANIONSHIP_DELETED:
                description = DESCRIPTION_PATTERN_COMPANIONSHIP_DELETED;
                actionTitle = ACTION_PATTERN_COMPANIONSHIP_DELETED;
                break;

            case ADMINISTRATION_NEWS:
                description = news.getmFeedText();
                // Only this type shows no action title.
                vAction.setVisibility(View.GONE); // NOTE: hide this view because there is no action title
                actionTitle = ""; // NOTE: it is not required, because view is hidden
                break;

            // No current constant reaches this branch, since all eight have cases; it would leave
            // both views empty.
            default:
                description = "";
                actionTitle = "";
                break;
        }

        vDescription.setText(description);
        vAction.setText(actionTitle);
    }

    /**
     * Integer division by day length compares UTC day numbers, not local calendar days: 0 and
     * 86,399,999 both give 0, while 86,400,000 gives 1. Division truncates toward zero, so -1 and
     * 1 both give day 0.
     */
    public static boolean isSameDay(long ms1, long ms2) {
        long dateOnly1 = ms1 / (MILLISECONDS_IN_DAY);
        long dateOnly2 = ms2 / (MILLISECONDS_IN_DAY);
        return dateOnly1 == dateOnly2;
    }

    public SpannableString getRouteNameString(News news) {
        // The name is wrapped in guillemets, and the colour and bold spans cover the quotes as
        // well as the name.
        String routeName = String.format("«%s»", news.getmRouteName());
        SpannableString result = new SpannableString(routeName);
        int colorBlue = getContext().getResources().getColor(R.color.blue);
        result.setSpan(new ForegroundColorSpan(colorBlue), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    private SpannableString getRouteAddressString(News news) {
        // Joins both spot names as "spot1 - spot2" and makes the whole text bold, without colour.
        String routeAddres = String.format("%s - %s", news.getmRouteSpot1Name(), news.getmRouteSpot2Name());
        SpannableString result = new SpannableString(routeAddres);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
