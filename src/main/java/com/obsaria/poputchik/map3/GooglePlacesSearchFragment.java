/*
 * Hosts a place search field: typing fills suggestions through GooglePlacesAutocompleteAdapter,
 * and picking one with a place id runs a place details request whose location and bounds go to the
 * registered listener. Each onResume subscribes to the fragment's task results and connects a new
 * LocationClient; on connect, or on failure with a null location, a fresh autocomplete adapter is
 * attached. onPause unsubscribes and disconnects. Speech recognizer text is applied at once when
 * resumed, or held until the adapter is set. Clear and voice icons swap depending on whether the
 * field is empty.
 */
package com.obsaria.poputchik.map3;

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

import com.obsaria.poputchik.InnerFragment;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.api.google.GooglePlacesAutocompleteResponse;
import com.obsaria.poputchik.api.google.GooglePlacesDetailsCommand;
import com.obsaria.poputchik.api.google.GooglePlacesDetailsResponse;
import com.obsaria.poputchik.api.google.GooglePlacesDetailsResponse2;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class GooglePlacesSearchFragment extends InnerFragment {	
	/**
	 * Request code that lets onActivityResult recognize the speech recognizer's reply.
	 */
	private static final int CODE_SPEECH = 10101;
	
	private OnSearchResultChangeListener mListener;
	private AutoCompleteTextView acAddress;
	private ImageView ivClear, ivVoice;
	private ProgressBar pbProgress;
	private View flButtonContainer;
	/**
	 * Recognized text waiting to be applied; cleared once it is put into the field.
	 */
	private String mVoiceText;
	private LocationClient mLocationClient;
	/**
	 * True between onResume and onPause; tells onActivityResult whether the field can take the
	 * text immediately.
	 */
	private boolean isOnResumeFired;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_google_places_search, container, false);
		acAddress = (AutoCompleteTextView) view.findViewById(R.id.acAddress);
		ivClear = (ImageView) view.findViewById(R.id.ivClear);
		ivVoice = (ImageView) view.findViewById(R.id.ivVoice);
		pbProgress = (ProgressBar) view.findViewById(R.id.pbSearchProgress);
		flButtonContainer = view.findViewById(R.id.flButtonContainer);
		acAddress.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty field shows the voice button, otherwise the clear button; only one of the
				// two is visible.
				if (TextUtils.isEmpty(s)) {
					ivVoice.setVisibility(View.VISIBLE);
					ivClear.setVisibility(View.INVISIBLE);
				} else {
					ivVoice.setVisibility(View.INVISIBLE);
					ivClear.setVisibility(View.VISIBLE);
				}
			}
		});
		acAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				GooglePlacesAutocompleteResponse.Prediction prediction = (GooglePlacesAutocompleteResponse.Prediction) adapterView.getItemAtPosition(pos);
				// Uses setText so filling in the chosen description does not start another
				// autocomplete request.
				setText(prediction.getDescription());
				hideKeyboard();
				// The placeholder has a null place id, so choosing it only sets text and sends no
				// details request.
				if (prediction.getPlaceId() != null)
					runPlaceDetailsRequest(prediction);
			}
		});
		acAddress.setDropDownBackgroundResource(R.drawable.field_dropdown_with_shadow);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acAddress.setText("");
			}
		});
		ivVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					startActivityForResult(intent, CODE_SPEECH);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getActivity(), R.string.no_speech_engine, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
			List<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Takes the first of the returned matches as the spoken text.
			String mString = texts.get(0);
			mVoiceText = mString;
			// Apply now if resumed, otherwise once the adapter is set
			if (isOnResumeFired) {
				acAddress.setText(mString);
				// Opens the suggestion list for the new text.
				acAddress.showDropDown();
				mVoiceText = null;
			}
		}
	}

	// Detaches the adapter while setting text so no autocomplete filtering is triggered
	@SuppressWarnings("unchecked")
	private <T extends ListAdapter & Filterable> void setText(String text) {
		// The cast to the intersection type fits setAdapter's generic bound; the same adapter is
		// reattached after the text is set.
		T adapter = (T) acAddress.getAdapter();
		acAddress.setAdapter(null);
		acAddress.setText(text);
		acAddress.setAdapter(adapter);
	}

	public void setListener(OnSearchResultChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Handles the place details reply: on success the place name replaces the text without
	 * filtering and the listener receives location and bounds; the location progress is hidden on
	 * every outcome.
	 */
	private SuperCommand.Client mClient = new SuperCommand.Client() {
		@Override
		public void onResult(SuperCommand sc, boolean isRequestAndParsingSuccess) {
			ServerSuperCommand ssc = (ServerSuperCommand) sc;
			if (!handleError(sc, isRequestAndParsingSuccess, dialogModel())) {
				GooglePlacesDetailsResponse gdr = ((GooglePlacesDetailsResponse2) ssc.getBaseResponse2()).getResponse();
				if (gdr.getName() != null)
					setText(gdr.getName());
				if (mListener != null)
					mListener.onSearchResultChanges(gdr.getLocation(), gdr.getBounds());
			}
			showLocationProgress(false);
		}
	};

	private void runPlaceDetailsRequest(GooglePlacesAutocompleteResponse.Prediction prediction) {
		// Shown here and hidden in mClient's onResult.
		showLocationProgress(true);
		addTask(mClient, getFragmentTag(), new GooglePlacesDetailsCommand(getString(R.string.GOOGLE_SERVER_API_KEY), prediction.getPlaceId()));
	}

	@Override
	public void onResume() {
		// Set before the service task runs, so speech text delivered from now on goes straight to
		// the field.
		isOnResumeFired = true;
		super.onResume();
		// Subscribing and the location lookup both wait until loadServiceTask runs this runnable.
		loadServiceTask(new Runnable() {
			@Override
			public void run() {
				subscribe(getFragmentTag());
				getCurrentLocation();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		unsubscribe(getFragmentTag());
		if (mLocationClient != null)
			mLocationClient.disconnect();
		// Later speech results are held in mVoiceText instead of being applied.
		isOnResumeFired = false;
	}

	public interface OnSearchResultChangeListener {
		void onSearchResultChanges(LatLng location, LatLngBounds bounds);
	}

	private void getCurrentLocation() {
		// A new client is built on each resume and kept so onPause can disconnect it.
		mLocationClient = new LocationClient(getBaseActivity(), new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				setAutocompleteAdapter(mLocationClient.getLastLocation());
			}

			@Override
			public void onDisconnected() {

			}
		}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				// Without a location the adapter is still attached, and its requests carry a null
				// location.
				setAutocompleteAdapter(null);
			}
		});
		mLocationClient.connect();
	}

	private void setAutocompleteAdapter(Location location) {
		// A fresh adapter replaces any earlier one; place types are left null.
		acAddress.setAdapter(new GooglePlacesAutocompleteAdapter(this, location, null));
		// Applies speech text that arrived before the adapter existed and shows its suggestions.
		if (mVoiceText != null) {
			acAddress.setText(mVoiceText);
			acAddress.showDropDown();
			mVoiceText = null;
		}
	}

	public void showLocationProgress(boolean show) {
		// The progress bar and the button container swap, so only one of them is visible.
		pbProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		flButtonContainer.setVisibility(show ? View.GONE : View.VISIBLE);
	}
}
