/*
 * List adapter that merges written feedbacks and likes, both IFeedback, into one list kept sorted
 * by the timestamp comparator of Like_16. Each item is paired with a NORMAL or IN_PROGRESS status.
 * Rows are inflated once with a FeedbackViewHolder stored as the view tag and are rebound on
 * reuse: feedback rows show text plus, for the current user's own entries, an edit button, while
 * like rows show a like icon. Avatar and edit clicks go to the OnFeedbackClickListener, and after
 * each notifyDataSetChanged a second listener receives the bare IFeedback list.
 */
package com.obsaria.poputchik.feedbacks;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Feedback_16;
import com.obsaria.poputchik.db.v16.IFeedback;
import com.obsaria.poputchik.db.v16.Like_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.view.RoundAvatarView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * removeById replaces this field with the list returned by FunList.remove, so other code must
     * not keep a reference to it.
     */
    private FunList<FeedbackWithStatus> mItems = new FunList<>();
    OnFeedbackClickListener mController;
    private int mCurrentUserId;
    private OnNotifyDataSetChangeListener<IFeedback> mOnNotifyDataSetChangeListener;

    public FeedbackAdapter(OnFeedbackClickListener controller, OnNotifyDataSetChangeListener onNotifyDataSetChangeListener, List<Feedback_16> feeds, List<Like_16> likes) {
        mController = controller;
        // Read once at construction, so edit visibility follows the user who was logged in when
        // the adapter was created.
        mCurrentUserId = LoginInfoDAO.getCurrentUserId();
        mOnNotifyDataSetChangeListener = onNotifyDataSetChangeListener;
        // Both lists go through add, which appends them and then re-sorts everything.
        add(feeds);
        add(likes);
    }

    public interface OnNotifyDataSetChangeListener<T> {
        void onNotifyDataSetChanged(FunList<T> items);
    }

    /**
     * The state methods only toggle visibility and enabled flags, so each bind must call one of
     * each pair to undo whatever a recycled row showed last.
     */
    private static class FeedbackViewHolder {
        public final View holder;
        public final RoundAvatarView avatar;
        public final TextView name;
        public final ImageButton edit;
        public final TextView createdAt;
        public final ImageView like;
        public final TextView feedbackText;

        public FeedbackViewHolder(View view) {
            holder = view;
            avatar = (RoundAvatarView) view.findViewById(R.id.list_item_fedback_avatar);
            name = (TextView) view.findViewById(R.id.list_item_fedback_name);
            edit = (ImageButton) view.findViewById(R.id.list_item_fedback_edit);
            createdAt = (TextView) view.findViewById(R.id.list_item_fedback_created_at);
            like = (ImageView) view.findViewById(R.id.list_item_fedback_like);
            feedbackText = (TextView) view.findViewById(R.id.list_item_fedback_feedback_text);
        }

        public void setUpLikeState() {
            like.setVisibility(View.VISIBLE);
            feedbackText.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }

        public void setUpFeedbackState(boolean isCurrentUser) {
            like.setVisibility(View.GONE);
            feedbackText.setVisibility(View.VISIBLE);
            edit.setVisibility(isCurrentUser ? View.VISIBLE : View.GONE);
        }
        
        public void setProgressState() {
            edit.setEnabled(false);
        }

        public void setNormalState() {
            edit.setEnabled(true);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; bindView depends on the holder tag set in
        // newView.
        if (convertView == null) {
            convertView = newView(parent.getContext());
        }
        bindView(position, convertView);
        return convertView;
    }

    protected View newView(Context context) {
        View view = View.inflate(context, R.layout.list_item_feedback, null);
        view.setTag(new FeedbackViewHolder(view));
        return view;
    }

    protected void bindView(int position, View convertView) {
        final FeedbackViewHolder holder = (FeedbackViewHolder) convertView.getTag();

        FeedbackWithStatus item = mItems.get(position);
        IFeedback iFeedback = item.iFeedback;
        final User_16 author = iFeedback.getAuthor();
        holder.avatar.loadAvatarImageForUser(author);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.onAvatarClick(author);
            }
        });
        holder.name.setText(author.getName());
        // A new SimpleDateFormat is built on every bind, and the month name follows the device's
        // default locale.
        String dateString = new SimpleDateFormat("dd MMMM, в HH:mm").format(iFeedback.getCreatedAt());
        holder.createdAt.setText(dateString);
        //only for feedbacks
        if (iFeedback instanceof Feedback_16) {
            final Feedback_16 feedback = (Feedback_16) iFeedback;
            holder.setUpFeedbackState(author.getId() == mCurrentUserId);
            holder.feedbackText.setText(feedback.getText());
            // The edit listener is replaced on each feedback bind; like rows keep an old listener,
            // but their edit button is hidden.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.onEditFeedbackButtonClick(feedback);
                }
            });
        } else {
            holder.setUpLikeState();
        }
        // The status affects only whether the edit button is enabled.
        if (item.status == Status.IN_PROGRESS) {
            holder.setProgressState();
        } else {
            holder.setNormalState();
        }
    }

    public void clear() {
        // No notification is sent here, so the caller must call notifyDataSetChanged itself.
        mItems.clear();
    }

    @Override
    public FeedbackWithStatus getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change whenever sorting or removal moves items.
        return i;
    }

    /**
     * Every single add re-sorts the whole list, so the new item lands at its timestamp position
     * rather than at the end.
     */
    public void add(IFeedback feedback, Status status) {
        mItems.add(new FeedbackWithStatus(feedback, status));
        Collections.sort(mItems, FeedbackWithStatus.COMPARATOR);
    }

    public void add(List<? extends IFeedback> likes) {
        for (IFeedback feedback : likes) {
            mItems.add(new FeedbackWithStatus(feedback, Status.NORMAL));
        }
        Collections.sort(mItems, FeedbackWithStatus.COMPARATOR);
    }

    public void removeById(final int feedbackId) {
        // Matches by id alone, without checking whether an item is a feedback or a like; no
        // notification is sent.
        mItems = mItems.remove(new Func1<FeedbackWithStatus, Boolean>() {
            @Override
            public Boolean call(FeedbackWithStatus feedbackWithStatus) {
                return feedbackWithStatus.iFeedback.getId() == feedbackId;
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Called without a null check, so a listener must have been passed to the constructor; it
        // receives the items stripped of status, in sorted order.
        mOnNotifyDataSetChangeListener.onNotifyDataSetChanged(mItems.map(new Func1<FeedbackWithStatus, IFeedback>() {
            @Override
            public IFeedback call(FeedbackWithStatus feedbackWithStatus) {
                return feedbackWithStatus.iFeedback;
            }
        }));
    }

    private static class FeedbackWithStatus {
        /**
         * Applies the Like_16 timestamp comparator to every IFeedback, so feedbacks and likes
         * interleave by time.
         */
        public static Comparator<FeedbackWithStatus> COMPARATOR = new Comparator<FeedbackWithStatus>() {
            @Override
            public int compare(FeedbackWithStatus lhs, FeedbackWithStatus rhs) {
                return Like_16.getTimestampComparator().compare(lhs.iFeedback, rhs.iFeedback);
            }
        };
        public final IFeedback iFeedback;
        public final Status status;

        public FeedbackWithStatus(IFeedback like, Status status) {
            iFeedback = like;
            this.status = status;
        }
    }

    public static enum Status {
        NORMAL, IN_PROGRESS;
    }

}
