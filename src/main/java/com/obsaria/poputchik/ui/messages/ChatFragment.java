/*
 * Shows a one-to-one conversation with another user: it loads the first history page, polls for
 * new messages while the connection is up, pages in older messages as the list is scrolled toward
 * the top, and sends typed messages by showing them at once and then swapping in the server's
 * copy. The companion comes from the arguments, either as a full User or as an id; with only an
 * id, the profile is fetched in onStart to fill the title and the avatar menu item. History,
 * polling, paging and sending all add into the one MessagesAdapter. The areMessagesUpdated flag
 * gates polling, so a new poll starts only after the previous response has arrived. The
 * ConnectionChecker receiver, registered from onStart to onStop, starts and stops polling and
 * paging through onStateChanged.
 */
package com.obsaria.poputchik.ui.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.obsaria.poputchik.PSessionInfo;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PObjectResponse;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.messages.DeleteChatRequest;
import com.obsaria.poputchik.api.messages.DeleteMessageRequest;
import com.obsaria.poputchik.api.messages.GetMessagesHistoryRequest;
import com.obsaria.poputchik.api.messages.GetNewMessagesRequest;
import com.obsaria.poputchik.api.messages.MessagesListResponse;
import com.obsaria.poputchik.api.messages.SendMessageRequest;
import com.obsaria.poputchik.api.user.GetUserProfileRequest;
import com.obsaria.poputchik.model.Message;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.ProgressFragment;
import com.obsaria.poputchik.ui.dialogs.MessageDialog;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.ExpandableListView;
import com.obsaria.poputchik.ui.views.InputSendBTNTextBox;
import com.obsaria.poputchik.ui.views.validatedTextViews.NotEmptyEditText;
import com.obsaria.poputchik.utils.ConnectionChecker;

import java.util.concurrent.atomic.AtomicInteger;

public class ChatFragment extends ProgressFragment implements ConnectionChecker.OnStateChangeListener {

    /**
     * Request cache keys passed to getOrCreateCacheKey; KEY_SEND_MESSAGE is also offset by a
     * message id, so each outgoing message gets its own key.
     */
    public static final int KEY_GET_USER = 10101;
    public static final int KEY_GET_NEW_MESSAGES = 10102;
    public static final int KEY_GET_HISTORY_MESSAGES = 10103;
    public static final int KEY_SEND_MESSAGE = 10104;
    /**
     * Delay in milliseconds between polls once a response has arrived; while waiting for a
     * response the loop rechecks every 300 ms instead.
     */
    private static final int UPDATE_PERIOD = 3000;
    /**
     * Messages per history page; it is also the row distance from the top at which
     * PaginationController asks for the next page.
     */
    private static final int PAGE_SIZE = 20;

    private ExpandableListView mList;
    private MessagesAdapter mAdapter;
    private InputSendBTNTextBox mInput;
    private EmptyView mEmptyView;
    private View mConnectionView;

    private Handler mUpdateHandler;

    private static final String TO_USER_MODEL_KEY = "TO_USER_MODEL_KEY";
    private static final String TO_USER_ID_KEY = "TO_USER_ID_KEY";
    private User mCompanion;
    private int mToUserId;
    /**
     * Source of ids for locally created messages: incrementAndGet gives 1073741824 for the first
     * message (Integer.MAX_VALUE / 2 is 1073741823), then 1073741825, and so on.
     */
    private AtomicInteger mIdGenerator = new AtomicInteger(Integer.MAX_VALUE / 2);
    private SendController mSendController = new SendController();
    private PaginationController mPaginationController;
    private ConnectionChecker mConnectionChecker;
    private ChatInteractionListener mListener;

    /**
     * True until the polling loop's first run, which loads history instead of polling; it is never
     * set back, so later restarts of the loop go straight to polling.
     */
    private boolean first = true;
    /**
     * Set by mNewMessagesClient on success and on failure; the polling loop clears it before each
     * request and waits for it to be set again.
     */
    private boolean areMessagesUpdated;

