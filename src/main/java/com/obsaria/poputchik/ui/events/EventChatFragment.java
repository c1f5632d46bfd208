/*
 * Chat screen for one event. It shows messages in a paged list, polls the server on a timer for
 * newer messages while started, and sends new messages from an input box at the bottom. A sent
 * message appears at once with a local id and IN_PROGRESS status. On success it is swapped for the
 * server's copy; on failure it is marked ERROR, and onResend can retry it. Tapping another
 * author's message turns the next send into one addressed to that user. When only an event id was
 * given, the title is fetched on demand.
 */
package com.obsaria.poputchik.ui.events;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.events.EventMessagesListResponse;
import com.obsaria.poputchik.api.events.GetEventCardRequest;
import com.obsaria.poputchik.api.events.GetEventMessagesRequest;
import com.obsaria.poputchik.api.events.SendEventMessageRequest;
import com.obsaria.poputchik.model.Event;
import com.obsaria.poputchik.model.EventMessage;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.PToastedRequestListener;
import com.obsaria.poputchik.ui.common.CycleRunnable;
import com.obsaria.poputchik.ui.common.PaginationController;
import com.obsaria.poputchik.ui.common.PaginationListFragment;
import com.obsaria.poputchik.ui.profile.ProfileFragment;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.ui.views.InputSendBTNTextBox;
import com.obsaria.poputchik.ui.views.PListView;
import com.obsaria.poputchik.ui.views.validatedTextViews.NotEmptyEditText;
import com.obsaria.poputchik.utils.fun.Func2;

import java.util.concurrent.atomic.AtomicInteger;

