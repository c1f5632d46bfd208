/*
 * Lists the user's conversations page by page and opens a ChatFragment when one is tapped. Each
 * opened chat gets a listener that notes any update, and the next onResume refreshes the list once
 * in response.
 */
package com.obsaria.poputchik.ui.messages;

import android.content.Context;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.messages.ChatListResponse;
import com.obsaria.poputchik.api.messages.GetChatListRequest;
import com.obsaria.poputchik.model.Chat;
import com.obsaria.poputchik.ui.common.PaginationListFragment;
import com.obsaria.poputchik.ui.views.EmptyView;

public class ChatListFragment extends PaginationListFragment<Chat, ChatsAdapter, ChatListResponse, GetChatListRequest> implements Chat.OnChatClickListener {

    private boolean isChatUpdated;

    @Override
    public GetChatListRequest createPaginationCommand(int id, int offset, int limit, int direction) {
        // Turns the offset into a 1-based page number: offset 40 with limit 20 gives page 3.
        return new GetChatListRequest(offset / limit + 1, limit);
    }

    @Override
    public int getPaginationCommandKey(int id, int offset, int limit, int direction) {
        // The same key for every page request, whatever the arguments.
        return 20324;
    }

    @Override
    protected FragmentPaginationController createPaginationController() {
        return new FragmentPaginationController(15, 1, 0);
    }

    @Override
    protected ChatsAdapter createAdapter(Context ctx) {
        return new ChatsAdapter(getActivity(), this);
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.no_messages));
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.chat_list_title);
    }

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    @Override
    public void onChatClick(Chat chat) {
        ChatFragment chatFragment = ChatFragment.newInstance(chat.getCompanion());
        chatFragment.setListener(new ChatFragment.ChatInteractionListener() {
            @Override
            public void onChatUpdated(int userId) {
                // Only sets a flag; the refresh waits until this fragment resumes after the chat
                // is closed.
                isChatUpdated = true;
            }
        });
        pushFragment(chatFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isChatUpdated) {
            // Refreshes once per batch of updates and then clears the flag, so later resumes
            // without chat activity do not reload.
            onRefresh();
            isChatUpdated = false;
        }
    }
}
