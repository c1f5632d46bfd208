/*
 * Backs an expandable list of chat messages grouped by day. Each group is a MessagesGroup, a
 * FunList of messages that share one day string, and mGroups keeps the groups ordered by the id of
 * each group's first message. add and remove find a group by comparing its day string with the
 * message's, then create or drop groups and re-sort. They do not notify the list themselves, but
 * the delete menu item does. getChildView picks the own or companion layout through getChildType,
 * and a MessageViewHolder switches between the time, progress and error views to show the send
 * state. Resends go to the SendController, and deletions and new groups are reported to the
 * optional MessagesInteractionListener.
 */
package com.obsaria.poputchik.ui.messages;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.Message;
import com.obsaria.poputchik.ui.views.font.TextViewCustomFont;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;

import java.util.Collections;
import java.util.List;

public class MessagesAdapter extends BaseExpandableListAdapter {
    /**
     * Child view types returned by getChildType. The list requires them to lie in 0 to
     * getChildTypeCount()-1, so with a count of 2 only 0 and 1 are valid.
     */
    private static final int COMPANION_MESSAGE_VIEW_TYPE = 0;
    private static final int MY_MESSAGE_VIEW_TYPE = 1;

    /**
     * Group position in the list is the index here. An empty group is never kept, because remove
     * drops a group once its last message goes and add always creates a group with one message.
     */
    private FunList<MessagesGroup> mGroups = new FunList<>();
    private final Context mContext;
    /**
     * Compared with each message's author id to choose the own or companion layout, and to show
     * send progress or errors only on own messages.
     */
    private final int mCurUserId;
    private ChatFragment.SendController mController;
    private MessagesInteractionListener mListener;

    public MessagesAdapter(Context context, int curUserId, ChatFragment.SendController controller) {
        mContext = context;
        mCurUserId = curUserId;
        mController = controller;
    }

    /**
     * Scans every group and message in order and returns the first message with the given id, or
     * null when none matches.
     */
    private Message getMsgById(int id) {
        for (MessagesGroup group : mGroups) {
            for (Message message : group) {
                if (message.getId() == id)
                    return message;
            }
        }
        return null;
    }