public class EventChatFragment extends PaginationListFragment<EventMessage, EventMessagesAdapter, EventMessagesListResponse, GetEventMessagesRequest>
        implements EventMessage.EventMessageController {
    private final static int KEY_REQUEST = 1234;
    /**
     * Loads of newer messages (direction 1) use a different cache key from history paging, so the
     * poll and scrolling back do not share one request slot.
     */
    private final static int KEY_REQUEST_NEW = 234567;
    private final static int KEY_SEND = 1235;
    private final static int KEY_GEN_EVENT = 202020;
    private final static String ARG_EVENT_ID = "event";
    private final static String ARG_EVENT_NAME = "name";
    private int mEventId;
    private InputSendBTNTextBox mInput;
    /**
     * incrementAndGet runs before each use, so the first local id is exactly 1 << 30. The counter
     * belongs to this fragment instance and restarts when the fragment is recreated.
     */
    private AtomicInteger idGenerator = new AtomicInteger((1 << 30) - 1);
    private CycleRunnable msgsUpdater = new CycleRunnable(5000, 500) { // 5 секунд
        @Override
        public boolean cycleTask() {
            if (isBusy()) {
                return false; // не стартует таймер
            }
            // Highest id among the messages from the server, or 0 when there are none. The poll
            // asks for messages newer than this id. Messages not (yet) sent keep their local ids
            // (from 1 << 30) and are skipped.
            Integer id = getAdapter().getItems().foldLeft(0, new Func2<Integer, EventMessage, Integer>() {
                @Override
                public Integer call(Integer integer, EventMessage eventMessage) {
                    return eventMessage.getStatus() == EventMessage.Status.OK ? Math.max(integer, eventMessage.getId()) : integer;
                }
            });
            // Direction 1 routes through createPaginationCommand with the newest id. For example,
            // if the newest delivered id is 42, it requests up to 15 messages relative to 42 with
            // direction flag 0, under KEY_REQUEST_NEW.
            controller.loadPage(id, 0, 15, 1);
            return true;
        }
    };

    public static EventChatFragment newInstance(Event event) {
        EventChatFragment fr = new EventChatFragment();
        fr.putArg(ARG_EVENT_ID, event.getId()).putArg(ARG_EVENT_NAME, event.getName());
        return fr;
    }

    public static EventChatFragment newInstance(int eventId) {
        EventChatFragment fr = new EventChatFragment();
        fr.putArg(ARG_EVENT_ID, eventId);
        return fr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // отключаем индикатор прогресса
        showProgress(false);
        // Polling runs only between onStart and onStop, so there are no server calls while the
        // chat is not visible.
        msgsUpdater.start();
        // Set on every start but cleared only in onDestroy, so the id stays recorded while the
        // fragment is stopped.
        PoputchikApp.getPoputchikApp(getActivity()).setCurrentChatEventId(mEventId);
    }

    @Override
    public void onStop() {
        super.onStop();
        msgsUpdater.stop();
    }

    @Override
    protected void onBusy(boolean isBusy) {
        // не показываем круг прогресса
        super.onBusy(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories store the event id, and everything later (requests, the app's current
        // chat id, the fragment tag) reads mEventId.
        mEventId = getArg(ARG_EVENT_ID, Integer.class);
    }

    @Override
    public void onDestroy() {
        PoputchikApp.getPoputchikApp(getActivity()).setCurrentChatEventId(-1);
        super.onDestroy();
    }

    /**
     * Assigned in createPaginationController; the poller calls loadPage on it, so it must exist
     * before the first cycle runs.
     */
    PaginationListFragment<EventMessage, EventMessagesAdapter, EventMessagesListResponse, GetEventMessagesRequest>.FragmentPaginationController controller;

    @Override
    public GetEventMessagesRequest createPaginationCommand(int id, int offset, int limit, int direction) {
        // Maps pagination direction to the request flag: 1 (newer) becomes 0, and any other
        // direction becomes 1.
        return new GetEventMessagesRequest(mEventId, id, offset, limit, direction == 1 ? 0 : 1);
    }

    @Override
    protected FragmentPaginationController createPaginationController() {
        return controller = new FragmentPaginationController(30, 2, 0);
    }

    @Override
    public int getPaginationCommandKey(int id, int offset, int limit, int direction) {
        return PaginationController.Direction.eq(1, direction) ?
                KEY_REQUEST_NEW : KEY_REQUEST;
    }

    @Override
    protected EventMessagesAdapter createAdapter(Context ctx) {
        EventMessagesAdapter adapter = new EventMessagesAdapter(getActivity(), this);
        return adapter;
    }

    @Override
    protected void prepareEmptyView(EmptyView emptyView) {
        emptyView.setText(getString(R.string.no_event_messages));
    }

    @Override
    protected void prepareListView(PListView listView) {
        listView.setDividerHeight(0);
        // In normal transcript mode the list scrolls to new items only when it is already showing
        // the bottom.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        super.prepareListView(listView);
    }

    @Override
    protected View getBottomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInput = new InputSendBTNTextBox(container.getContext());
        mInput.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInput.setHint(getString(R.string.write_the_message));
        // Starts with a sender that has no addressee; onMessageClick replaces it to address a
        // reply.
        mInput.setOnSendBtnClickListener(new Sender(null));
        mInput.setBtnEnabledChecker(new NotEmptyEditText.SimpleNotEmptyValidator() {
            @Override
            public boolean isValid(String value) {
                // Emptying the box drops any reply target, so clearing the text cancels the
                // addressed reply.
                if (TextUtils.isEmpty(value)) {
                    // сбрасываем в состояние обычной отправки
                    mInput.setOnSendBtnClickListener(new Sender(null));
                }
                return super.isValid(value);
            }
        });
        return mInput;
    }

    @Override
    public String getTitle(Context ctx) {
        // Fetches the name only when it is missing and the fragment is attached. On success it is
        // stored in the arguments, so later getTitle calls return it, and the options menu is
        // invalidated. Failures are ignored and the title stays empty.
        if (!hasArg(ARG_EVENT_NAME) && isAdded()) {
            executeOrContinueRequestNoCache(new GetEventCardRequest(getArg(ARG_EVENT_ID, Integer.class)),
                    getOrCreateCacheKey(KEY_GEN_EVENT), new PRequestListener<Event>(EventChatFragment.this) {
                        @Override
                        public void onSuccess(Event response) {
                            EventChatFragment.this.getArguments().putString(ARG_EVENT_NAME, response.getName());
                            EventChatFragment.this.getActivity().supportInvalidateOptionsMenu();
                        }
                        @Override
                        public void onFailure(PResponse error) {
                        }
                    });
        }
        return hasArg(ARG_EVENT_NAME) ? getArg(ARG_EVENT_NAME, String.class) : "";
    }

    @Override
    public void onMessageClick(EventMessagesAdapter adapter, EventMessage msg) {
        // в случае клика по сообщению мы пишем пользователю
        User author = msg.getAuthor();
        // Tapping your own message does nothing.
        if (!author.thisIsMe()) {
            // Prefills the box with "Name, " and points the send button at that author's id.
            mInput.setText(String.format("%s, ", author.getName()));
            mInput.setOnSendBtnClickListener(new Sender(author.getId()));
            mInput.requestFocusEditArea();
        }
    }

    /**
     * Отправка сообщения
     */
    @Override
    public void onSend(EventMessagesAdapter adapter, EventMessage msg) {
        // добавляем сообщение в список
        adapter.add(msg, EventMessage.COMPARATOR);
        adapter.notifyDataSetChanged();

        // The cache key includes the local message id, so several sends in flight do not collide.
        // A resend of the same message reuses this key.
        executeOrContinueRequestNoCache(new SendEventMessageRequest(msg), getOrCreateCacheKey(KEY_SEND + msg.getId()),
                new PToastedRequestListener<EventMessage>(this) {
                    @Override
                    public void onSuccess(EventMessage response) {
                        // The local copy, which has a local id, is replaced by the server's copy
                        // with its real id.
                        adapter.removeItem(msg);
                        adapter.add(response, EventMessage.COMPARATOR);
                    }



                    @Override
                    public void onFailure(PResponse responseBase) {
                        super.onFailure(responseBase);
                        // The message stays in the list marked ERROR, which is the state onResend
                        // starts from.
                        msg.setStatus(EventMessage.Status.ERROR);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Повторная отправка сообщения:
     * статус сообщения снова меняется на «отправляется»
     */
    @Override
    public void onResend(EventMessagesAdapter adapter, EventMessage msg) {
        // Resend keeps the same message object and local id, only setting its status back to
        // IN_PROGRESS before repeating the request.
        msg.setStatus(EventMessage.Status.IN_PROGRESS);
        adapter.notifyDataSetChanged();

        executeOrContinueRequestNoCache(new SendEventMessageRequest(msg), getOrCreateCacheKey(KEY_SEND + msg.getId()),
                new PToastedRequestListener<EventMessage>(this) {
                    @Override
                    public void onSuccess(EventMessage response) {
                        adapter.removeItem(msg);
                        adapter.add(response, EventMessage.COMPARATOR);
                    }

                    @Override
                    public void onFailure(PResponse responseBase) {
                        super.onFailure(responseBase);
                        msg.setStatus(EventMessage.Status.ERROR);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * По клику на аватарку переходим на форму просмотра данных пользователя
     */
    @Override
    public void onAvatarClick(EventMessagesAdapter adapter, EventMessage msg) {
        pushFragment(ProfileFragment.newInstance(msg.getAuthor()));
    }

    // у каждого чата свой тег
    @Override
    public String getFragmentTag() {
        // Appending the event id gives each event's chat its own tag, for example base tag plus 17
        // for event 17.
        return super.getFragmentTag() + mEventId;
    }

    class Sender implements InputSendBTNTextBox.OnSendBtnClickListener {
        /**
         * Null means the message has no addressee.
         */
        private Integer mToUserId;

        public Sender(Integer toUserId){
            this.mToUserId = toUserId;
        }

        @Override
        public void onClick(CharSequence text) {
            // Builds a local message with the next local id and IN_PROGRESS status, then hands it
            // to onSend like any other send.
            EventMessage clientMsg = new EventMessage(idGenerator.incrementAndGet(),
                    mEventId, text.toString(), EventMessage.Status.IN_PROGRESS, mToUserId);
            onSend(getAdapter(), clientMsg);
            // After each send the reply target is reset and the box cleared, so an addressed reply
            // applies to one message only.
            mInput.setOnSendBtnClickListener(new Sender(null));
            mInput.setText("");
        }
    }

}
