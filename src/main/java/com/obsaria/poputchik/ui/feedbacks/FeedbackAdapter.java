/*
 * Binds each FeedbackWithStatus to a row inflated from list_item_feedback, caching its child views
 * in a FeedbackViewHolder stored as the row's tag. bindView relies on that tag, so rows must come
 * from newView. It first picks the text-feedback or like layout, depending on whether the item is
 * a Feedback, and then overlays the progress layout for IN_PROGRESS items. Row and edit-button
 * clicks go to the OnFeedbackClickListener given to the constructor.
 */
package com.obsaria.poputchik.ui.feedbacks;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Feedback;
import com.obsaria.poputchik.model.IFeedback;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;

import java.text.SimpleDateFormat;

public class FeedbackAdapter extends ZebraAdapter<FeedbackWithStatus> {
    /**
     * Receives the row and edit clicks; set once in the constructor and used by every bound row.
     */
    IFeedback.OnFeedbackClickListener mController;

    public FeedbackAdapter(Context ctx, IFeedback.OnFeedbackClickListener controller) {
        super(ctx);
        mController = controller;
    }

    @Override
    protected View newView(int position) {
        View view = View.inflate(getContext(), R.layout.list_item_feedback, null);
        view.setTag(new FeedbackViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(int position, View convertView) {
        // The base bind runs first, so the row's background from getBackgroundResource is set
        // before the content.
        super.bindView(position, convertView);
        FeedbackViewHolder holder = (FeedbackViewHolder) convertView.getTag();

        final FeedbackWithStatus item = getItem(position);
        final IFeedback iFeedback = item.iFeedback;
        final User author = iFeedback.getAuthor();
        holder.avatar.loadInternalUserAvatar(author);
        // The listener is set again on every bind, so a reused view reports the author of the item
        // it currently shows.
        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onFeedbackClick(author);
            }
        });

        holder.name.setText(User.wrapEmptyName(convertView.getContext(), author.getName()));

        // The Cyrillic letter lies outside SimpleDateFormat's reserved A–Z/a–z pattern letters, so
        // it is copied literally between the day-month part and the time. The month name follows
        // the default locale.
        String dateString = new SimpleDateFormat("dd MMMM, в HH:mm")
                .format(iFeedback.getCreatedAt());
        holder.createdAt.setText(dateString);

        if (iFeedback instanceof Feedback) {
            Feedback feedback = (Feedback)iFeedback;
            // The edit button is shown only when the author's id equals the signed-in user's id,
            // so only one's own text feedback can be edited.
            holder.setUpFeedbackState(author.getId() == PSessionInfo.getInstance().getCurrentUserId());
            holder.feedbackText.setText(feedback.getText());
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole item is passed, not just the IFeedback, so the controller can
                    // remove and re-add this exact entry.
                    mController.onEditFeedbackButtonClick(item);
                }
            });
        } else {
            holder.setUpLikeState();
        }

        // This runs after the content state so that its visibilities win: a pending row always
        // shows text plus spinner, with no edit button or like icon.
        if (item.status == FeedbackStatus.IN_PROGRESS) {
            holder.setProgressState();
        } else {
            holder.setNormalState();
        }
    }

    @Override
    protected int getBackgroundResource(int pos) {
        // Background choice depends only on position, through ZebraAdapter's blue-corner helper.
        return getBlueCornerBackgroundResource(pos);
    }

    /**
     * Holds the row's child views, looked up once per inflated row, plus the row itself, which
     * receives the profile click.
     */
    private static class FeedbackViewHolder {
        public final View holder;
        public final AvatarView avatar;
        public final TextView name;
        public final ImageButton edit;
        public final TextView createdAt;
        public final ImageView like;

        public final TextView feedbackText;
        public final ProgressBar progress;

        public FeedbackViewHolder(View view) {
            holder = view;
            avatar = (AvatarView )view.findViewById(R.id.list_item_feedback_avatar);
            name = (TextView) view.findViewById(R.id.list_item_feedback_name);
            edit = (ImageButton) view.findViewById(R.id.list_item_feedback_edit);
            createdAt = (TextView) view.findViewById(R.id.list_item_feedback_created_at);
            like = (ImageView)view.findViewById(R.id.list_item_feedback_like);
            feedbackText = (TextView) view.findViewById(R.id.list_item_feedback_feedback_text);
            progress = (ProgressBar)view.findViewById(R.id.list_item_feedback_progress);
        }

        /**
         * Like rows show only the like icon, with no text, edit button or spinner.
         */
        public void setUpLikeState() {
            like.setVisibility(View.VISIBLE);
            feedbackText.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }

        /**
         * Text rows hide the like icon and spinner, and show the edit button only for the current
         * user's own entry.
         */
        public void setUpFeedbackState(boolean isCurrentUser) {
            like.setVisibility(View.GONE);
            feedbackText.setVisibility(View.VISIBLE);
            edit.setVisibility(!isCurrentUser ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        public void setProgressState() {
            like.setVisibility(View.GONE);
            feedbackText.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        /**
         * Leaves all visibilities from the content state untouched and only makes sure the edit
         * button is clickable.
         */
        public void setNormalState() {
            edit.setEnabled(true);
        }
    }
}