    public void setListener(MessagesInteractionListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).size();
    }

    @Override
    public MessagesGroup getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Message getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs the group position into the high 32 bits and the child position into the low 32
        // bits. For example, group 1 child 3 gives 4294967296 + 3 = 4294967299, so children of
        // different groups never share an id.
        return ((long) groupPosition << 32) + childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Message msg = mGroups.get(groupPosition).get(childPosition);
        // A message counts as own only when its author id equals mCurUserId. Every other message
        // uses the companion layout.
        return msg.getAuthorId() == mCurUserId ? MY_MESSAGE_VIEW_TYPE : COMPANION_MESSAGE_VIEW_TYPE;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        // A recycled header already has its padding, disabled state and gray color, so only the
        // day text and background are set on each call.
        if (convertView == null) {
            // The layout root must be a TextViewCustomFont, otherwise this cast throws.
            tv = (TextViewCustomFont) LayoutInflater.from(mContext)
                    .inflate(R.layout.messages_group_list_item, parent, false);
            Resources rs = mContext.getResources();
            tv.setPadding(0, rs.getDimensionPixelSize(R.dimen.common_divider_size), 0,
                    rs.getDimensionPixelSize(R.dimen.common_divider_size));
            tv.setEnabled(false);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        } else
            tv = (TextView) convertView;
        MessagesGroup group = getGroup(groupPosition);
        tv.setText(group.getGroupDayString());
        tv.setBackgroundResource(R.color.white);
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Message msg = mGroups.get(groupPosition).get(childPosition);
        View view;
        // Only text messages get a real row. Any other type is drawn as a fresh empty View and
        // ignores convertView.
        switch (msg.getType()) {
            case text:
                // The list only passes in a convertView of the same child type, so a non-null one
                // already has the right layout and a MessageViewHolder tag.
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    switch (getChildType(groupPosition, childPosition)) {
                        case COMPANION_MESSAGE_VIEW_TYPE:
                            convertView = inflater.inflate(R.layout.message_companion_list_item, parent, false);
                            break;
                        case MY_MESSAGE_VIEW_TYPE:
                            convertView = inflater.inflate(R.layout.message_my_list_item, parent, false);
                            break;
                        default:
                            throw new RuntimeException("такие вьюшки не предусмотрены");
                    }
                    convertView.setTag(new MessageViewHolder(convertView));
                }
                MessageViewHolder holder = (MessageViewHolder) convertView.getTag();
                // Send state matters only for own messages. The unsent check comes first, so a
                // message that is both unsent and marked as a send error shows the spinner. Every
                // companion message shows its time.
                if (!msg.isSent() && msg.getAuthorId() == mCurUserId) {
                    holder.showProgress();
                } else if (msg.isSentError() && msg.getAuthorId() == mCurUserId) {
                    holder.showError();
                    // The listener is set again on every bind, so a recycled button resends the
                    // message currently bound rather than the one the row first showed.
                    holder.mErrorBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mController.resentMsg(msg);
                        }
                    });
                } else {
                    holder.showTime();
                    holder.mTime.setText(msg.getTimeString());
                }
                holder.mMessage.setText(msg.getData());
                // Maps the state to showReadMark's code. Delivered gives 2 even when isSent is
                // false, sent but not delivered gives 1, and neither gives 0.
                holder.showReadMark(msg.isDelivered() ? 2 : msg.isSent() ? 1 : 0);
                holder.mMessage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu menu = new PopupMenu(v.getContext(), v);
                        menu.inflate(R.menu.message_menu);
                        menu.show();
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == R.id.ab_delete) {
                                    // Deleting removes the message from its day group, refreshes
                                    // the list and only then tells the listener, so the listener
                                    // sees the updated adapter.
                                    remove(msg);
                                    notifyDataSetChanged();
                                    if (mListener != null)
                                        mListener.onRemoveMessage(msg);
                                    return true;
                                }
                                return false;
                            }
                        });
                        return true;
                    }
                });
                view = convertView;
                break;
            default:
                view = new View(mContext);
        }
        return view;
    }

    /**
     * Finds the group by day string, so a message whose day matches no group is ignored. A group
     * left empty is dropped, because getGroupDayString and the sort key both read element 0.
     */
    public void remove(final Message msg) {
        MessagesGroup grp = mGroups.first(new Func1<MessagesGroup, Boolean>() {
            @Override
            public Boolean call(MessagesGroup msgGroup) {
                return msgGroup.getGroupDayString().equals(msg.getDayString());
            }
        });
        if (grp != null) {
            grp.remove(msg);
            if (grp.size() == 0) {
                mGroups.remove(grp);
            }
        }
    }

    /**
     * A message from a new day gets its own group. The whole group list is then re-sorted, and the
     * listener receives the new group count, so with 2 groups present it reports 3. A message
     * whose id is already in its day group is skipped.
     */
    public void add(final Message msg) {
        Log.w("Message_Test", String.format("Text: %s, Time: %d", msg.getData(), msg.getCreatedAt()));
        MessagesGroup grp = mGroups.first(new Func1<MessagesGroup, Boolean>() {
            @Override
            public Boolean call(MessagesGroup msgGroup) {
                return msgGroup.getGroupDayString().equals(msg.getDayString());
            }
        });
        if (grp == null) {
            grp = new MessagesGroup(new FunList<>(new Message[]{msg}));
            mGroups.add(grp);
            Collections.sort(mGroups);
            if (mListener != null)
                mListener.onAddNewGroup(mGroups.size());
        } else {
            if (!grp.containsMsg(msg))
                grp.add(msg);
        }
        // The target group is re-sorted in Message's natural order on every call. This can change
        // its first element and so its sort key, while mGroups is re-sorted only when a group is
        // added.
        Collections.sort(grp);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable. Interaction goes through the long-press menu and the error
        // button wired in getChildView.
        return false;
    }

    /**
     * One day's messages. Every accessor reads element 0, so an instance must never be empty, and
     * add and remove maintain that.
     */
    private static class MessagesGroup extends FunList<Message> implements Comparable<MessagesGroup> {
        public MessagesGroup(FunList<Message> messages) {
            super(messages);
        }

        public String getGroupDayString() {
            return get(0).getDayString();
        }

        /**
         * The first message's id, widened to long, is the key compareTo uses to order groups.
         */
        private long getCompareProp() {
            // todo сортировать по времени создания?
            return get(0).getId();
        }

        @Override
        public int compareTo(MessagesGroup another) {
            return Long.valueOf(getCompareProp()).compareTo(another.getCompareProp());
        }

        /**
         * Matches by id rather than object identity, so a different Message instance with an id
         * already listed counts as present.
         */
        public boolean containsMsg(Message srcMsg) {
            for (Message msg : this) {
                if (msg.getId() == srcMsg.getId())
                    return true;
            }
            return false;
        }
    }

    /**
     * onAddNewGroup receives the group count after the insert. onRemoveMessage is called after the
     * message is removed and the list is notified.
     */
    public static interface MessagesInteractionListener {
        void onAddNewGroup(int i);

        void onRemoveMessage(Message msg);
    }

    /**
     * showReadMark checks mReadMark for null, so a layout without ivReadMark still binds. The
     * other four views are used without a check.
     */
    private static class MessageViewHolder {
        public final TextView mMessage;
        public final TextView mTime;
        public final ProgressBar mProgress;
        public final ImageButton mErrorBtn;
        public final ImageView mReadMark;

        public MessageViewHolder(View view) {
            mMessage = (TextView) view.findViewById(R.id.tvMsgText);
            mTime = (TextView) view.findViewById(R.id.tvMsgTime);
            mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
            mErrorBtn = (ImageButton) view.findViewById(R.id.error_button);
            mReadMark = (ImageView) view.findViewById(R.id.ivReadMark);
        }

        /**
         * After any of these three calls, exactly one of the time, progress and error views is
         * visible.
         */
        public void showProgress() {
            visibleView(mProgress, new FunList<>(new View[]{mTime, mProgress, mErrorBtn}));
        }

        public void showError() {
            visibleView(mErrorBtn, new FunList<>(new View[]{mTime, mProgress, mErrorBtn}));
        }

        public void showTime() {
            visibleView(mTime, new FunList<>(new View[]{mTime, mProgress, mErrorBtn}));
        }

        /**
         * @param readStatus 0 - not sent, 1 - sent, 2 - delivered
         */
        public void showReadMark(int readStatus) {
            if (mReadMark != null) {
                if (readStatus != 0) {
                    mReadMark.setImageResource(readStatus == 1 ? R.drawable.v : R.drawable.vv);
                    mReadMark.setVisibility(View.VISIBLE);
                } else
                    mReadMark.setVisibility(View.GONE);
            }
        }

        /**
         * Uses reference equality, so passing a view that is not in the group hides all of them.
         */
        private void visibleView(View view, List<View> group) {
            for (View v : group)
                v.setVisibility(v == view ? View.VISIBLE : View.GONE);
        }
    }
}
