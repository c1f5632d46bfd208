/*
 * Shows users as rows of up to four avatars. A map from row number to users is kept next to the
 * list held by the base adapter, and addAll and clear update both. With no rows, it shows one
 * placeholder row holding a no-subscribers message. Tapping an avatar passes that user to the
 * controller.
 */
package com.obsaria.poputchik.api.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.common.AbstractAdapter;
import com.obsaria.poputchik.ui.views.AvatarView;
import com.obsaria.poputchik.ui.views.EmptyView;
import com.obsaria.poputchik.utils.fun.FunList;
import com.obsaria.poputchik.utils.fun.Func1;
import com.obsaria.poputchik.utils.fun.Func2;
import com.obsaria.poputchik.utils.fun.Proc1;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuartetUsersAdapter extends AbstractAdapter<User> {

    public static final int TYPE_EMPTY_VIEW = 0;
    public static final int TYPE_ITEM_VIEW = 1;

    /**
     * Keys are row numbers. bindView looks a row up by its position, so keys must run from 0 with
     * no gaps, and addAll keeps this by numbering new rows after the current maximum.
     */
    private Map<Integer, FunList<User>> items = new HashMap<>();

    private User.OnUserClick mController;

    public QuartetUsersAdapter(Context context, User.OnUserClick controller) {
        super(context);
        mController = controller;
    }

    @Override
    public int getCount() {
        // Gives one position when there are no rows, so the placeholder can still be drawn.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public boolean isEmpty() {
        // Always returns false, so a list view draws the placeholder row instead of switching to
        // its own empty view.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return items.size() == 0 ? TYPE_EMPTY_VIEW : TYPE_ITEM_VIEW;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void addAll(final List<User> newItems, Comparator<User> comparator) {
        final FunList<Integer> keys = FunList.newList(items.keySet().toArray(new Integer[items.keySet().size()]));
        // Highest existing row key, or -1 when there are none, so an empty adapter starts its rows
        // at 0.
        final Integer max = keys.foldLeft(-1, new Func2<Integer, Integer, Integer>() {
            @Override
            public Integer call(Integer acc, Integer next) {
                return Math.max(acc, next);
            }
        });
        // groups the new users into rows of four
        final Map<Integer, FunList<User>> newMap = FunList.newList(newItems).groupBy(new Func1<User, Integer>() {
            @Override
            public Integer call(User i) {
                return newItems.indexOf(i) / 4;
            }
        });
        FunList.newList(newMap.keySet().toArray(new Integer[newMap.keySet().size()])).foreach(new Proc1<Integer>() {
            @Override
            public void call(Integer key) {
                // Existing rows 0 and 1 give a max of 1, so adding six users fills batch rows 0
                // and 1, which are stored under keys 2 and 3.
                items.put(max + key + 1, newMap.get(key));
            }
        });
        // Rows follow newItems' own order, and the comparator is only handed on to the base
        // adapter.
        super.addAll(newItems, comparator);
    }

    @Override
    public void clear() {
        // Both stores are emptied, so getCount falls back to the single placeholder row.
        items.clear();
        super.clear();
    }

    @Override
    protected View newView(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM_VIEW:
                LinearLayout ll = new LinearLayout(getContext());
                AbsListView.LayoutParams prms = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(prms);
                int padding = getContext().getResources().getDimensionPixelSize(R.dimen.common_padding);
                // Uses half the common padding at the top and bottom and the full padding at the
                // sides.
                ll.setPadding(padding, padding/2, padding, padding/2);
                return ll;
            case TYPE_EMPTY_VIEW:
            default:
                EmptyView ev = new EmptyView(getContext());
                ev.setText(getContext().getString(R.string.no_subscribers));
                return ev;
        }
    }

    @Override
    protected void bindView(final int position, View view) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM_VIEW:
                final LinearLayout ll = (LinearLayout) view;
                // The row key equals the position, which relies on addAll numbering rows from 0.
                final FunList<User> quartet = items.get(position);
                // Removes avatars left from any earlier binding of this view.
                ll.removeAllViews();
                // Zero-width spacers with weight 1 go before the first avatar and after each
                // avatar, so the spare width is shared equally among them.
                ll.addView(new View(getContext()){{
                    setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));
                }});
                quartet.foreach(new Proc1<User>() {
                    @Override
                    public void call(final User user) {
                        AvatarView avatarView = (AvatarView) LayoutInflater.from(getContext()).inflate(R.layout.avatar, null);
                        avatarView.loadInternalUserAvatar(user);
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mController.onUserClick(user);
                            }
                        });
                        ll.addView(avatarView);
                        ll.addView(new View(getContext()){{
                            setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));
                        }});
                    }
                });
                break;
        }
    }
}