    private PToastedRequestListener<MessagesListResponse> mNewMessagesClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by the first history load and every poll: each response is appended to the
        // adapter, the progress view is hidden, the poll gate is reopened and the listener is told
        // the chat changed.
        mNewMessagesClient = new PToastedRequestListener<MessagesListResponse>(this) {

            @Override
            public void onSuccess(MessagesListResponse response) {
                for (Message msg :
                        response) {
                    mAdapter.add(msg);
                }
                mAdapter.notifyDataSetChanged();
                showProgressView(false);
                areMessagesUpdated = true;
                if (mListener != null) {
                    mListener.onChatUpdated(mToUserId);
                }
            }

            @Override
            public void onFailure(PResponse responseBase) {
                super.onFailure(responseBase);
                // Reopens the gate on failure too, so one failed poll does not stall the loop for
                // good.
                areMessagesUpdated = true;
            }
        };
        Bundle args = getArguments();
        // A full User model takes precedence over a bare id; with neither key the fragment cannot
        // tell whom it talks to and throws.
        if (args.containsKey(TO_USER_MODEL_KEY)) {
            mCompanion = getArg(TO_USER_MODEL_KEY, User.class);
            mToUserId = mCompanion.getId();
        } else if (args.containsKey(TO_USER_ID_KEY)) {
            mToUserId = getArg(TO_USER_ID_KEY, Integer.class, -1);
        } else {
            throw  new RuntimeException("null args");
        }
        mConnectionChecker = new ConnectionChecker(this);
    }

    @Override
    public String getFragmentTag() {
        // One tag per companion, so the chat with another user is not taken for the open one.
        return super.getFragmentTag() + (hasArg(TO_USER_ID_KEY) ? getArg(TO_USER_ID_KEY, Integer.class, -1) : getArg(TO_USER_MODEL_KEY, User.class).getId());
    }

    public static ChatFragment newInstance(int toUserId) {
        ChatFragment fr = new ChatFragment();
        fr.putArg(TO_USER_ID_KEY, toUserId);
        return fr;
    }

    public static ChatFragment newInstance(User toUserModel) {
        ChatFragment fr = new ChatFragment();
        fr.putArg(TO_USER_MODEL_KEY, toUserModel);
        return fr;
    }

    @Override
    public void onStart() {
        // Registers this companion with the application before the fragment starts; onDestroy
        // resets it to -1.
        PoputchikApp.getPoputchikApp(getActivity()).setCurrentChatAuthorId(mToUserId);
        super.onStart();
        getActivity().registerReceiver(mConnectionChecker, mConnectionChecker.getFilter());
        if (mCompanion == null) {
            showProgressView(true);
            // Only runs when the fragment was built from an id; the loaded profile fills
            // mCompanion, which the title, the avatar menu item and the clear-chat dialog read.
            executeOrContinueRequest(new GetUserProfileRequest(mToUserId), getOrCreateCacheKey(KEY_GET_USER), new PToastedRequestListener<User>(this) {

                @Override
                public void onSuccess(User response) {
                    mCompanion = response;
                    // Rebuilds the options menu so onCreateOptionsMenu runs again, now with
                    // mCompanion set, and shows the avatar item.
                    getActivity().supportInvalidateOptionsMenu();
                    showProgressView(false);
                }

            });
        }
        // The adapter is built in getContentView, which runs before onStart, so it is never null
        // here.
        if (mAdapter.isEmpty()) {
            showProgressView(true);
        }
        showProgress(true);
        // A new controller on every start, so paging restarts from page 1 with loading enabled; it
        // is attached to the list here and re-attached or removed by onStateChanged.
        mPaginationController = new PaginationController(mList);
        mList.setOnScrollListener(mPaginationController);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops polling before the connection receiver is unregistered, so no further poll is
        // queued while the fragment is stopped.
        stopUpdates();
        getActivity().unregisterReceiver(mConnectionChecker);
    }

    @Override
    public void onDestroy() {
        PoputchikApp.getPoputchikApp(getActivity()).setCurrentChatAuthorId(-1);
        super.onDestroy();
    }

    @Override
    protected View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_screen, container, false);
        mConnectionView = view.findViewById(R.id.connection_lost_holder);
        mList = (ExpandableListView) view.findViewById(R.id.lMsgList);
        mAdapter = new MessagesAdapter(getActivity(), PSessionInfo.getInstance().getCurrentUserId(), mSendController);
        mAdapter.setListener(new MessagesAdapter.MessagesInteractionListener() {
            @Override
            public void onAddNewGroup(int groupCount) {
                // Expands every group from 0 to groupCount - 1 each time groups are added, so new
                // groups never show up collapsed.
                for (int k = 0; k < groupCount; k++) {
                    mList.expandGroup(k);
                }
            }

            @Override
            public void onRemoveMessage(Message message) {
                removeMessage(message);
                // Polls at once after a deletion request, so the list refreshes without waiting
                // for the next timed poll.
                updateMessageList();
            }
        });
        mEmptyView = (EmptyView) view.findViewById(R.id.evMsgList);
        mList.setAdapter(mAdapter);
        mList.setEmptyView(mEmptyView);
        mList.setStackFromBottom(true);
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);


        mInput = (InputSendBTNTextBox) view.findViewById(R.id.input);
        // A guest user gets a disabled input box and cannot send.
        if (User.isCurrentUserGuest()) {
            mInput.setEnabled(false);
        }
        mInput.setBtnEnabledChecker(new NotEmptyEditText.SimpleNotEmptyValidator());
        mInput.setOnSendBtnClickListener(new InputSendBTNTextBox.OnSendBtnClickListener() {
            @Override
            public void onClick(CharSequence text) {
                // The message is built locally with a generated id and the current time, addressed
                // to the companion, and shown before the server confirms it.
                Message clientMsg = new Message(
                        mIdGenerator.incrementAndGet(),
                        mToUserId,
                        PSessionInfo.getInstance().getCurrentUserId(),
                        text.toString(),
                        Message.MessageType.text,
                        false,
                        false,
                        false,
                        System.currentTimeMillis()
                );
                mSendController.sendMsg(clientMsg);
                mInput.setText("");
            }
        });
        return view;
    }

    /**
     * Deletes the message on the server; the request shares cache key 0 with the clear-chat
     * request.
     */
    private void removeMessage(Message message) {
        executeOrContinueRequestNoCache(new DeleteMessageRequest(message.getId()), getOrCreateCacheKey(0),
                new PToastedRequestListener<PObjectResponse>(this) {
                    @Override
                    public void onSuccess(PObjectResponse response) {
                        Toast.makeText(getActivity(), R.string.message_deleted, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Until the companion is known the avatar item stays hidden; tapping the avatar opens the
        // companion's profile.
        if (mCompanion != null) {
            MenuItem avatar = menu.findItem(R.id.ab_avatar);
            avatar.setVisible(true);
            AvatarView avatarView = (AvatarView) LayoutInflater.from(getActivity()).inflate(R.layout.chat_avatar, null, false);
            avatar.setActionView(avatarView);
            avatarView.loadInternalUserAvatar(mCompanion);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushFragment(ProfileFragment.newInstance(mCompanion));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.ab_clear) {
            clearChat();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void clearChat() {
        // The confirmation text names the companion, or uses an empty name while the profile is
        // still loading.
        MessageDialog.newInstance(getString(R.string.warning), getString(R.string.messages_clear_confirmation, mCompanion == null ? "" : mCompanion.getName())).setButtons(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 3 is the "yes" button of MessageDialog
                        if (which == 3) {
                            executeOrContinueRequestNoCache(new DeleteChatRequest(mToUserId), getOrCreateCacheKey(0), new PToastedRequestListener<PObjectResponse>(ChatFragment.this) {
                                @Override
                                public void onSuccess(PObjectResponse response) {
                                    Toast.makeText(getActivity(), R.string.chat_cleared, Toast.LENGTH_LONG).show();
                                    updateMessageList();
                                    // After a successful clear it polls once and then leaves the
                                    // chat screen.
                                    popFragment();
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                }, MessageDialog.getYesBtn(getActivity()), MessageDialog.getNoBtn(getActivity())).show(getChildFragmentManager());
    }

    /**
     * Clears any earlier loop first, so two runnables never poll side by side. The first run loads
     * history and waits 3000 ms. Later runs poll only when the previous response has set
     * areMessagesUpdated; otherwise they check again after 300 ms.
     */
    private void startUpdates() {
        stopUpdates();
        mUpdateHandler = new Handler();
        mUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (first) {
                    first = false;
                    areMessagesUpdated = false;
                    loadMessages();
                    mUpdateHandler.postDelayed(this, UPDATE_PERIOD);
                } else if (areMessagesUpdated) {
                    areMessagesUpdated = false;
                    updateMessageList();
                    mUpdateHandler.postDelayed(this, UPDATE_PERIOD);
                } else {
                    mUpdateHandler.postDelayed(this, 300);
                }
            }
        });
    }

    private void stopUpdates() {
        if (mUpdateHandler != null) {
            // Removes every pending callback of this handler, including the self-reposting
            // runnable, which ends the loop.
            mUpdateHandler.removeCallbacksAndMessages(null);
        }
        mUpdateHandler = null;
    }

    private void updateMessageList() {
        // Skips the poll once the fragment is no longer attached, for example when the clear-chat
        // callback runs after the fragment was popped.
        if (isAdded()) {
            executeOrContinueRequestNoCache(new GetNewMessagesRequest(mToUserId), getOrCreateCacheKey(KEY_GET_NEW_MESSAGES), mNewMessagesClient);
        }
    }

    private void loadMessages() {
        // Loads page 1 of history through the same listener as polling, so its result also reopens
        // the poll gate.
        executeOrContinueRequest(new GetMessagesHistoryRequest(mToUserId, PAGE_SIZE, 1), getOrCreateCacheKey(KEY_GET_HISTORY_MESSAGES), mNewMessagesClient);
    }

    @Override
    public String getTitle(Context ctx) {
        return mCompanion==null ? "" : User.wrapEmptyName(ctx, mCompanion.getName());
    }

    @Override
    public void onStateChanged(boolean isConnected) {
        if (!isConnected) {
            mConnectionView.setVisibility(View.VISIBLE);
            stopUpdates();
            mList.setOnScrollListener(null);
        } else {
            mConnectionView.setVisibility(View.GONE);
            startUpdates();
            mList.setOnScrollListener(mPaginationController);
        }
    }

    /**
     * Empty body, so calls such as the one in onStart have no effect; loading is shown through
     * showProgressView instead.
     */
    @Override
    public void showProgress(boolean showProgress) {
        /* nop*/
    }

    public void setListener(ChatInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Loads older history pages as the list nears its top and switches auto-scrolling on only when
     * the user is at the bottom of the list.
     */
    private class PaginationController implements AbsListView.OnScrollListener {
        private ExpandableListView mList;
        private boolean mInProgress;
        private int mCurPage = 1;
        private boolean mEnableLoadPages = true;


        public PaginationController(ExpandableListView list) {
            mList = list;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the first visible row is within 20 rows of the top; mInProgress keeps
            // scroll events from sending more requests while one is in flight.
            if (firstVisibleItem <= PAGE_SIZE && !mInProgress && mEnableLoadPages) {
                mInProgress = true;
                executeOrContinueRequestNoCache(new GetMessagesHistoryRequest(mToUserId, PAGE_SIZE,
                                mCurPage),
                        getOrCreateCacheKey(KEY_GET_HISTORY_MESSAGES),
                        msgsClient);
            }
            View lastItem = view.getChildAt(view.getChildCount() - 1);

            // Auto-scroll stays on only when the last child's bottom is inside the list and the
            // last row is on screen; otherwise it is off, so new messages do not scroll a reader
            // away from older ones.
            if (lastItem != null && lastItem.getBottom() <= view.getHeight() && firstVisibleItem + visibleItemCount >= totalItemCount) {
                mList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            } else {
                mList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_DISABLED);
            }
        }

        /**
         * mCurPage is incremented before the posted runnable runs, so the runnable sees 2 right
         * after page 1 has loaded.
         */
        PToastedRequestListener<MessagesListResponse> msgsClient = new PToastedRequestListener<MessagesListResponse>(ChatFragment.this) {
            @Override
            public void onSuccess(final MessagesListResponse msgs) {
                mCurPage++;
                mList.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Message msg :
                                msgs) {
                            mAdapter.add(msg);
                        }
                        mAdapter.notifyDataSetChanged();
                        int fIndex = mList.getFirstVisiblePosition();
                        View fItem = mList.getChildAt(0);
                        // After page 1 the list jumps to the bottom. For later pages it keeps the
                        // row the user was looking at in place: if row 3 was first with top -10
                        // and 20 older messages arrive, selection moves to row 23 at top -10.
                        if (mCurPage == 2) {
                            mList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        } else {
                            mList.setSelectionFromTop(fIndex + msgs.size(), fItem != null ? fItem.getTop() : 0);
                        }
                    }
                });
                // A short page, for example 12 of 20, marks the end of history, and no more page
                // requests are sent.
                if (msgs.size() < PAGE_SIZE) {
                    mEnableLoadPages = false;
                }
                mInProgress = false;
                showProgressView(false);
            }

            @Override
            public void onFailure(PResponse responseBase) {
                super.onFailure(responseBase);
                mInProgress = false;
                showProgressView(false);
            }
        };

    }



    /**
     * Handles outgoing messages: each is shown locally first and then replaced by the server's
     * copy on success. The same controller is handed to MessagesAdapter when it is built.
     */
    public class SendController {
        public void sendMsg(Message msg) {
            mList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mAdapter.add(msg);
            mAdapter.notifyDataSetChanged();
            msg.setIsSent(false, false);
            mAdapter.add(msg);
            mAdapter.notifyDataSetChanged();
            // The per-message cache key keeps several pending sends from sharing one request slot;
            // for example 10104 + 1073741824 gives 1073751928.
            executeOrContinueRequestNoCache(new SendMessageRequest(msg), getOrCreateCacheKey(KEY_SEND_MESSAGE + msg.getId()), new ResentClient(msg));
        }

        public void resentMsg(Message msg) {
            mList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mAdapter.notifyDataSetChanged();
            msg.setIsSent(false, false);
            mAdapter.add(msg);
            mAdapter.notifyDataSetChanged();
            executeOrContinueRequestNoCache(new SendMessageRequest(msg), getOrCreateCacheKey(KEY_SEND_MESSAGE + msg.getId()), new ResentClient(msg));
        }

        /**
         * Holds the local copy of one outgoing message, so the response can replace or flag
         * exactly that entry.
         */
        private class ResentClient extends PToastedRequestListener<Message> {

            private Message mMsg;

            public ResentClient(Message msg) {
                super(ChatFragment.this);
                mMsg = msg;
            }

            @Override
            public void onSuccess(Message serverMessage) {
                mAdapter.remove(mMsg);
                serverMessage.setIsSent(true, false);
                mAdapter.add(serverMessage);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(PResponse responseBase) {
                super.onFailure(responseBase);
                // On failure the local copy stays in the list with both sent flags set to true,
                // and the list is redrawn to show that state.
                mMsg.setIsSent(true, true);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called after each successful history load or poll, with the companion's id.
     */
    public interface ChatInteractionListener {
        void onChatUpdated(int userId);
    }
}
