/*
 * Shows one direction's card: a header with the from/to names, route and participant counts, a
 * favorites star, a reverse-direction button and two pairs of filter toggles, above a list of the
 * direction's routes. onCreate reads the parcelled direction and an optional role filter from the
 * arguments, and onCreateView builds the header and list. onStart either shows a blocking warning
 * for directions with unmapped zones or renders the direction it already holds, and onResume then
 * requests a fresh card from the server. onResult applies the fresh direction or a
 * subscribe/unsubscribe outcome, toggle changes re-filter the held routes, and the list footer
 * switches between a loading, an empty and a spacer view.
 */
package com.obsaria.poputchik.map2.DirectionCard;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.BaseResponse2;
import com.obsaria.poputchik.api.direction.DirectionResponse;
import com.obsaria.poputchik.api.direction.GetDirectionCardCommand;
import com.obsaria.poputchik.api.direction.SubscribeCommand;
import com.obsaria.poputchik.api.direction.UnsubscribeCommand;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.dialogs.Base1ButtonDialogFragment;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func1;
import com.obsaria.poputchik.map3.AreasMapFragment;
import com.obsaria.poputchik.route.card.RouteCardFragment;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.slide.ISliding;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.MainActionButton;

import java.util.Arrays;
import java.util.List;

public class DirectionCardFragment extends BaseFragment<ISliding> implements View.OnClickListener, SuperCommand.Client, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Height in dp of the blank footer added below a non-empty route list; onCreateView converts
     * it to pixels for the footer's layout params.
     */
    public static final int FOOTER_TRANSPARENT_HEIGHT_DP = 66;
    View mEmptyView;
    ListView mListView;
    View mTransparentFooterView;
    View mListLoadingProgressView;
    DirectionCardRouteAdapter mAdapter;
    MainActionButton btnAddRouteToDirection;
    View mBarView;
    String menuTitle;
    TextView tvTitle11;
    TextView tvTitle12;
    TextView tvTitle21;
    TextView tvTitle22;
    TextView tvNRoutes;
    TextView tvNParticipants;
    ImageView ivDirections;
    ImageView ivFavorites;
    ToggleButton tbDriver;
    ToggleButton tbPassenger;
    ToggleButton tbEachWeek;
    ToggleButton tbOnce;
    private static final String ARG_DIRECTION = "direction";
    public static final String ARG_FILTER_CRITERION_IS_DRIVER = "filter_is_driver";
    private Direction_16 mDirection;
    /**
     * Set only when a GetDirectionCardCommand result arrives and cleared at the end of
     * attachDirectionToView, so the empty-list fallback there runs only after a fresh server load,
     * never after toggle clicks or the render in onStart.
     */
    private boolean mCheckEmptyFlag;
    /**
     * Null when the argument is absent, and then both role toggles start checked; true starts with
     * only the driver toggle checked, false with only the passenger toggle checked.
     */
    private Boolean mInitialFilterFromArguments;

    public static DirectionCardFragment newInstance(Direction_16 dir) {
        DirectionCardFragment fragment = new DirectionCardFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DIRECTION, dir);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory, plus a role filter stored in the already created arguments
     * bundle and read back in onCreate.
     */
    public static DirectionCardFragment newInstance(Direction_16 dir, boolean driversOnly) {
        DirectionCardFragment fragment = newInstance(dir);
        fragment.getArguments().putBoolean(ARG_FILTER_CRITERION_IS_DRIVER, driversOnly);
        return fragment;
    }

    public DirectionCardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshEnabled(false);
        // Only a missing arguments bundle is rejected here; a bundle without a direction leaves
        // mDirection null.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Must supply a direction for DirectionCardFragment");
        }
        this.mDirection = getArguments().getParcelable(ARG_DIRECTION);

        if(getArguments().containsKey(ARG_FILTER_CRITERION_IS_DRIVER)){
            mInitialFilterFromArguments = getArguments().getBoolean(ARG_FILTER_CRITERION_IS_DRIVER);
        }

        // Computed once per creation; onStart and onResume both branch on it, so a direction with
        // unmapped zones is never rendered or reloaded.
        containsUnmappedZone = Direction_16.containsUnmappedZone(mDirection);
    }

    private boolean containsUnmappedZone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_direction_card, container, false);

        // The header is inflated without a parent and later added as a list header, so it scrolls
        // together with the routes.
        mBarView = inflater.inflate(R.layout.direction_card_header_controls, null);
        this.tvTitle11 = (TextView) mBarView.findViewById(R.id.direction_card_header_title11);
        this.tvTitle12 = (TextView) mBarView.findViewById(R.id.direction_card_header_title12);
        this.tvTitle21 = (TextView) mBarView.findViewById(R.id.direction_card_header_title21);
        this.tvTitle22 = (TextView) mBarView.findViewById(R.id.direction_card_header_title22);
        this.tvNRoutes = (TextView) mBarView.findViewById(R.id.direction_card_header_counts_routes);
        this.tvNParticipants = (TextView) mBarView.findViewById(R.id.direction_card_header_counts_participants);
        this.ivDirections = (ImageView) mBarView.findViewById(R.id.direction_card_header_change_directions);
        this.ivFavorites = (ImageView) mBarView.findViewById(R.id.direction_card_header_add_to_favorites);
        this.tbDriver = (ToggleButton) mBarView.findViewById(R.id.direction_card_header_toggle_driver);
        this.tbPassenger = (ToggleButton) mBarView.findViewById(R.id.direction_card_header_toggle_passenger);
        this.tbEachWeek = (ToggleButton) mBarView.findViewById(R.id.direction_card_header_toggle_regular);
        this.tbOnce = (ToggleButton) mBarView.findViewById(R.id.direction_card_header_toggle_one_time);

        ivDirections.setOnClickListener(this);
        ivFavorites.setOnClickListener(this);

        // For example, driversOnly true gives driver on and passenger off, and with no argument
        // both stay on; schedule toggles always start both on.
        tbDriver.setChecked(mInitialFilterFromArguments != null ? mInitialFilterFromArguments : true);
        tbPassenger.setChecked(mInitialFilterFromArguments != null ? !mInitialFilterFromArguments : true);

        tbEachWeek.setChecked(true);
        tbOnce.setChecked(true);

        // Listeners are attached only after the initial setChecked calls, because onCheckedChanged
        // calls refreshAdapter, which needs mListView and mAdapter that are not created yet.
        tbDriver.setOnCheckedChangeListener(this);
        tbPassenger.setOnCheckedChangeListener(this);
        tbEachWeek.setOnCheckedChangeListener(this);
        tbOnce.setOnCheckedChangeListener(this);


        btnAddRouteToDirection = (MainActionButton) view.findViewById(R.id.direction_card_add_route_to_dir);
        btnAddRouteToDirection.setOnClickListener(this);


        // The empty view, spacer and progress view are created detached; refreshAdapter and
        // setEnableListLoadingProgressView attach exactly one of them as the list footer.
        mEmptyView = inflater.inflate(R.layout.empty_view_no_routes_directions, null);

        Context context = getActivity();
        mTransparentFooterView = new View(context);
        mTransparentFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dpToPixel(FOOTER_TRANSPARENT_HEIGHT_DP, context)));

        mListLoadingProgressView = inflater.inflate(R.layout.indeterminate_progress, null);


        this.mListView = (ListView) view.findViewById(R.id.direction_card_list);
        mListView.setOnItemClickListener(this);
        mListView.setHeaderDividersEnabled(false);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mBarView);

        this.mAdapter = new DirectionCardRouteAdapter(view.getContext());
        this.mAdapter.setController(this);
        this.mListView.setAdapter(mAdapter);

        return view;
    }


    /**
     * Replaces the held direction, fills every header field from it and shows its routes filtered
     * by the current toggles.
     */
    void attachDirectionToView(Direction_16 direction) {
        Utils.notNullObject(direction);
        this.mDirection = direction;
        this.tvTitle11.setText(mDirection.getFromName());
        this.tvTitle12.setText(mDirection.getFromBelongToName());
        this.tvTitle21.setText(mDirection.getToName());
        this.tvTitle22.setText(mDirection.getToBelongToName());

        showCounts(direction);
        showFavoritesButton(direction);
        this.ivDirections.setEnabled(mDirection.getReverseId() > 0);  // Disable reverse button when there is no reverse direction.

        List<Route_16> filteredList = filteredRouteList();

        // Example: opened with driversOnly true for a direction whose routes are all passenger
        // routes; after the load the filtered list is empty and the flag is set, so the passenger
        // toggle is re-checked and the routes are shown.
        boolean emptyListCase = filteredList.isEmpty() && mCheckEmptyFlag;

        if(emptyListCase){
            // Nothing matches after a fresh load: re-enable the unchecked role filter without triggering listeners.
            tbDriver.setOnCheckedChangeListener(null);
            tbPassenger.setOnCheckedChangeListener(null);
            // onCheckedChanged keeps at least one toggle of the pair checked, so at most one
            // branch can apply; if both are already checked the list stays empty and the empty
            // footer is shown.
            if(!tbDriver.isChecked()){
                tbDriver.setChecked(true);
            }else if(!tbPassenger.isChecked()){
                tbPassenger.setChecked(true);
            }
            // Filters again because the toggle state has just changed; with listeners removed,
            // onCheckedChanged does not run a second refresh.
            refreshAdapter(filteredRouteList());

            tbDriver.setOnCheckedChangeListener(this);
            tbPassenger.setOnCheckedChangeListener(this);
        }else{
            refreshAdapter(filteredList);
        }

        this.mCheckEmptyFlag = false;
    }

    private void showCounts(Direction_16 direction) {
        // Both counts come straight from the direction's fields; subscribe results adjust the
        // subscriber count locally before calling this again.
        this.tvNRoutes.setText(getString(R.string.direction_card_route_count, direction.getRouteCount()));
        this.tvNParticipants.setText(getString(R.string.direction_card_participant_count, direction.getSubscriberCount()));
    }

    private void showFavoritesButton(Direction_16 direction) {

        // The star drawable follows the subscriber flag, so it must be re-applied whenever that
        // flag changes.
        this.ivFavorites.setImageDrawable(getResources().getDrawable(direction.isSubscriber() ? R.drawable.selector_favorites_star_on: R.drawable.selector_favorites_star_off));
    }


    @Override
    public void onStart() {
        super.onStart();
        prepareActBar();

        // The dialog pops this fragment both on its button and on cancel, so the card is never
        // shown for such directions.
        if(containsUnmappedZone){
            Base1ButtonDialogFragment dialog = new Base1ButtonDialogFragment() {
                @Override
                protected CharSequence getMessage() {
                    return getString(R.string.unmapped_areas_unsupported);
                }

                @Override
                protected CharSequence getTitle() {
                    return getString(R.string.warning);
                }

                @Override
                protected CharSequence getButtonText() {
                    return getString(R.string.common_ok);
                }

            };
            dialog.setListener(new Base1ButtonDialogFragment.ButtonsDialogListener() {
                @Override
                public void onButtonPressed(DialogFragment dialogFragment) {
                    goBack(dialogFragment);
                }

                @Override
                public void onDismiss(DialogFragment dialogFragment) {
                }

                @Override
                public void onCancel(DialogFragment dialogFragment) {
                    goBack(dialogFragment);
                }

                private void goBack(DialogFragment dialogFragment) {
                    // popFragment runs before dismiss, so the card is already leaving when the
                    // dialog closes.
                    DirectionCardFragment.this.getController().popFragment();
                    dialogFragment.dismiss();
                }
            });
            showDialog(dialog);
        }else{
            // Shows the data already held, from the arguments or the last response, while onResume
            // fetches a fresh copy.
            attachDirectionToView(mDirection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * If UnmappedZones -> initial fragment shows blocking dialog, else run request for data update.
         */
        if(!containsUnmappedZone){
            // Subscribing under the fragment tag is paired with unsubscribe in onPause, so each
            // resume starts a new load.
            subscribe(getFragmentTag());
            Utils.notNull(mDirection);
            runCmdGetDirectionCardCommand(mDirection.getId());
        }
    }

    /**
     * Loads the card for any direction id, the current one or its reverse; the list is emptied and
     * the loading footer shown until onResult renders the response.
     */
    void runCmdGetDirectionCardCommand(int dirId) {
        Context context = getBaseActivity();
        Utils.notNull(context);

        setEnableListLoadingProgressView();
        addTask(DirectionCardFragment.this, getFragmentTag(), new GetDirectionCardCommand(context, LoginInfoDAO.getToken(), dirId));
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe(getFragmentTag());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the show-on-map item is handled here; it opens the map only when a direction is
        // held, but is consumed either way.
        switch (item.getItemId()) {
            case R.id.ab_show_map: {
                if (mDirection != null) {
                    onClickActionBarShowOnMap(mDirection);
                }
                handled = true;
                break;
            }
            default: handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    void prepareActBar() {

        getBaseActivity().prepareActionBar(getController()
                , true
                , "Направление"
                , -1
                , true
                , false);
    }

    void onClickActionBarShowOnMap(Direction_16 direction) {
        // The action bar is prepared again before the map fragment is pushed on top of this card.
        prepareActBar();
        ((ISliding) getController()).pushFragment(AreasMapFragment.newInstance(direction), false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        debug.log("onClick" + v.getContext().getResources().getResourceName(id));

        Utils.notNullObject(mDirection);
        switch (id) {
            // Loading the reverse id replaces mDirection with the reverse direction on success, so
            // a second click uses that direction's reverse id and returns.
            case R.id.direction_card_header_change_directions:
                /**
                 * Отображать активность переключателя только при наличии обратного Id.
                 */
                if (mDirection.getReverseId() > 0) {
                    runCmdGetDirectionCardCommand(mDirection.getReverseId());
                }
                break;
            case R.id.direction_card_header_add_to_favorites:
                // Requests the opposite of the current subscription; local state changes only in
                // onResult after the server succeeds.
                runCmdSubscribe(!mDirection.isSubscriber());
                break;
            case R.id.direction_card_add_route_to_dir:
                // Starts adding a route with an empty bundle, passing no details about this
                // direction.
                getController().onClickRoute(new Bundle());
                break;
        }
    }

    private void runCmdSubscribe(boolean subscribe) {
        // Hidden again at the end of onResult, whatever the outcome.
        showProgress(true);
        if(subscribe){
            addTask(DirectionCardFragment.this, getFragmentTag(), new SubscribeCommand(getBaseActivity(), LoginInfoDAO.getToken(), mDirection.getId()));
        }else {
            addTask(DirectionCardFragment.this, getFragmentTag(), new UnsubscribeCommand(getBaseActivity(), LoginInfoDAO.getToken(), mDirection.getId()));
        }
    }


    @Override
    public void onResult(SuperCommand command, boolean isRequestAndParsingSuccess) {

        ServerSuperCommand sc = (ServerSuperCommand) command;
        BaseResponse2 response = sc.getBaseResponse2();

        // When handleError reports that it dealt with a failure, none of the branches run and the
        // held direction stays as it was.
        if (!handleError(command, isRequestAndParsingSuccess, dialogModel())) {

            if(command instanceof GetDirectionCardCommand){
                DirectionResponse directionResponse = (DirectionResponse) response;
                debug.log(directionResponse.getDirection());
                mDirection = directionResponse.getDirection();
                // Arms the empty-list fallback in attachDirectionToView for this one fresh load.
                mCheckEmptyFlag = true;
                attachDirectionToView(mDirection);

            }else if(command instanceof SubscribeCommand){
                Toast.makeText(getBaseActivity(), R.string.direction_card_area_added_to_favorites, Toast.LENGTH_LONG).show();
                mDirection.setIsSubscriber(true);
                // The count is adjusted locally rather than reloaded, e.g. 5 subscribers become 6
                // after subscribing and back to 5 after unsubscribing.
                mDirection.setSubscribersCount(mDirection.getSubscriberCount()+1);
                showCounts(mDirection);
                showFavoritesButton(mDirection);
            }else if(command instanceof UnsubscribeCommand){
                Toast.makeText(getBaseActivity(), R.string.direction_card_area_removed_from_favorites, Toast.LENGTH_LONG).show();
                mDirection.setIsSubscriber(false);
                mDirection.setSubscribersCount(mDirection.getSubscriberCount()-1);
                showCounts(mDirection);
                showFavoritesButton(mDirection);
            }
        }

        showProgress(false);
    }

    /**
     * All three possible footers are removed first so exactly one is attached afterwards: the
     * spacer under a non-empty list, or the empty view when nothing matches.
     */
    @Deprecated
    void refreshAdapter(List<Route_16> items) {
        int initSize = items.size();

        this.mListView.removeFooterView(mTransparentFooterView);
        this.mListView.removeFooterView(mEmptyView);
        this.mListView.removeFooterView(mListLoadingProgressView);

        if (initSize > 0) {
            this.mAdapter.refresh(items);
            this.mListView.addFooterView(mTransparentFooterView);
        } else {
            // Arrays.asList with no arguments gives a fixed-size empty list.
            List<Route_16> emptyList = Arrays.asList();
            this.mAdapter.refresh(emptyList);
            this.mListView.addFooterView(mEmptyView);
        }
    }

    /**
     * Clears the shown routes and swaps any footer for the progress view while a card request is
     * running.
     */
    void setEnableListLoadingProgressView(){
        this.mListView.removeFooterView(mTransparentFooterView);
        this.mListView.removeFooterView(mEmptyView);
        this.mListView.removeFooterView(mListLoadingProgressView);

        List<Route_16> emptyList = Arrays.asList();
        this.mAdapter.refresh(emptyList);
        this.mListView.addFooterView(mListLoadingProgressView);
    }


    /**
     * Calling setChecked on the clicked button with its own new state changes nothing; unchecking
     * a button checks its partner, which calls this method again with isChecked true and refreshes
     * once more.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        debug.log("onCheckedChanged");

        // Within each pair of toggles at least one stays checked.
        int id = buttonView.getId();
        switch (id){
            case R.id.direction_card_header_toggle_driver:
                tbDriver.setChecked(isChecked);
                // Example: unchecking Driver while Passenger is on leaves Passenger on; unchecking
                // Passenger then re-checks Driver, so a pair can never end with both off.
                if(!isChecked){
                    tbPassenger.setChecked(!isChecked);
                }
                break;
            case R.id.direction_card_header_toggle_passenger:
                tbPassenger.setChecked(isChecked);
                if(!isChecked){
                    tbDriver.setChecked(!isChecked);
                }
                break;
            case R.id.direction_card_header_toggle_regular:
                tbEachWeek.setChecked(isChecked);
                if(!isChecked){
                    tbOnce.setChecked(!isChecked);
                }
                break;
            case R.id.direction_card_header_toggle_one_time:
                tbOnce.setChecked(isChecked);
                if(!isChecked){
                    tbEachWeek.setChecked(!isChecked);
                }
                break;
        }

        refreshAdapter(filteredRouteList());
    }

    /**
     * Reads the four toggles, keeps the held direction's routes that pass both the role and the
     * schedule filter, and returns them ordered by DirectionCardUtils.sortByDepartureTime; a route
     * whose isFooter is true counts as a passenger route.
     */
    List<Route_16> filteredRouteList(){
        final boolean drivers = tbDriver.isChecked();
        final boolean footers = tbPassenger.isChecked();
        final boolean eachWeek = tbEachWeek.isChecked();
        final boolean oneTime = tbOnce.isChecked();

        List<Route_16> list = this.mDirection.getRoutes();

        List<Route_16> filteredList = FunList.newList(list)
                .filter(new Func1<Route_16, Boolean>() {
                    @Override
                    public Boolean call(Route_16 route_16) {
                        // Example: driver on, passenger off, both schedules on, route with
                        // isFooter true: both parts of the role clause are true, the whole
                        // expression inside the negation is true, so the route is dropped.
                        boolean isDriver = !route_16.isFooter();
                        boolean isFooter = !isDriver;
                        boolean isEachWeek = route_16.isRegular();
                        boolean isOnce = !isEachWeek;
                        // Keep the route only if it matches both a checked role and a checked schedule type.
                        return !(((!drivers || !isDriver) && (!footers || !isFooter))
                                || ((!eachWeek || !isEachWeek) && (!oneTime || !isOnce)));
                    }
                });

        return DirectionCardUtils.sortByDepartureTime(filteredList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the header row, so it is subtracted; header clicks give a
        // negative pos and footer clicks a pos past the items, and both are ignored.
        int pos = position - mListView.getHeaderViewsCount();

        if(pos >= 0 && this.mAdapter.getItems().size() > pos){
            ((ISliding) getController()).pushFragment(RouteCardFragment.newInstance(this.mAdapter.getItem(pos).getId()), false);
        }
    }

}
