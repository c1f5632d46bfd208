/*
 * Summarizes a conversation mapped from JSON: its participants, its last message and its unread
 * count. The two user lookups scan mUsers with a predicate, one matching the last message's author
 * id and one matching any user who is not the signed-in user. Both lookups therefore need mUsers
 * to be set.
 */
package com.obsaria.poputchik.model;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.ui.common.UniqueInterface;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Chat extends PObjectResponse implements UniqueInterface, Comparable<Chat> {

    @JsonProperty(USERS)
    private FunList<User> mUsers;

    @JsonProperty(LAST_MESSAGE)
    private Message mLastMessage;

    @JsonProperty(UNREADED_MESSAGES_COUNT)
    private int mUnreadedMsgCount;

    public int getUnreadedMsgCount() {
        return mUnreadedMsgCount;
    }

    public Message getLastMessage() {
        return mLastMessage;
    }

    public User getLastMsgSender() {
        // The predicate reads mLastMessage's author id, so this lookup only works on a chat that
        // has a last message.
        return mUsers.first(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User arg) {
                return arg.getId() == mLastMessage.getAuthorId();
            }
        });
    }

    public User getCompanion() {
        // Checks each id against the session's current user id. In a two-person chat that leaves
        // the other participant; with more users, mUsers.first decides which non-self user is
        // returned.
        return mUsers.first(new Func1<User, Boolean>() {
            @Override
            public Boolean call(User arg) {
                return arg.getId() != PSessionInfo.getInstance().getCurrentUserId();
            }
        });
    }

    @Override
    public int getId() {
        return 5005;
    }

    @Override
    public int compareTo(Chat another) {
        return 0;
    }

    public interface OnChatClickListener {
        public void onChatClick(Chat chat);
    }

    public static final String USERS = "users";
    public static final String LAST_MESSAGE = "last_message";
    public static final String UNREADED_MESSAGES_COUNT = "unreaded_messages_count";
}
