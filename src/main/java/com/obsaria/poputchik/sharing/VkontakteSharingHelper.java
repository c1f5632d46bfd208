/*
 * Shares to VK through the VK Android SDK: a wall post with an optional photo, the current user
 * id, the friends list, or a private message. makeRequest reads a token saved under TOKEN_KEY,
 * initializes the SDK with a listener, and asks for authorization with SCOPE when the token is
 * missing or expired. The listener callbacks that deliver a usable token pass it, with the
 * requested type, to processRequestType, which either reports the user id or dispatches to
 * publish, getFriendsList or sendMessage. Each request reports back through mListener. onResume,
 * onDestroy and onActivityResult forward the host activity's events to VKUIHelper.
 */
package com.obsaria.poputchik.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKRequest.HttpMethod;
import com.vk.sdk.api.VKRequest.VKProgressType;
import com.vk.sdk.api.VKRequest.VKRequestListener;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.ArrayList;
import java.util.List;

public class VkontakteSharingHelper extends SharingHelper {
	private static final String TOKEN_KEY = "VK_ACCESS_TOKEN";
	/**
	 * Permissions requested at authorization: wall posting, photo upload and message sending.
	 */
	private static final String[] SCOPE = new String[] { "wall", "photos", "messages" };

	private final String mAppID;

	public VkontakteSharingHelper(Activity activity, String screenName, String appID) {
		super(activity, screenName);
		mAppID = appID;
	}



	@Override
	protected void makeRequest(final SharingHelper.RequestType type) {
		final Activity activity = getActivity(true);

		if (activity != null) {
			// Null when no token has been saved yet.
			VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(activity, TOKEN_KEY);

			// Which callback fires depends on the SDK; onReceiveNewToken, onAcceptUserToken and
			// onRenewAccessToken all carry out the captured request type.
			VKSdk.initialize(new VKSdkListener() {
				@Override
		        public void onCaptchaError(VKError captchaError) {
		            // Unlike the other errors here, a captcha error is reported with true as the
		            // second argument, alongside the captcha dialog.
		            new VKCaptchaDialog(captchaError).show();
		            if (mListener != null) {
		            	mListener.onError(captchaError.errorMessage, true);
		            }
		        }

				@Override
				public void onTokenExpired(VKAccessToken expiredToken) {
				}

				@Override
				public void onAccessDenied(VKError authorizationError) {
					if (mListener != null) {
		            	mListener.onError(authorizationError.errorMessage, false);
		            }
				}

				@Override
				public void onReceiveNewToken(VKAccessToken newToken) {
					Activity activity = getActivity(false);

					if (activity != null) {
						// Saving the token lets later calls reuse it without authorizing again.
						newToken.saveTokenToSharedPreferences(activity, TOKEN_KEY);
						processRequestType(newToken, type);
					}
				}

				@Override
				public void onAcceptUserToken(VKAccessToken token) {
					processRequestType(token, type);
				}

				@Override
				public void onRenewAccessToken(VKAccessToken token) {
					processRequestType(token, type);
				}
			}, mAppID, token);

			// initialize gets the saved token either way; authorization is only started when it is
			// absent or expired.
			if (token == null || token.isExpired()) {
				VKSdk.authorize(SCOPE);
			}
		}
	}

	private void processRequestType(VKAccessToken token, RequestType type) {
		// A GET_PROFILE request with no listener, or an unknown type, does nothing.
		if (type == RequestType.PUBLISH) {
			publish(token.userId);
		}
		else if (type == RequestType.GET_PROFILE && mListener != null) {
			mListener.onSuccess(token.userId);
		}
		else if (type == RequestType.GET_FRIENDS) {
			getFriendsList(token.userId);
		}
		else if (type == RequestType.SEND_MESSAGE) {
			// Sends mMessage to the id held in mUser, from the authorized user.
			sendMessage(token.userId, mUser.mId, mMessage);
		}
	}

