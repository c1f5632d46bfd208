/*
 * Binds one row of the conversation list from a Chat: the companion's avatar and name, the last
 * message's text and time, and a read mark for the user's own messages. Views are looked up once
 * into a ChatViewHolder stored as the row's tag, and each row's tap is passed to the
 * OnChatClickListener given to the constructor.
 */
package com.obsaria.poputchik.ui.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Chat;
import com.obsaria.poputchik.model.Message;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.ZebraAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.utils.Utils;

public class ChatsAdapter extends ZebraAdapter<Chat> {

    private Chat.OnChatClickListener mController;

    public ChatsAdapter(Context context, Chat.OnChatClickListener controller) {
        super(context);
        mController = controller;
    }

    @Override
    protected View newView(int position) {
        View view = View.inflate(getContext(), R.layout.chat_list_item, null);
        // The holder stored here is read back in bindView, so each row's child views are looked up
        // only once.
        view.setTag(new ChatViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        // A color resource id, passed to setBackgroundResource to highlight an undelivered last
        // message.
        int unreadColor = R.color.unread_message;
        super.bindView(position, view);
        final Chat chat = getItem(position);
        final User companion = chat.getCompanion();
        User lstMsgSender = chat.getLastMsgSender();
        Message lstMsg = chat.getLastMessage();
        ChatViewHolder holder = (ChatViewHolder) view.getTag();
        holder.mCompanionAvatar.loadInternalUserAvatar(companion);
        holder.mCompanionName.setText(companion.getName());
        // The sender avatar appears only when the last message was not written by the companion;
        // in both branches an undelivered message gets the highlight background.
        if (companion.getId() != lstMsg.getAuthorId()) {
            holder.mLastMsgSenderAvatar.loadInternalUserAvatar(lstMsgSender);
            holder.mLastMsgSenderAvatar.setVisibility(View.VISIBLE);
            holder.mLastMsgText.setBackgroundResource(lstMsg.isDelivered() ? android.R.color.transparent : unreadColor);
        } else {
            holder.mLastMsgSenderAvatar.setVisibility(View.GONE);
            holder.mLastMsgText.setBackgroundResource(lstMsg.isDelivered() ? android.R.color.transparent : unreadColor);
        }


        switch (lstMsg.getType()) {
            case text:
                holder.mLastMsgText.setText(lstMsg.getData());
                break;
            default:
                holder.mLastMsgText.setText("");
        }
        // Non-text messages show an empty preview, so rows with attachments or other types have no
        // text.
        holder.mLastMsgText.setText(lstMsg.getType() == Message.MessageType.text ? lstMsg.getData() : "");
        holder.mLastMsgTime.setText(String.valueOf(Utils.getNiceDateText(getContext(), lstMsg.getCreatedAt())));
        holder.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.onChatClick(chat);
            }
        });
        // The read mark is 0 when the last message came from someone other than the current user;
        // for the user's own message it is 2 when delivered, 1 when sent but not delivered, and 0
        // when not yet sent.
        holder.showReadMark(
                lstMsg.getAuthorId() != PSessionInfo.getInstance().getCurrentUserId() ?
                0 :
                lstMsg.isDelivered() ?
                    2 :
                    lstMsg.isSent() ?
                        1 :
                        0);
    }

    @Override
    protected int getBackgroundResource(int pos) {
        return getBlueCornerBackgroundResource(pos);
    }

    private static class ChatViewHolder {
        public final View mRoot;
        public final AvatarView mCompanionAvatar;
        public final TextView mCompanionName;
        public final AvatarView mLastMsgSenderAvatar;
        public final TextView mLastMsgTime;
        public final TextView mLastMsgText;
        public final ImageView mReadMark;

        public ChatViewHolder(View view) {
            mRoot = view.findViewById(R.id.root);
            mCompanionAvatar = (AvatarView) view.findViewById(R.id.vCompanionAvatar);
            mCompanionName = (TextView) view.findViewById(R.id.vCompanionName);
            mLastMsgSenderAvatar = (AvatarView) view.findViewById(R.id.vLastMsgSenderAvatar);
            mLastMsgTime = (TextView) view.findViewById(R.id.vLastMsgTime);
            mLastMsgText = (TextView) view.findViewById(R.id.vLastMsgText);
            mReadMark = (ImageView) view.findViewById(R.id.ivLastMsgReadMark);
        }

        /**
         *
         * @param readStatus 0 - invisible, 1 - one check, 2 - two checks
         */
        public void showReadMark(int readStatus) {
            // The null check lets this work with a row layout that has no read-mark view;
            // findViewById returns null when the id is missing.
            if (mReadMark != null) {
                if (readStatus != 0) {
                    // Status 1 shows the single-check drawable and 2 the double-check drawable;
                    // any other non-zero value also shows the double check.
                    mReadMark.setImageResource(readStatus == 1 ? R.drawable.v_blue : R.drawable.vv_blue);
                    mReadMark.setVisibility(View.VISIBLE);
                } else {
                    mReadMark.setVisibility(View.GONE);
                }
            }
        }
    }
}
