/*
 * Shows the friends of one sharing helper, chosen by the helper type argument, in a searchable
 * list, and sends an invitation to the tapped friend. onCreate gets the helper from the host
 * activity. onStart sets the action bar and loads friends through the helper's asynchronous
 * callback. The loaded list is kept in full so the search box can filter it by name. For the VK
 * helper the invitation text is first shown in an editable dialog; other helpers send it at once.
 */
package com.obsaria.poputchik.profile;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.dialogs.Base2ButtonDialogFragment;
import com.obsaria.poputchik.dialogs.TextInputDialog;
import com.obsaria.poputchik.sharing.SharingEnabledActivity;
import com.obsaria.poputchik.sharing.SharingHelper;
import com.obsaria.poputchik.sharing.VkontakteSharingHelper;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the friends provided by the activity's sharing helper
 */
public class FriendListFragment extends BaseFragment<ISliding>{
    private static final String ARG_HELPER_TYPE = "helpertype";

    private FriendListAdapter mAdapter;
    private EmptyView vEmptyView;
    private SharingHelper mHelper;
    /**
     * Full list from the last successful load, the source for search filtering; null until a load
     * succeeds.
     */
    private List<SharingHelper.UserInfo> mFriendList;

    /**
     * Only this factory puts the helper type into the arguments that onCreate reads.
     */
    public static FriendListFragment newInstance(int helperType){
        FriendListFragment fragment = new FriendListFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_HELPER_TYPE, helperType);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
        setHasOptionsMenu(true);
        // The host activity must implement SharingEnabledActivity, or this cast throws
        // ClassCastException.
        mHelper = ((SharingEnabledActivity)getActivity()).getSharingHelper(getArguments().getInt(ARG_HELPER_TYPE));
        mAdapter = new FriendListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.screen_friends, container, false);
        ListView listView = (ListView)view.findViewById(R.id.lvFriends);
        vEmptyView = (EmptyView) view.findViewById(R.id.vFriendsEmptyView);
        // The empty view shows whenever the adapter has no rows, and setEmptyViewLoading uses it
        // for both the loading and the no-friends state.
        listView.setEmptyView(vEmptyView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final SharingHelper.UserInfo user = mAdapter.getItem(i);
                if(mHelper instanceof VkontakteSharingHelper){
                    //dialog with editable text message for VK
                    showVKMessageDialog(user);
                }else {
                    //send the invitation text directly
                    String message = getString(R.string.social_invitation, LoginInfoDAO.getCurrentUserId());
                    sendMessageTo(user, message);
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_list_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Before the first successful load there is nothing to filter, yet the change is
                // still reported as handled.
                if(mFriendList != null){
                    // Matching is a case-insensitive substring test on the name: typing "an" keeps
                    // both "Anna" and "Ivan".
                    String q = s.toLowerCase();
                    List<SharingHelper.UserInfo> filteredList = new ArrayList<>();
                    for(SharingHelper.UserInfo ui : mFriendList){
                        if(ui.mName.toLowerCase().contains(q)){
                            filteredList.add(ui);
                        }
                    }
                    // The adapter gets the filtered copy while mFriendList keeps every friend, so
                    // clearing the query restores the whole list.
                    mAdapter.refresh(filteredList);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showVKMessageDialog(final SharingHelper.UserInfo user){
        // The dialog is prefilled with the same invitation text as the direct path, so the user
        // can edit it before sending.
        showDialog(TextInputDialog.newInstance(getString(R.string.social_send_invite,
                mHelper.getName()),
                getString(R.string.social_invite_title, user.mName),
                getString(R.string.social_invite_text_title),
                getString(R.string.social_invitation, LoginInfoDAO.getCurrentUserId()),
                10, 4, new Base2ButtonDialogFragment.SimpleButtonsDialogListener() {
            @Override
            public void onButtonOnePressed(DialogFragment dialogFragment) {
                // Sends whatever text the dialog holds when button one is pressed, then closes it.
                sendMessageTo(user, ((TextInputDialog)(dialogFragment)).getInputText());
                dialogFragment.dismiss();
            }
        }));
    }

    private void sendMessageTo(SharingHelper.UserInfo userInfo, String message){
        mHelper.sendMessage(userInfo, message, new SharingHelper.ShareListener() {
            @Override
            public void onSuccess(Object result) {
                // Success is confirmed by a toast only for the VK helper, and only while the
                // fragment is attached so getActivity is usable.
                if(isAdded() && mHelper instanceof VkontakteSharingHelper) {
                    Toast.makeText(getActivity(), R.string.social_message_sent, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String message, boolean showDialog) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: the title is the friends label followed by the helper's name, and
        // the friend list is reloaded each time.
        getBaseActivity().prepareActionBar(getController(), true,
                getString(R.string.social_friends) + " " + mHelper.getName(),
                Integer.MIN_VALUE, true, false);
        getFriends();
    }

    private void setEmptyViewLoading(boolean on){
        // Loading shows the wait icon and loading text; otherwise the no-friends icon and text,
        // seen only when the list ends up empty.
        vEmptyView.setIconAndText(getResources().getDrawable(on ? R.drawable.wait : R.drawable.kolobog_hand_up),
                getString(on ? R.string.loading : R.string.social_friends_no_friends));
    }

    public void getFriends(){
        showProgress(true);
        setEmptyViewLoading(true);
        mHelper.getFriends(new SharingHelper.ShareListener() {
            @Override
            public void onSuccess(Object result) {
                // Callbacks may arrive after the fragment is detached; isAdded guards the view and
                // resource calls below.
                if(isAdded()) {
                    // The result is cast unchecked to a list of UserInfo and replaces both the
                    // kept list and the adapter contents, so a search query typed earlier is not
                    // reapplied.
                    mFriendList = (List<SharingHelper.UserInfo>) (result);
                    mAdapter.refresh(mFriendList);
                    showProgress(false);
                    setEmptyViewLoading(false);
                }
            }

            @Override
            public void onError(String message, boolean showDialog) {
                // On error only the progress and loading state are cleared, leaving the earlier
                // list, or the no-friends text if it is empty.
                if(isAdded()) {
                    showProgress(false);
                    setEmptyViewLoading(false);
                }
            }
        });
    }
}