	@Override
	public void onResume() {
	    Activity activity = getActivity(false);

	    if (activity != null) {
		    VKUIHelper.onResume(activity);
	    }
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity(false);

		if (activity != null) {
			VKUIHelper.onDestroy(activity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // requestCode is not checked, so every non-OK result reaching this helper is reported as
	    // cancelled and never passed on to the SDK.
	    if (resultCode != Activity.RESULT_OK) {
		    if (mListener != null) {
	        	mListener.onError("Cancelled by user", false);
	        }
	    }
	    else {
		    VKUIHelper.onActivityResult(requestCode, resultCode, data);
	    }
	}


	private void publish(final String ownerId) {
		// Checks run in order: nothing to share, then a missing owner id; after that an image goes
		// through upload first, while text alone is posted directly.
		if (mMessage == null && mImage == null) {
			if (mListener != null) {
				mListener.onError("Empty share!", false);
			}
		}
		else if (ownerId == null) {
			if (mListener != null) {
				mListener.onError("No owner id!", false);
			}
		}
		else if (mImage != null) {
			uploadImage(ownerId);
		}
		else {
			// A photo id of 0 tells postOnWall to add no attachment.
			postOnWall(ownerId, 0);
		}
	}


	private void uploadImage(final String ownerId) {
		VKRequest request = VKApi.uploadWallPhotoRequest(
			(new VKUploadImage(mImage, VKImageParameters.jpgImage(0.9f))),
			0,
			0);
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				VKPhotoArray photoArr = (VKPhotoArray)response.parsedModel;
				// Only the first photo in the upload response is attached.
				VKApiPhoto photoModel = photoArr.get(0);
				postOnWall(ownerId, photoModel.id);
			}

			@Override
			public void onError(VKError error) {
				if (mListener != null) {
	            	mListener.onError(error.errorMessage, false);
				}
			}
		});
	}

	private void postOnWall(final String ownerId, long photoId) {
		// The wall posted to is the authorized user's own, since ownerId is token.userId.
		VKParameters parameters =  VKParameters.from("owner_id", ownerId);

		if (mMessage != null) {
			parameters.put("message", mMessage);
		}

		if (photoId != 0) {
			// Example: ownerId "-123" and photoId 45 give "photo123_45"; the minus sign is
			// removed.
			parameters.put("attachments", String.format("photo%s_%d", ownerId.replace("-", ""), photoId));
		}

		VKRequest request = VKApi.wall().post(parameters);
		request.executeWithListener(new VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {
				if (mListener != null) {
	            	mListener.onSuccess(response);
				}
			}

			@Override
			public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
			}

			@Override
			public void onError(VKError error) {
				if (mListener != null) {
	            	mListener.onError(error.errorMessage, false);
				}
			}

			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
			}
		});
	}

	private void getFriendsList(final String ownerId) {
        VKParameters parameters =  VKParameters.from("owner_id", ownerId);
        // Asks for the photo and sex fields, which getPhoto and getGender read, with friends
        // sorted by name.
        parameters.put("fields", "photo,sex");
        parameters.put("order", "name");
        VKRequest request = VKApi.friends().get(parameters);

        request.executeWithListener(new VKRequestListener() {
        	@Override
        	public void onComplete(VKResponse response) {
        		if (mListener != null) {
        			VKUsersArray users = (VKUsersArray)response.parsedModel;
        			List<UserInfo> friends = new ArrayList<UserInfo>();

        			for (VKApiUserFull user : users) {
        				// Each friend becomes a UserInfo with its id as a string, its toString
        				// text, its photo field and its mapped gender, with null in the remaining
        				// positions.
        				friends.add(new UserInfo(String.valueOf(user.getId()), user.toString(), null, getPhoto(user), null, getGender(user)));
        			}

        			// The list is empty when the user has no friends.
        			mListener.onSuccess(friends);
        		}
        	}
        	@Override
			public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
			}
        	@Override
	        public void onError(VKError error) {
	        	if (mListener != null) {
	            	mListener.onError(error.errorMessage, false);
				}
	        }
        	@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
			}
        });
	}

	private void sendMessage(final String ownerId, String userId, String messageStr) {
        VKParameters parameters =  VKParameters.from("owner_id", ownerId);
        parameters.put("user_id", userId);
        parameters.put("message", messageStr);
        // messages.send is called by method name with an HTTP GET.
        VKRequest message = new VKRequest("messages.send", parameters, HttpMethod.GET);

        message.executeWithListener(new VKRequestListener() {
        	@Override
        	public void onComplete(VKResponse response) {
        		if (mListener != null) {
        			mListener.onSuccess(response);
        		}
        	}
        	@Override
			public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
			}
        	@Override
	        public void onError(VKError error) {
	        	if (mListener != null) {
	            	mListener.onError(error.errorMessage, false);
				}
	        }
        	@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
			}
        });
	}


	// Maps the VK sex code: 0 -> -1, 1 -> 1, anything else -> 0.
	private int getGender(VKApiUserFull user) {
		// The default of 0 covers every sex code other than 0 and 1.
		int res = 0;

		if (user.sex == 0) {
			res = -1;
		}
		else if (user.sex == 1) {
			res = 1;
		}

		return res;
	}

	private String getPhoto(VKApiUserFull user) {
		// optString returns an empty string, not null, when the photo field is missing.
		return user.fields.optString("photo");
	}


	@Override
	public Intent getProfileViewIntent(String id) {
		// The numeric id is appended after "/id".
		Uri address = Uri.parse("http://vk.com/id" + id);
	    return new Intent(Intent.ACTION_VIEW, address);
	}


	@Override
	public Intent getGroupViewIntent(String id) {
		// The id is appended directly as the URL path.
		Uri address = Uri.parse("http://vk.com/" + id);
		return new Intent(Intent.ACTION_VIEW, address);
	}

}
