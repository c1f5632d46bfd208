/*
 * Connects server commands to the local content-provider cache. Each async method builds a
 * SuperCommand.Client and queues a command through addTask or addTask2. When the activity's
 * handleError reports no error, an AsyncTask writes the server data to the provider off the main
 * thread. onPostExecute then re-reads the provider and passes the rows to the caller's success
 * callback on the main thread. The cached getters instead read the provider synchronously, and
 * guest users get fake cursors. getRequestsAsync chains into getUsersAsync, and the accept, reject
 * and delete calls share runRequestCmd.
 */
package com.obsaria.poputchik.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obsaria.poputchik.BaseActivity;
import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.UserUtils;
import com.obsaria.poputchik.bids.DARResponse;
import com.obsaria.poputchik.bids.ResponseBid;
import com.obsaria.poputchik.bids.ResponseUsers;
import com.obsaria.poputchik.bids.SuperCommandBid_D_A_R;
import com.obsaria.poputchik.bids.SuperCommandBidsGet;
import com.obsaria.poputchik.bids.SuperCommandUsersGet;
import com.obsaria.poputchik.hitchers.SuperCommandHitchers;
import com.obsaria.poputchik.news.ResponseNews;
import com.obsaria.poputchik.news.RestSuperCommandNews;
import com.obsaria.poputchik.preferences.HostPortManager;
import com.obsaria.poputchik.server.BaseResponse;
import com.obsaria.poputchik.server.BaseRestSuperCommand;
import com.obsaria.poputchik.server.RestOptions;
import com.obsaria.poputchik.server.ServerSuperCommand;
import com.obsaria.poputchik.server.SuperCommand;
import com.obsaria.poputchik.utils.DBQueryErrorCallback;
import com.obsaria.poputchik.utils.DBQuerySuccessCallback;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DBQueryLayer {

    /**
     * Activity used for every content resolver call, for handleError and dialogModel, and for
     * queuing commands; it is held for the whole life of this instance.
     */
    private BaseActivity mActivity;

    private DBQueryLayer(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Each call builds a new layer bound to the given activity, so no state is shared between
     * callers.
     */
    public static DBQueryLayer getInstance(BaseActivity activity) {
        return new DBQueryLayer(activity);
    }

    /*
    * Получение попутчиков из кэша(бд)
    * Не асинхронный метод
    * работает, когда нет сети
     */
    public List<User> getCachedHitchers() {
        // Runs synchronously on the calling thread, so it still returns data when there is no
        // network. Guests read a fake cursor from the provider instead of stored rows.
        Cursor cursor;
        if (!UserUtils.isUserGuest(mActivity)) {
            // Hitchers are the user rows with status 0. getHitchersAsync replaces exactly this
            // set, so both methods must keep the same filter.
            cursor = mActivity.getContentResolver().query(PoputchikProvider.USER_URI, null,
                    String.format("%s=?", "status"), new String[] {String.valueOf(0)}, null);
        } else {
            cursor = PoputchikProvider.getFakeHitchersCursor(mActivity);
        }
        List<User> hitchers = User.getUsersFromCursor(cursor);
        // Rows are reversed after reading, so callers get them in the opposite order to the
        // cursor. getHitchersAsync does the same, keeping cached and fresh lists ordered alike.
        Collections.reverse(hitchers);
        return hitchers;
    }

    /*
    * Получение попутчиков
    * Получаем из сети и сохраняем в локальной БД
     */
    public void getHitchersAsync(final String fragmentTag, final DBQuerySuccessCallback<List<User>> successCallback,
                                 final DBQueryErrorCallback errorCallback) {
        SuperCommand.Client mClient = new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                // The branch runs only when handleError returns false, which is treated as
                // success. Otherwise the optional error callback runs and nothing is stored.
                if (!mActivity.handleError(sc, requestParsingSuccess, mActivity.dialogModel())) {
                    final ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    final BaseResponse response = ssc.getBaseResponse();
                    new AsyncTask<Void, Void, Cursor>() {

                        @Override
                        protected Cursor doInBackground(Void... params) {
                            // Runs on a background thread. The response is cast to ResponseUsers
                            // because the command queued below is SuperCommandHitchers.
                            ResponseUsers ru = (ResponseUsers)response;
                            List<User> lu = ru.getUsers();
                            ContentValues contentValueses[] = new ContentValues[lu.size()];
                            for (int i = 0; i < lu.size(); i++) {
                                User user = lu.get(i);
                                contentValueses[i] = user.objectToContentValues();
                            }
                            ContentResolver content = mActivity.getContentResolver();
                            // Old hitchers are deleted before the bulk insert, so the stored set
                            // becomes exactly the server list. If the server returns an empty
                            // list, the cache ends up empty.
                            content.delete(PoputchikProvider.USER_URI,
                                    String.format("%s=?", "status"), new String[] {String.valueOf(0)});
                            content.bulkInsert(PoputchikProvider.INSERT_HITCHERS_URI, contentValueses);
                            // Re-queries after inserting, so the cursor reflects what the provider
                            // actually stored rather than the raw response objects.
                            return mActivity.getContentResolver().query(PoputchikProvider.USER_URI, null,
                                    String.format("%s=?", "status"), new String[] {String.valueOf(0)}, null);
                        }

                        @Override
                        protected void onPostExecute(Cursor cursor) {
                            // Runs on the main thread. The rows are reversed to match the order of
                            // getCachedHitchers.
                            List<User> hitchers = User.getUsersFromCursor(cursor);
                            Collections.reverse(hitchers);
                            successCallback.run(hitchers);
                        }
                    }.execute();
                } else {
                    if (errorCallback != null) {
                        errorCallback.run();
                    }
                }
            }
        };
        // Arguments after the command class are passed as alternating key and value pairs, here
        // operation=get_companions.
        addTask(mActivity, mClient, fragmentTag, SuperCommandHitchers.class, "operation", "get_companions");
    }

    /*
        * getCachedRequests
            Возвращает список запросов полученных из локальной БД
        * */
    public List<Request> getCachedRequests() {
        ContentResolver contentResolver = mActivity.getContentResolver();
        List<Request> requests;
        // For guests, the fake cursor holds both requests and users. The users are bulk-inserted
        // with update_requests=true, and the requests are read from the same cursor. This branch
        // does not sort the result.
        if (UserUtils.isUserGuest(mActivity)) {
            Cursor cursor = PoputchikProvider.getFakeRequestsAndUsersCursor(mActivity);
            ArrayList<User> users = User.getUsersFromCursor(cursor);
            ContentValues contentValueses[] = new ContentValues[users.size()];
            for (int i = 0; i < users.size(); i++) {
                contentValueses[i] = users.get(i).objectToContentValues();
            }
            contentResolver.bulkInsert(
                    PoputchikProvider.USER_URI.buildUpon().appendQueryParameter(
                            "update_requests", String.valueOf(true)).build(),
                    contentValueses);
            requests = Request.getRequestsFromCursor(cursor);
        } else {
            // For signed-in users, GET_REQUESTS_URI is read and the list is sorted by Request's
            // natural order, the same order getRequestsAsync delivers.
            Cursor cursor = contentResolver.query(PoputchikProvider.GET_REQUESTS_URI,
                    null, null, null, null);
            requests = Request.getRequestsFromCursor(cursor);
            Collections.sort(requests);
        }
        return requests;
    }

        /*
        * Получает запросы из сети и сохраняет их в локальной БД,
          затем загружает пользователей, участвующих в запросах
        * */
    public void getRequestsAsync(final String fragmentTag, final DBQuerySuccessCallback<List<Request>> successCallback,
                                 final DBQueryErrorCallback errorCallback) {
        SuperCommand.Client mClient = new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                if (! mActivity.handleError(sc, requestParsingSuccess, mActivity.dialogModel())) {
                    final ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    final BaseResponse response = ssc.getBaseResponse();
                    new AsyncTask<Void, Void, String[] >() {
                        @Override
                        protected String[] doInBackground(Void... params) {
                            // The response is cast to ResponseBid because the command queued below
                            // is SuperCommandBidsGet.
                            ResponseBid ru = (ResponseBid)response;
                            List<Request> lb = ru.getRequestList();
                            ContentValues contentValueses[] = new ContentValues[lb.size()];
                            for (int i = 0; i < lb.size(); i++) {
                                contentValueses[i] = lb.get(i).objectToContentValues();
                            }
                            String [] arrayToReturn;
                            // An empty server list still clears every stored request, with the
                            // notify flag, and returns no ids, so no user fetch follows.
                            if (contentValueses.length == 0) {
                                arrayToReturn = new String[0];
                                mActivity.getContentResolver().delete(
                                        PoputchikProvider.REQUEST_URI.buildUpon().appendQueryParameter(
                                                "notify", String.valueOf(true)).build(),
                                        null, null);
                            } else if (contentValueses.length > 0) {
                                // Stored requests are wiped before the new ones are inserted, so
                                // requests removed on the server disappear locally.
                                mActivity.getContentResolver().delete(
                                        PoputchikProvider.REQUEST_URI.buildUpon().appendQueryParameter(
                                                "notify", String.valueOf(true)).build(),
                                        null, null);
                                mActivity.getContentResolver().bulkInsert(PoputchikProvider.INSERT_REQUEST_URI,
                                        contentValueses);
                                ArrayList<String> uids = new ArrayList<>();
                                UserUtils.getUser(mActivity);
                                for (Request bid : lb) {
                                    // Ids are formatted with Locale.US so the digits are plain
                                    // ASCII whatever the device locale. For example, a request
                                    // from user 7 to user 12 adds "7" and "12".
                                    String fromUserId = String.format(Locale.US, "%d", bid.getFromUserId());
                                    String toUserId = String.format(Locale.US, "%d", bid.getToUserId());
                                    // The contains checks keep each id once. Two requests between
                                    // users 7 and 12 still yield just ["7", "12"].
                                    if (!uids.contains(fromUserId)) {
                                        uids.add(fromUserId);
                                    }
                                    if (!uids.contains(toUserId)) {
                                        uids.add(toUserId);
                                    }
                                }
                                arrayToReturn = uids.toArray(new String[uids.size()]);
                            } else {
                                arrayToReturn = new String[0];
                            }
                            return arrayToReturn;
                        }

                        @Override
                        protected void onPostExecute(String [] usersIds) {
                            // Reads the stored requests back and sorts them before calling
                            // successCallback. It is deferred until the involved users are saved,
                            // so the list is not delivered before those user rows exist.
                            Runnable onUsersCuccess = new Runnable() {
                                @Override
                                public void run() {
                                    Cursor cursor;
                                    cursor = mActivity.getContentResolver().query(PoputchikProvider.REQUEST_URI,
                                            null, null, null, null);
                                    List<Request> requests = Request.getRequestsFromCursor(cursor);
                                    Collections.sort(requests);
                                    successCallback.run(requests);
                                }
                            };

                            // With user ids, the list is delivered only after getUsersAsync
                            // succeeds. If that fetch fails, errorCallback runs and
                            // successCallback never does.
                            if (usersIds.length > 0) {
                                getUsersAsync(usersIds, fragmentTag, onUsersCuccess, errorCallback);
                            } else {
                                onUsersCuccess.run();
                            }
                        }
                    }.execute();
                } else {
                    // Unlike getHitchersAsync and getNewsAsync, this call has no null check, so
                    // callers must pass a non-null errorCallback.
                    errorCallback.run();
                }
            }
        };
        addTask(mActivity, mClient, fragmentTag, SuperCommandBidsGet.class, "operation", "get_requests");
    }

    /*
    * getUsers
        получает юзеров с сервера и сохраняет их в локальной БД
    * */
    public void getUsersAsync(final String[] userIds, String fragmentTag, final Runnable callback) {
        // Public form with no error callback, so a failed fetch simply never runs callback.
        getUsersAsync(userIds, fragmentTag, callback, null);
    }

    private void getUsersAsync(final String[] userIds, String fragmentTag, final Runnable callback,
                               final DBQueryErrorCallback errorCallback) {
        SuperCommand.Client mClient = new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                // The cast and response read happen before handleError is consulted.
                final ServerSuperCommand ssc = (ServerSuperCommand) sc;
                final BaseResponse response = ssc.getBaseResponse();
                // If handleError reports an error, callback never runs; errorCallback runs instead
                // when one is given.
                if (! mActivity.handleError(sc, requestParsingSuccess, mActivity.dialogModel())) {
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The response is cast to ResponseUsers because the command queued
                            // below is SuperCommandUsersGet.
                            ResponseUsers ru = (ResponseUsers)response;
                            List<User> lu = ru.getUsers();
                            ContentValues contentValueses[] = new ContentValues[lu.size()];
                            for (int i = 0; i < lu.size(); i++) {
                                contentValueses[i] = lu.get(i).objectToContentValues();
                            }
                            // Users are inserted with the update_requests=true query parameter,
                            // the same URI the guest path of getCachedRequests uses. Nothing is
                            // deleted first.
                            mActivity.getContentResolver().bulkInsert(PoputchikProvider.USER_URI.buildUpon().appendQueryParameter(
                                    "update_requests", String.valueOf(true)).build(),
                                    contentValueses);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            callback.run();
                        }
                    }.execute();
                } else if (errorCallback != null) {
                    errorCallback.run();
                }
            }
        };
        // The ids are joined with ";" and a trailing ";" is appended, so even the last id ends
        // with a separator.
        addTask(mActivity, mClient, fragmentTag, SuperCommandUsersGet.class, "operation", "get_multiply_users", "users", Utils.join(";", userIds) + ";");
    }


        /*
    Общий код для аксепта/делита/реджекта запросов
    operation - accept/reject/delete
     */
    private void runRequestCmd(final String operation, final String fragmentTag, final Request request,
                               final DBQuerySuccessCallback<List<Request>> successCallback,
                               final DBQueryErrorCallback errorCallback) {
        SuperCommand.Client mClient = new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                // This block is a separate check before the normal handling, and it only runs when
                // parsing succeeded and the tag belongs to SuperCommandBid_D_A_R.
                if (requestParsingSuccess)
                {
                    ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    if (SuperCommandBid_D_A_R.class.getSimpleName().equals(ssc.getTag()))
                    {
                        // 14: запрос не найден на сервере
                        if (ssc.getBaseResponse().getErrorCode() == 14) {
                            // Refetches all requests from the server. For accept, the user also
                            // sees a not-found toast. For reject or delete, the current cached
                            // list is delivered at once, and getRequestsAsync will call
                            // successCallback again later.
                            getRequestsAsync(fragmentTag, successCallback, errorCallback);
                            if(ssc.getStorage().get("operation").toString().equals("accept")) {
                                Toast.makeText(mActivity, R.string.profile_screen_request_not_found_toast_message, Toast.LENGTH_SHORT).show();
                            } else {
                                Cursor cursor = mActivity.getContentResolver().query(PoputchikProvider.REQUEST_URI,
                                        null, null, null, null);
                                successCallback.run(Request.getRequestsFromCursor(cursor));
                            }
                        }
                    }
                }


                // Runs after the code-14 block, not instead of it, so the usual error handling
                // still applies to that response.
                if (! mActivity.handleError(sc, requestParsingSuccess, mActivity.dialogModel())) {
                    ServerSuperCommand ssc = (ServerSuperCommand) sc;
                    final DARResponse darResponse = (DARResponse)ssc.getBaseResponse();
                    // The id to remove comes from the server's DARResponse, not from the request
                    // argument. That argument is used only to send request_id.
                    final int requestId = darResponse.getRequestId();
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // The URI points at this single request with notify=true. The same URI
                            // is later used to delete it.
                            Uri requestUri = PoputchikProvider.REQUEST_URI.buildUpon().appendPath(String.valueOf(requestId)).
                                    appendQueryParameter("notify", String.valueOf(true)).build();
                            Cursor cursor = mActivity.getContentResolver().query(requestUri, null, null, null, null);
                            if (cursor != null)
                            {
                                // This local Request shadows the method parameter and holds the
                                // stored row read from the cursor.
                                Request request = new Request();
                                request.getDataFromCursor(cursor, true, true);
                                int currentUserId = UserUtils.getUser(mActivity).getId();
                                int otherUserId;
                                // The other participant is whichever side is not the current user.
                                // If the current user is 5 and the request runs from 5 to 9, user
                                // 9's row is deleted.
                                if (request.getFromUserId() == currentUserId) {
                                    otherUserId = request.getToUserId();
                                } else  {
                                    otherUserId = request.getFromUserId();
                                }
                                // The other user's cached row is removed along with the request.
                                mActivity.getContentResolver().delete(PoputchikProvider.USER_URI.buildUpon().appendPath(
                                        String.valueOf(otherUserId)).appendQueryParameter("notify",
                                        String.valueOf(true)).build(),
                                        null,
                                        null);

                                mActivity.getContentResolver().delete(requestUri, null, null);
                                // Notifies the base request URI so observers of the whole list
                                // refresh, not only those of the single-row URI.
                                mActivity.getContentResolver().notifyChange(PoputchikProvider.REQUEST_URI, null);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Main thread. The list is delivered unsorted, unlike the results of
                            // getRequestsAsync and getCachedRequests.
                            Cursor cursor = mActivity.getContentResolver().query(PoputchikProvider.REQUEST_URI,
                                    null, null, null, null);
                            successCallback.run(Request.getRequestsFromCursor(cursor));
                        }
                    }.execute();
                }
            }
        };
        addTask(mActivity, mClient, fragmentTag, SuperCommandBid_D_A_R.class, "operation", operation, "request_id", request.getId());
    }

    /**
     * Sends operation accept. On error code 14 it also shows the not-found toast and refreshes the
     * list.
     */
    public void acceptRequestAsync(Request request, String fragmentTag,
                                   DBQuerySuccessCallback<List<Request>> successCallback,
                                   DBQueryErrorCallback errorCallback) {
        runRequestCmd("accept", fragmentTag, request, successCallback, errorCallback);
    }

    /**
     * Sends operation reject. On error code 14 the cached list is delivered at once and then
     * refreshed.
     */
    public void rejectRequestAsync(Request request, String fragmentTag,
                                   DBQuerySuccessCallback<List<Request>> successCallback,
                                   DBQueryErrorCallback errorCallback) {
        runRequestCmd("reject", fragmentTag, request, successCallback, errorCallback);
    }

    /**
     * Sends operation delete, with the same code-14 handling as reject.
     */
    public void deleteRequestAsync(Request request, String fragmentTag,
                                   DBQuerySuccessCallback<List<Request>> successCallback,
                                   DBQueryErrorCallback errorCallback) {
        runRequestCmd("delete", fragmentTag, request, successCallback, errorCallback);
    }


    /**
     * Delegates to the activity's queue. The varargs carry alternating keys and values, as every
     * call in this class passes them.
     */
    private void addTask(BaseActivity activity, SuperCommand.Client client, String clientTag,
                         Class<? extends ServerSuperCommand> claz, Object ... vals) {
        activity.addTask(client, clientTag, claz, vals);
    }

    private void addTask(BaseActivity activity, SuperCommand.Client client, String clientTag,
                         Class<? extends ServerSuperCommand> claz, HashMap<String, String> v) {
        activity.addTask(client, clientTag, claz, v);
    }

    private void addTask(BaseActivity activity, SuperCommand.Client client, String clientTag,
                         Class<? extends BaseRestSuperCommand> claz, RestOptions options) {
        activity.addTask(client, clientTag, claz, options);
    }

    public void getNewsAsync(long since, String fragmentTag, final DBQuerySuccessCallback<List<News>> successCallback,
                             final DBQueryErrorCallback errorCallback) {
        SuperCommand.Client mClient = new SuperCommand.Client() {
            @Override
            public void onResult(SuperCommand sc, boolean requestParsingSuccess) {
                // The cast and response read happen before handleError is consulted.
                final ServerSuperCommand ssc = (ServerSuperCommand) sc;
                final BaseResponse response = ssc.getBaseResponse();
                if (! mActivity.handleError(sc, requestParsingSuccess, mActivity.dialogModel())) {
                    new AsyncTask<Void, Void, List<News>>() {

                        @Override
                        protected List<News> doInBackground(Void... params) {
                            ResponseNews rn = (ResponseNews)response;
                            // News goes through the DAO from HelperFactory rather than the content
                            // provider.
                            NewsDAO newsDao = HelperFactory.getHelper().getNewsDAO();
                            List<News> result = new ArrayList<News>();
                            for (News n : rn.getNews()) {
                                try {
                                    // Every item is saved, but only ids not stored before are
                                    // returned, each re-read by id. If the server sends ids 3 and
                                    // 4 and 3 already exists, both are written and only 4 is
                                    // returned.
                                    if (!newsDao.idExists(n.getmId())) {
                                        newsDao.createOrUpdate(n);
                                        result.add(newsDao.queryForId((long)n.getmId()));
                                    } else {
                                        newsDao.createOrUpdate(n);
                                    }
                                } catch (SQLException ex) {
                                    // A database failure is rethrown unchecked, which stops the
                                    // loop for the remaining items.
                                    throw new RuntimeException(ex.getMessage(), ex);
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(List<News> list) {
                            successCallback.run(list);
                        }
                    }.execute();
                } else {
                    // The error callback is optional here.
                    if (errorCallback != null) {
                        errorCallback.run();
                    }
                }
            }
        };
        // Builds a GET request to the news path with host and port from HostPortManager and the
        // app token as a query parameter.
        RestOptions.Builder builder = new RestOptions.Builder();
        Utils.Touple2<String, Integer> hostPort = HostPortManager.INSTANCE.getHostAndPort(mActivity);
        String token = PoputchikApp.getPoputchikApp(mActivity).getToken();

        builder.api(hostPort.first).
                path(RestSuperCommandNews.PATH).
                param("token", token).
                method(RestOptions.Method.GET).
                port(hostPort.second);

        // A since value of -1 means no date filter. Any other value is read as epoch milliseconds
        // and sent with day precision only, as dd-MM-yyyy in the default time zone and locale.
        if (since != -1) {
            Date date = new Date(since);
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String dateText = df.format(date);
            builder.param("since", dateText);
        }
        RestOptions options = builder.build();
        // isDBG returns true, so the request options are always logged.
        Debug debug = new Debug(this) {
            @Override
            protected boolean isDBG() {
                return true;
            }
        };
        debug.log(options.toString());
        // Goes through addTask2, which needs the activity's bound service, and names ResponseNews
        // as the type to parse into.
        addTask2(mClient, fragmentTag, RestSuperCommandNews.class, options, ResponseNews.class);
    }

    /**
     * Queues on the activity's service, but only while it is connected. Otherwise
     * Utils.asssert(false) is called and the task is never queued, so neither callback runs.
     */
    public void addTask2(SuperCommand.Client client, String clientTag,
                         Class<? extends BaseRestSuperCommand> claz, RestOptions options, Class<? extends BaseResponse> responseType) {
        if (mActivity.isServiceConnected()) {
            mActivity.getService().addTask(client, clientTag, claz, options, responseType);
        }
        else {
            Utils.asssert(false);
        }
    }
}
