/*
 * Shows a route's two points on a map the user cannot move, lets the user edit a message and pick
 * social networks with toggle buttons, and posts the message with a snapshot of the map through
 * each picked network in turn. newInstance packs user id, route id, message and both points into
 * arguments; onCreate reads them and onCreateView wires the views and places the camera. Each
 * checked toggle puts a SharingHelper from the host activity into a map keyed by button id. A
 * share click snapshots the map, then shareNext works through the helpers one by one with a shared
 * iterator and listener, collecting the names of failed networks. At the end it saves the share to
 * the database only if nothing failed, shows a toast and closes after one second.
 */
package com.obsaria.poputchik.sharing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.BaseFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.SharedRouteInfo;
import com.obsaria.poputchik.db.SharedRouteInfoDAO;
import com.obsaria.poputchik.slide.ISliding;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SharingFragment extends BaseFragment<ISliding> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set by the first share click and not cleared anywhere in this class, so later clicks do
	 * nothing.
	 */
	private boolean isBusy;
	private Button btnShare;
    private String mMessage;

    private static final String ARG_USER_ID = "user_id";
    private static final String ARG_ROUTE_ID = "route_id";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_LOC1 = "loc1";
    private static final String ARG_LOC2 = "loc2";

    /**
     * Both ids stay -1 when the fragment was created without an arguments bundle.
     */
    private int mUserId = -1;
    private int mRouteId = -1;
    private ToggleButton tbShareTW;

    public static SharingFragment newInstance(int userId, int routeId, String message, LatLng loc1, LatLng loc2) {
        SharingFragment fragment = new SharingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_USER_ID, userId);
        args.putInt(ARG_ROUTE_ID, routeId);
        args.putString(ARG_MESSAGE, message);
	    args.putParcelable(ARG_LOC1, loc1);
	    args.putParcelable(ARG_LOC2, loc2);
	    fragment.setArguments(args);
        return fragment;
    }

    public SharingFragment() {
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setRefreshEnabled(false);

	    // A message saved by onSaveInstanceState wins over the argument message, so the user's
	    // edits survive recreation.
	    if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(ARG_MESSAGE);
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            mUserId = bundle.getInt(ARG_USER_ID);
            mRouteId = bundle.getInt(ARG_ROUTE_ID);
	        if (mMessage == null){
                mMessage = bundle.getString(ARG_MESSAGE);
            }
	        mLoc1 = bundle.getParcelable(ARG_LOC1);
	        mLoc2 = bundle.getParcelable(ARG_LOC2);
        }

	    getBaseActivity().prepareActionBar(getController(), true,
			    getBaseActivity().getString(R.string.sharing_title), Integer.MIN_VALUE, true, false);
    }

    private EditText etMessage;
	private MapView vMap;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_sharing, container, false);

        etMessage = (EditText)view.findViewById(R.id.etMessage);
	    vMap = (MapView)view.findViewById(R.id.vMap);
	    tbShareTW = (ToggleButton)view.findViewById(R.id.tbShareTW);

		// Every edit rechecks the tweet length, so text that grows too long unchecks an already
		// checked Twitter toggle.
		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				checkTweetLength(editable.toString());
			}
		});
        // setText fires afterTextChanged, so the starting message is checked against the tweet
        // limit as well.
        etMessage.setText(mMessage);

        {
            // All four toggles report to onCheckedChanged, which keeps mSharingHelperMap in step
            // with them.
            Integer[] buttons = {R.id.tbShareVK, R.id.tbShareFB, R.id.tbShareTW, R.id.tbShareGPlus};
            for (final int id : buttons){
                ToggleButton tb = (ToggleButton)view.findViewById(id);
                tb.setOnCheckedChangeListener(this);
            }
        }

        btnShare = (Button)view.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);

        if (vMap != null) {
	        vMap.onCreate(savedInstanceState);
        }

		// Markers and camera are set up only when the maps library initializes with SUCCESS;
		// otherwise the map stays blank.
		int isGpsInstalled = MapsInitializer.initialize(getActivity());
		if (isGpsInstalled == ConnectionResult.SUCCESS) {
			showRoutePointsOnMap();
		}

        return view;
    }

	/**
	 * Returns false after showing a toast and unchecking the Twitter toggle; unchecking calls
	 * onCheckedChanged with false, which drops the Twitter helper. The +2 makes the usable limit
	 * 138: a length of 139 gives exceededLen 1 and is rejected, while 138 gives 0 and passes.
	 * Always true while the toggle is off.
	 */
	private boolean checkTweetLength(String text) {
		if (tbShareTW.isChecked()) {
			int length = TwitterSharingHelper.getActualTweetLength(text, true);
			int maxLen = 140;
			int exceededLen = length - maxLen + 2;
			if (exceededLen > 0){
				Toast.makeText(getActivity(), getString(R.string.sharing_tweet_too_long, exceededLen), Toast.LENGTH_LONG).show();
				tbShareTW.setChecked(false);
				return false;
			}
		}
		return true;
	}

	private void showRoutePointsOnMap() {
		// A copy of pin A is made so it can be recycled at the end; its width and height set the
		// padding and the vertical shift below.
		Bitmap pinPoint = ((BitmapDrawable)getResources().getDrawable(R.drawable.route_point_a)).getBitmap()
				.copy(Bitmap.Config.ARGB_8888, false);
		final int edgePadding = pinPoint.getWidth() * 2;
		final int centerShift = pinPoint.getHeight() / 2;

		// The layout listener keeps this view, since onDestroyView clears vMap.
		final MapView mapView = vMap;
		final GoogleMap map = mapView.getMap();
		map.addMarker(new MarkerOptions()
				.position(mLoc1)
				.icon(BitmapDescriptorFactory.fromBitmap(pinPoint)));
		map.addMarker(new MarkerOptions()
				.position(mLoc2)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.route_point_b)));

		map.setMyLocationEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(false);
		map.getUiSettings().setCompassEnabled(false);
		// Returning true consumes marker taps, so the map's default tap behaviour never runs.
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return true;
			}
		});

		// Bounds-based camera moves need the view's size, so the framing waits until the map view
		// has been laid out.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the framing runs only once, even though later layouts happen.
				mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(mLoc1);
				builder.include(mLoc2);
				LatLngBounds bounds = builder.build();

				// Fitting both points first gives a projection in which their screen distance and
				// angle can be measured.
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

				Projection proj = map.getProjection();
				Point coord1 = proj.toScreenLocation(mLoc1);
				Point coord2 = proj.toScreenLocation(mLoc2);

				float dx = coord2.x - coord1.x;
				float dy = coord2.y - coord1.y;
				// Flipping the vector so it points rightwards keeps the angle between -90 and 90
				// degrees, whichever point is on the left. Example: A at (300,100) and B at
				// (100,300) become dx 200 and dy -200, an angle of -45, and a bearing between -50
				// and -40.
				if (coord1.x > coord2.x) {
					dx = -dx;
					dy = -dy;
				}

				// make the angle a bit random
				float bearing = (float)(Math.atan2(dy, dx) * 180.0 / Math.PI + 10 * Math.random() - 5.0);
				float distance = (float)Math.sqrt(dx * dx + dy * dy);
				// Ratio of the usable width to the current pin distance; each zoom level doubles
				// scale, so its log2 is added below. Example: width 1000, edgePadding 100 and
				// distance 450 give a ratio of 2 and one extra zoom level.
				float zoom = (mapView.getWidth() - edgePadding) / distance;

				CameraPosition pos = map.getCameraPosition();
				CameraPosition.Builder posBuilder = CameraPosition.fromCameraPosition(pos);
				posBuilder.bearing(bearing);
				posBuilder.zoom((float)(pos.zoom + (Math.log(zoom) / Math.log(2.0))));
				map.moveCamera(CameraUpdateFactory.newCameraPosition(posBuilder.build()));

				// Markers hang above their points, so the camera moves up by half a pin height to
				// center the pins themselves.
				map.moveCamera(CameraUpdateFactory.scrollBy(0, -centerShift));
			}
		});

		pinPoint.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (vMap != null) {
			vMap.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (vMap != null) {
			vMap.onPause();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling vMap makes the later lifecycle forwards and onClick skip the destroyed map.
		if (vMap != null) {
			vMap.onDestroy();
			vMap = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (vMap != null) {
			vMap.onSaveInstanceState(outState);
		}
		// Read back in onCreate so the edited text survives recreation.
		outState.putString(ARG_MESSAGE, etMessage.getText().toString());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (vMap != null) {
			vMap.onLowMemory();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// onCheckedChanged casts the activity to SharingEnabledActivity, so any other host is
		// rejected here.
		if(!(activity instanceof SharingEnabledActivity)) {
			throw new IllegalArgumentException(activity.toString() + " must extend SharingEnabledActivity");
		}
	}

	@Override
	public void onClick(View view) {
		if (isBusy) return;
		isBusy = true;
        mMessage = etMessage.getText().toString();

		// Sharing starts only from the snapshot callback, so without a map view nothing is sent.
		if (vMap != null) {
			final GoogleMap map = vMap.getMap();
			map.snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					mImage = bitmap;

					// The iterator and the listener are shared by every step: the listener hands
					// itself back to shareNext after each success or error, so the helpers run one
					// after another in the map's iteration order.
					final Iterator<SharingHelper> iterator = mSharingHelperMap.values().iterator();
					mErrorMessage = null;
					shareNext(iterator, new SharingHelper.ShareListener() {
						@Override
						public void onSuccess(Object obj) {
							shareNext(iterator, this);
						}

						@Override
						public void onError(String msg, boolean showAlert) {
							// Builds a comma list of failed networks, e.g. two failures give "A,
							// B"; mCurrentHelper is the helper whose request just ended.
							mErrorMessage = (mErrorMessage != null ? mErrorMessage + ", " : "") + mCurrentHelper.getName();
							shareNext(iterator, this);
						}
					});
				}
			});
		}
	}

	private String mErrorMessage;

    /**
     * Does nothing once the fragment has lost its activity, so an unfinished chain simply stops.
     * The progress indicator is hidden, then shown again for each helper that starts.
     */
    public synchronized void shareNext(final Iterator<SharingHelper> iterator, SharingHelper.ShareListener listener) {
        BaseActivity activity = (BaseActivity)getActivity();
	    if (activity != null) {
            showProgress(false);
            if (iterator.hasNext()) {
                mCurrentHelper = iterator.next();
                showProgress(true);
                mCurrentHelper.share(mMessage, mImage, listener);
            } else {
	            // The share is recorded only when every network succeeded.
	            if (mErrorMessage == null) {
		            saveSharingToDB();
	            }
                Toast.makeText(activity, mErrorMessage != null ? getString(R.string.sharing_error, mErrorMessage) : getString(R.string.sharing_success), Toast.LENGTH_LONG).show();

                // Closing is delayed by 1000 ms after the toast is shown.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeScreen();
                    }
                }, 1000);
            }
        }
    }

	/**
	 * Records the user, the route and the current time; an SQLException is only printed, and the
	 * success toast still appears.
	 */
	private void saveSharingToDB() {
		SharedRouteInfoDAO sharedRouteCommentDAO = null;
		try {
			sharedRouteCommentDAO = HelperFactory.getHelper().getSharedRouteCommentDAO();
			SharedRouteInfo info = new SharedRouteInfo();
			info.setUserId(mUserId);
			info.setRouteId(mRouteId);
			info.setShareTime(new Date());
			sharedRouteCommentDAO.createOrUpdate(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		SharingEnabledActivity activity = (SharingEnabledActivity)getActivity();
		final int id = compoundButton.getId();
        // Twitter is added only if the current text fits; otherwise checkTweetLength has already
        // unchecked the toggle.
        if (b) {
			switch (id) {
				case R.id.tbShareVK:
					mSharingHelperMap.put(id, activity.getSharingHelper(1));
					break;

				case R.id.tbShareFB:
					mSharingHelperMap.put(id, activity.getSharingHelper(2));
					break;

				case R.id.tbShareTW:
					if (checkTweetLength(etMessage.getText().toString())) {
						mSharingHelperMap.put(id, activity.getSharingHelper(3));
					}
					break;

				case R.id.tbShareGPlus:
					mSharingHelperMap.put(id, activity.getSharingHelper(4));
					break;
			}
        } else {
            mSharingHelperMap.remove(id);
        }
        // The share button is enabled exactly when at least one network is picked.
        btnShare.setEnabled(!mSharingHelperMap.isEmpty());
    }

    private void closeScreen() {
        if (getController() != null) {
            getController().onClickHome(this);
        }
    }

    private SharingHelper mCurrentHelper;
    /**
     * Keyed by toggle id, so each network is held at most once and unchecking removes it directly.
     */
    private Map<Integer, SharingHelper> mSharingHelperMap = new HashMap<Integer, SharingHelper>();
    private Bitmap mImage;
    private LatLng mLoc1;
    private LatLng mLoc2;
}
