/*
 * Connects the app's sharing calls to the VK SDK. makeRequest loads a saved access token,
 * initializes the SDK with a listener, and starts authorization when no usable token exists. The
 * token callbacks (new, accepted, renewed) pass the requested action to processRequestType, which
 * posts to the wall (uploading a photo first if one is set), fetches friends or the own profile,
 * sends a message, or returns the user id or raw token. Results and failures go to the inherited
 * mListener, and every use of it is null-checked. The hosting activity must forward onResume,
 * onDestroy and onActivityResult so the SDK can finish authorization.
 */
package com.obsaria.poputchik.ui.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKApiUserFull;
import com.vk.sdk.api.model.VKList;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class VkontakteSharingHelper extends SharingHelper {

    /**
     * Shared-preferences key used both to read the token in makeRequest and to save it in
     * onReceiveNewToken. The two must match, or a saved token is never found on the next request.
     */
    private static final String TOKEN_KEY = "VK_ACCESS_TOKEN";

    /**
     * Permissions requested on authorization for every request type except GET_TOKEN, which passes
     * null instead of this array.
     */
    private static final String[] SCOPE = new String[]{
            "wall",
            "photos",
            "messages"
    };

    /**
     * VK application id, handed to VKSdk.initialize on every request.
     */
    private final String mAppID;

    public VkontakteSharingHelper(Activity activity, String name, String appID) {
        super(activity, name);

        mAppID = appID;
    }

    @Override
    protected void makeRequest(final RequestType requestType) {
        Activity activity = getActivity(true);
        if (activity != null) {
            // Null when no token has been saved yet. It is passed to initialize and also decides
            // below whether authorization must start.
            VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(activity, TOKEN_KEY);
            VKSdk.initialize(new VKSdkListener() {
                @Override
                public void onCaptchaError(VKError captchaError) {
                    // Shows the SDK's captcha dialog and still reports the error. This is the only
                    // onError call in the class that passes true as the second argument; all
                    // others pass false.
                    new VKCaptchaDialog(captchaError).show();
                    if (mListener != null) {
                        mListener.onError(captchaError.errorMessage, true);
                    }
                }

                // Left empty, so an expired token triggers nothing here. Expiry is handled in
                // makeRequest, which authorizes again when the stored token has expired.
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
                    // The new token is saved and the request carried out only while an activity is
                    // still available. Otherwise the token is dropped and no result is reported.
                    Activity activity = getActivity(false);
                    if (activity != null) {
                        newToken.saveTokenToSharedPreferences(activity, TOKEN_KEY);
                        processRequestType(newToken, requestType);
                    }
                }

                @Override
                public void onAcceptUserToken(VKAccessToken token) {
                    processRequestType(token, requestType);
                }

                @Override
                public void onRenewAccessToken(VKAccessToken token) {
                    processRequestType(token, requestType);
                }

            }, mAppID, token);

            // Authorization runs only without a usable token. With a valid token, the request
            // continues through the listener callbacks above. GET_TOKEN authorizes with a null
            // scope, all other types with SCOPE.
            if (token == null || token.isExpired()) {
                VKSdk.authorize(requestType == RequestType.GET_TOKEN ? null : SCOPE);
            }
        }
    }

    /**
     * Dispatches on the request type, using token.userId as the acting user. SEND_MESSAGE reads
     * the inherited mUser and mMessage, so those must be set before the request. GET_MY_PROFILE
     * receives the whole token so the access token can go into the returned UserInfo. A type not
     * listed here does nothing.
     */
    private void processRequestType(VKAccessToken token, RequestType requestType) {
        if (requestType == RequestType.PUBLISH) {
            publish(token.userId);
        } else if (requestType == RequestType.GET_USER_ID) {
            if (mListener != null) {
                mListener.onSuccess(token.userId);
            }
        } else if (requestType == RequestType.GET_FRIENDS) {
            getFriendsList(token.userId);
        } else if (requestType == RequestType.SEND_MESSAGE) {
            sendMessage(token.userId, mUser.mId, mMessage);
        } else if (requestType == RequestType.GET_TOKEN) {
            if (mListener != null) {
                mListener.onSuccess(token.accessToken);
            }
        } else if (requestType == RequestType.GET_MY_PROFILE) {
            getMyProfile(token);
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
        // Any result other than RESULT_OK is reported as a cancellation and is never forwarded to
        // the SDK. Only successful results reach VKUIHelper, which finishes authorization.
        if (resultCode != Activity.RESULT_OK) {
            if (mListener != null) {
                mListener.onError("Cancelled by user", false);
            }
        } else {
            VKUIHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks run in order: first empty content, then a missing owner, then the choice of path.
     * With an image the photo is uploaded first; text alone is posted with photo id 0, which means
     * no attachment.
     */
    private void publish(String ownerID) {
        if (mMessage == null && mImage == null) {
            if (mListener != null) {
                mListener.onError("Empty share!", false);
            }
        } else if (ownerID == null) {
            if (mListener != null) {
                mListener.onError("No owner id!", false);
            }
        } else if (mImage != null) {
            uploadImage(ownerID);
        } else {
            postOnWall(ownerID, 0);
        }
    }

    /**
     * Uploads mImage as a JPEG at quality 0.9. On success, the id of the first photo in the
     * response is passed to postOnWall; an upload error ends the share without posting.
     */
    private void uploadImage(final String ownerID) {
        VKRequest request = VKApi.uploadWallPhotoRequest(
                new VKUploadImage(mImage, VKImageParameters.jpgImage(0.9f)),
                0,
                0);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                postOnWall(ownerID, photoModel.id);
            }

            @Override
            public void onError(VKError error) {
                if (mListener != null) {
                    mListener.onError(error.errorMessage, false);
                }
            }
        });
    }

    /**
     * Builds the wall.post parameters. The message is added only when set. The attachment is added
     * only when photoID is non-zero, and it joins the photo reference and mReference with a comma.
     * For example, owner "-12345", photo 678 and reference R give "photo12345_678,R", because the
     * minus sign is stripped.
     */
    private void postOnWall(final String ownerID, long photoID) {
        VKParameters params = VKParameters.from("owner_id", ownerID);
        if (mMessage != null) {
            params.put("message", mMessage);
        }

        if (photoID != 0) {
            params.put("attachments", TextUtils.join(",",
                    new String[]{
                            String.format(Locale.US, "photo%s_%d", ownerID.replace("-", ""), photoID),
                            mReference
                    })
            );
        }

        VKRequest request = VKApi.wall().post(params);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (mListener != null) {
                    mListener.onSuccess(response);
                }
            }

            @Override
            public void onError(VKError error) {
                if (mListener != null) {
                    mListener.onError(error.errorMessage, false);
                }
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    /**
     * Requests the user's friends, with photo and sex, sorted by name. Each friend becomes a
     * UserInfo with a null token, and the whole list is delivered in one onSuccess call. Nothing
     * is converted when no listener is set.
     */
    private void getFriendsList(String ownerID) {
        VKParameters params = VKParameters.from("owner_id", ownerID);
        params.put("fields", "photo,sex");
        params.put("order", "name");

        VKRequest request = VKApi.friends().get(params);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (mListener != null) {
                    VKUsersArray users = (VKUsersArray) response.parsedModel;
                    List<UserInfo> friendsList = new ArrayList<UserInfo>();

                    for (VKApiUserFull user : users) {
                        friendsList.add(new UserInfo(String.valueOf(user.getId()),
                                null,
                                user.first_name,
                                user.last_name,
                                getFullName(user),
                                user.bdate,
                                getPhoto(user),
                                getGender(user)));
                    }
                    mListener.onSuccess(friendsList);
                }
            }

            @Override
            public void onError(VKError error) {
                if (mListener != null) {
                    mListener.onError(error.errorMessage, false);
                }
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    /**
     * Calls messages.send over GET with the sender, recipient and text. The raw VKResponse is
     * passed to the listener on success.
     */
    private void sendMessage(String ownerID, String userID, String message) {
        VKParameters params = VKParameters.from("owner_id", ownerID);
        params.put("user_id", userID);
        params.put("message", message);

        VKRequest request = new VKRequest("messages.send", params, VKRequest.HttpMethod.GET);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (mListener != null) {
                    mListener.onSuccess(response);
                }
            }

            @Override
            public void onError(VKError error) {
                if (mListener != null) {
                    mListener.onError(error.errorMessage, false);
                }
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    /**
     * users.get with no user ids, asking for photo, sex and birth date. Only the first parsed user
     * is used. Unlike the friends list, the resulting UserInfo carries the access token.
     */
    private void getMyProfile(final VKAccessToken token) {
        VKParameters params = new VKParameters();
        params.put("fields", "photo,sex,bdate");

        VKRequest request = VKApi.users().get(params);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (mListener != null) {
                    VKList parsedUsers = (VKList) response.parsedModel;
                    VKApiUserFull user = (VKApiUserFull) parsedUsers.get(0);

                    mListener.onSuccess(new UserInfo(String.valueOf(user.getId()),
                            token.accessToken,
                            user.first_name,
                            user.last_name,
                            getFullName(user),
                            user.bdate,
                            getPhoto(user),
                            getGender(user)));
                }
            }

            @Override
            public void onError(VKError error) {
                if (mListener != null) {
                    mListener.onError(error.errorMessage, false);
                }
            }

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
            }
        });
    }

    /**
     * Reads the photo URL from the raw JSON fields. optString returns an empty string when the key
     * is missing.
     */
    public static String getPhoto(VKApiUserFull user) {
        return user.fields.optString("photo");
    }

    /**
     * Maps VK sex codes to the app's convention: 0 becomes -1 (unspecified), 1 becomes 1, and any
     * other value, for example 2, becomes 0. AvatarView.getDefaultUserAvatar treats 0 as male and
     * 1 as female.
     */
    private int getGender(VKApiUserFull user) {
        return user.sex == 0 ? -1 : user.sex == 1 ? 1 : 0;
    }

    /**
     * Prefers a full_name value from the raw JSON. When the key is absent, getString throws
     * JSONException and the name falls back to the first name, a space and the last name.
     */
    private String getFullName(VKApiUserFull user){
        String fullName;
        try {
            fullName = user.fields.getString("full_name");
        } catch (JSONException e) {
            fullName = user.first_name + " " + user.last_name;
        }

        return fullName;
    }


    /**
     * Builds an ACTION_VIEW intent for a profile page by appending the id after the "id" path
     * prefix.
     */
    @Override
    public Intent getProfileViewIntent(String id) {
        Uri address = Uri.parse("http://vk.com/id" + id);
        return new Intent(Intent.ACTION_VIEW, address);
    }

    /**
     * Builds an ACTION_VIEW intent for a group page, using the group name directly as the path.
     */
    @Override
    public Intent getGroupViewIntent(String name) {
        Uri address = Uri.parse("http://vk.com/" + name);
        return new Intent(Intent.ACTION_VIEW, address);
    }
}
