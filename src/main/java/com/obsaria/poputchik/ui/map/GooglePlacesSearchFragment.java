/*
 * Address search box with place autocomplete and an optional side button for voice input or "use
 * my location". On each resume the fragment builds a location client. When the client connects, it
 * installs an autocomplete adapter biased by the last known location. Picking a suggestion starts
 * a place-details request, whose name, location and bounds go to the listener. The locate button
 * sends the current coordinates to the listener first, then fills the box with the
 * reverse-geocoded address. Both requests use per-kind cache keys so onResume can reattach to a
 * result still in flight.
 */
package com.obsaria.poputchik.ui.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.PRequestListener;
import com.obsaria.poputchik.api.PResponse;
import com.obsaria.poputchik.api.google.GoogleGetLocationAddressRequest;
import com.obsaria.poputchik.api.google.GoogleLocationAddressResponse;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse;
import com.obsaria.poputchik.api.google.GooglePlacesDetailsRequest;
import com.obsaria.poputchik.api.google.GooglePlacesDetailsResponse;
import com.obsaria.poputchik.ui.PBaseFragment;
import com.obsaria.poputchik.ui.ShowProgressInterface;
import com.obsaria.poputchik.utils.PermissionHelper;
import com.obsaria.poputchik.utils.RouteUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Locale;

public class GooglePlacesSearchFragment extends PBaseFragment implements ShowProgressInterface {

	public static final String ARG_MODE = "mode";

	/**
	 * Only MODE_VOICE and MODE_LOCATE attach a handler to the side button.
	 */
	public static final int MODE_NONE = 0x00;
	public static final int MODE_VOICE = 0x01;
	public static final int MODE_LOCATE = 0x02;

	/**
	 * Indices for getOrCreateCacheKey/resetCacheKey, giving place-details and address lookups
	 * separate keys so each can be continued independently.
	 */
	private static final int CACHE_KEY_PLACE_DETAILS = 0x00;
	private static final int CACHE_KEY_ADDRESS = 0x01;

	/**
	 * ICON_PROGRESS is never stored in mPrevIcon, so hiding progress returns to whichever of
	 * normal or clear was last shown.
	 */
	private static final int ICON_NORMAL = 0x00;
	private static final int ICON_CLEAR = 0x01;
	private static final int ICON_PROGRESS = 0x02;

	/**
	 * Request code matched in onActivityResult to recognise the speech recognizer's result.
	 */
	private static final int CODE_SPEECH = 10101;

	private AutoCompleteTextView acAddress;
	private ImageView ivVoiceOrLocate;
	private ImageView ivDivider;
	private ImageView ivClear;
	private ProgressBar pbProgress;

	private int mMode;
	private String mHint;

	private int mPrevIcon;
	/**
	 * Recognized speech is held here until it can be applied, either in onActivityResult or when
	 * the autocomplete adapter is next installed.
	 */
	private String mVoiceText;

	private GoogleApiClient mLocationClient;

	private OnSearchResultChangeListener mListener;
	/**
	 * Set when locate is tapped before the client is connected; onConnected then fires the
	 * location callback and every client callback clears it.
	 */
	private boolean isLocationCallbackPending;
	private boolean isOnResumeFired;
	private boolean isBusy;

	public static GooglePlacesSearchFragment newInstance(int mode) {
		GooglePlacesSearchFragment frag = new GooglePlacesSearchFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_MODE, mode);

		frag.setArguments(args);

		return frag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to MODE_NONE.
		if (getArguments() != null) {
			mMode = getArguments().getInt(ARG_MODE, MODE_NONE);
		} else {
			mMode = MODE_NONE;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_google_places_search, container, false);

		acAddress = (AutoCompleteTextView) view.findViewById(R.id.acAddress);
		ivClear = (ImageView) view.findViewById(R.id.ivClear);
		ivDivider = (ImageView) view.findViewById(R.id.ivDivider);
		ivVoiceOrLocate = (ImageView) view.findViewById(R.id.ivVoiceOrLocate);
		pbProgress = (ProgressBar) view.findViewById(R.id.pbSearchProgress);

		acAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
				//do nothing
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				//do nothing
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text shows the voice/locate button, and any text shows the clear button
				// instead.
				setCurrentSideIcon(TextUtils.isEmpty(editable) ? ICON_NORMAL : ICON_CLEAR);
			}
		});

		acAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				GooglePlacesAutocompleteResponse.Prediction prediction = (GooglePlacesAutocompleteResponse.Prediction) adapterView.getItemAtPosition(pos);

				// setText is used so the chosen description does not start a new autocomplete
				// query.
				setText(prediction.getDescription());
				hideKeyboard();

				// The placeholder row has no place id, so choosing it only sets the text.
				if (prediction.getPlaceId() != null) {
					runPlaceDetailsRequest(prediction);
				}
			}
		});

		acAddress.setDropDownBackgroundResource(R.drawable.field_dropdown_with_shadow);

		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Emptying the text also resets the side icon through the watcher, and the
				// listener gets null location and bounds to mean "no result".
				acAddress.setText("");
				if (mListener != null) {
					mListener.onSearchResultChanged(null, null);
				}
			}
		});

		if (mMode == MODE_VOICE) {
			ivVoiceOrLocate.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_voice_search_api_holo_light));
			ivVoiceOrLocate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
						startActivityForResult(intent, CODE_SPEECH);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), R.string.no_speech_engine, Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (mMode == MODE_LOCATE) {
			ivVoiceOrLocate.setImageDrawable(getResources().getDrawable(R.drawable.selector_btn_searchbox_target));
			ivVoiceOrLocate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// With no client yet, one is built and the callback waits for connection. A
					// connected client answers at once. A connecting one just marks the callback
					// as pending.
					if (mLocationClient == null) {
						isLocationCallbackPending = true;
						getCurrentLocation();

					} else if (mLocationClient.isConnected()) {
						fireCurrentLocationCallback();

					} else if (mLocationClient.isConnecting()) {
						isLocationCallbackPending = true;
					}
				}
			});
		}

		setCurrentSideIcon(ICON_NORMAL);

		// On the first view creation the layout's hint becomes the default. A hint set earlier
		// through setHint is applied instead.
		if (mHint != null) {
			acAddress.setHint(mHint);
		} else {
			mHint = acAddress.getHint().toString();
		}

		return view;
	}

	private void fireCurrentLocationCallback() {
		if (PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false)) {
			Location location = LocationServices.FusedLocationApi.getLastLocation(mLocationClient);

			if (location != null && mListener != null) {
				// The listener gets the coordinates right away with no bounds, and the readable
				// address follows later through the address listener.
				mListener.onSearchResultChanged(new LatLng(location.getLatitude(), location.getLongitude()), null);

				// The address key is reset before the lookup so this location's request is not
				// continued under an earlier lookup's key.
				resetCacheKey(CACHE_KEY_ADDRESS);
				executeOrContinueRequest(new GoogleGetLocationAddressRequest(getString(R.string.GOOGLE_SERVER_API_KEY), location,
								Locale.getDefault().getCountry().toLowerCase()), getOrCreateCacheKey(CACHE_KEY_ADDRESS),
						new GoogleLocationAddressRequestListener());
				// The "resolving" hint stays until either path of the address listener puts mHint
				// back.
				acAddress.setHint(R.string.resolving_address);
			}
		}
	}

	public <T extends ListAdapter & Filterable> void setText(String text) {
		// AutoCompleteTextView filters whenever text is set while it has an adapter. Detaching the
		// adapter around setText fills the box without opening the dropdown.
		T adapter = (T) acAddress.getAdapter();
		acAddress.setAdapter((T) null);
		acAddress.setText(text);
		acAddress.setAdapter(adapter);
	}

	public String getText() {
		return acAddress.getText().toString();
	}

	public void setListener(OnSearchResultChangeListener listener) {
		mListener = listener;
	}

	private void runPlaceDetailsRequest(GooglePlacesAutocompleteResponse.Prediction prediction) {
		// The progress icon stays until the details listener reports success or failure.
		setCurrentSideIcon(ICON_PROGRESS);
		resetCacheKey(CACHE_KEY_PLACE_DETAILS);
		executeOrContinueRequest(new GooglePlacesDetailsRequest(getString(R.string.GOOGLE_SERVER_API_KEY),
						prediction.getPlaceId()), getOrCreateCacheKey(CACHE_KEY_PLACE_DETAILS),
				new GooglePlacesDetailsRequestListener());
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new location client, and so a new adapter, is created on every resume, since onPause
		// disconnects the old one.
		getCurrentLocation();

		// Reattaches listeners to requests started before a pause so their results still reach
		// this fragment.
		continueRequest(GooglePlacesDetailsResponse.class, getOrCreateCacheKey(CACHE_KEY_PLACE_DETAILS),
				new GooglePlacesDetailsRequestListener());
		continueRequest(GoogleLocationAddressResponse.class, getOrCreateCacheKey(CACHE_KEY_ADDRESS),
				new GoogleLocationAddressRequestListener());
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}

		// Restores the normal hint in case the "resolving address" hint was still showing.
		acAddress.setHint(mHint);

		isOnResumeFired = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_SPEECH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first recognizer match is used. If the fragment is not marked resumed, the
				// text waits in mVoiceText for setAutocompleteAdapter.
				mVoiceText = matches.get(0);
				if (isOnResumeFired) {
					acAddress.setText(mVoiceText);
					acAddress.showDropDown();
					mVoiceText = null;
				}
			}
		}
	}

	private void getCurrentLocation() {
		if (PermissionHelper.checkForPermission(getActivity(), PermissionHelper.getMapPermissions(), false)) {
			// Without map permissions, or if connecting fails, the adapter gets a null location,
			// so autocomplete still works but without a location bias.
			mLocationClient = new GoogleApiClient.Builder(getActivity())
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle bundle) {
							// The adapter is created after connecting, so searches are biased
							// by the last location, which may be null.
							setAutocompleteAdapter(LocationServices.FusedLocationApi.getLastLocation(mLocationClient));
							if (isLocationCallbackPending) {
								fireCurrentLocationCallback();
							}

							isLocationCallbackPending = false;
						}

						@Override
						public void onConnectionSuspended(int cause) {
							isLocationCallbackPending = false;
						}
					})
					.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult connectionResult) {
							setAutocompleteAdapter(null);
							isLocationCallbackPending = false;
						}
					})
					.addApi(LocationServices.API)
					.build();

			mLocationClient.connect();
		} else {
			setAutocompleteAdapter(null);
		}
	}

	private void setAutocompleteAdapter(Location location) {
		// A new adapter replaces any previous one on every call, with no place-type filter.
		acAddress.setAdapter(new GooglePlacesAutocompleteAdapter<>(this, location, null));
		// Pending speech text is applied only now, so showDropDown has an adapter to query.
		if (mVoiceText != null) {
			acAddress.setText(mVoiceText);
			acAddress.showDropDown();
			mVoiceText = null;
		}
	}

	private void setCurrentSideIcon(int icon) {
		switch (icon) {
			case ICON_NORMAL:
				mPrevIcon = icon;
				// In MODE_NONE the voice/locate button is left hidden and only the divider's
				// visibility changes.
				if (mMode != MODE_NONE) {
					ivDivider.setVisibility(View.VISIBLE);
					ivVoiceOrLocate.setVisibility(View.VISIBLE);
				} else {
					ivDivider.setVisibility(View.INVISIBLE);
				}
				ivClear.setVisibility(View.INVISIBLE);
				pbProgress.setVisibility(View.INVISIBLE);
				break;
			case ICON_CLEAR:
				mPrevIcon = icon;
				ivDivider.setVisibility(View.VISIBLE);
				ivClear.setVisibility(View.VISIBLE);
				ivVoiceOrLocate.setVisibility(View.INVISIBLE);
				pbProgress.setVisibility(View.INVISIBLE);
				break;
			case ICON_PROGRESS:
				ivDivider.setVisibility(View.VISIBLE);
				pbProgress.setVisibility(View.VISIBLE);
				ivClear.setVisibility(View.INVISIBLE);
				ivVoiceOrLocate.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * It can be called before the view exists; the value is then applied in onCreateView.
	 */
	public void setHint(String hint) {
		mHint = hint;
		if (acAddress != null) {
			acAddress.setHint(mHint);
		}
	}

	private class GooglePlacesDetailsRequestListener extends PRequestListener<GooglePlacesDetailsResponse> {

		protected GooglePlacesDetailsRequestListener() {
			super(GooglePlacesSearchFragment.this);
		}

		@Override
		public void onSuccess(GooglePlacesDetailsResponse response) {
			// A response without a name leaves the text and listener untouched, but the icon still
			// switches to clear.
			if (response.getName() != null) {
				setText(response.getName());
				if (mListener != null) {
					mListener.onSearchResultChanged(response.getLocation(), response.getBounds());
				}
			}

			setCurrentSideIcon(ICON_CLEAR);
		}

		@Override
		public void onFailure(PResponse error) {
			// On failure the icon goes back to normal, though the box still shows the picked
			// description.
			setCurrentSideIcon(ICON_NORMAL);
		}
	}

	private class GoogleLocationAddressRequestListener extends PRequestListener<GoogleLocationAddressResponse> {

		protected GoogleLocationAddressRequestListener() {
			super(GooglePlacesSearchFragment.this);
		}

		@Override
		public void onSuccess(GoogleLocationAddressResponse response) {
			// A response that is not OK takes the same path as a failed request.
			if (!response.isOK()) {
				onFailure(response);
				return;
			}
			String address = response.getAddress();
			if (TextUtils.isEmpty(address)) {
				address = getString(R.string.current_location);
			} else {
				// Only the first part of the split address is shown, and a trailing comma is
				// dropped, so "Main St 5," becomes "Main St 5".
				address = RouteUtils.splitAlgorithmMain.splitAddress(address)[0];
				if (address.endsWith(",")) {
					address = address.substring(0, address.length() - 1);
				}
			}
			setText(address);
			acAddress.setHint(mHint);

		}

		@Override
		public void onFailure(PResponse error) {
			// When the address cannot be resolved, a generic "current location" label fills the
			// box.
			setText(getString(R.string.current_location));
			acAddress.setHint(mHint);
		}
	}

	public interface OnSearchResultChangeListener {
		/**
		 * Called with both values after a place lookup, with location only from the locate button,
		 * and with both null when the box is cleared.
		 */
		void onSearchResultChanged(LatLng location, LatLngBounds locationExtent);
	}

	@Override
	public void showProgress(boolean show) {
		// The autocomplete adapter also calls this from its filter, so typing shows the same
		// progress icon as a details request.
		isBusy = show;
		setCurrentSideIcon(show ? ICON_PROGRESS : mPrevIcon);
	}

	@Override
	public boolean isBusy() {
		return isBusy;
	}
}
