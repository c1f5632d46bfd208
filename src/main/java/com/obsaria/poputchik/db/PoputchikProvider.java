/*
 * Exposes the app's SQLite tables for users, routes, requests and car makes through a content
 * provider, mapping each content URI to a table with a static UriMatcher and one writable database
 * opened in onCreate. Reads go through query, which can narrow to one row by a numeric path id or
 * to a list of user ids given as repeated query parameters, or can run a join of requests with the
 * counterpart user. Writes use insert, which replaces rows, and delete. bulkInsert wraps batch
 * loads in transactions, some of which first clear stale rows, and routes each row back through
 * insert with per-row notifications turned off, sending notifications per batch instead. Two
 * static helpers build in-memory cursors of fixed sample rows laid out in the user and request
 * column orders.
 */
package com.obsaria.poputchik.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.obsaria.poputchik.PoputchikApp;
import com.obsaria.poputchik.R;
import com.obsaria.poputchik.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PoputchikProvider extends ContentProvider {
    private static final String[] REQUEST_ITEM_PROJECTION = new String[]{
            "_id",
            "request_id",
            "to_user_id",
            "from_user_id",
            "status",
            "user_id",
            "first_name",
            "last_name",
            "gender",
            "birthday",
            "companionship",
            "mobile_phone",
            "car_name",
            "car_model",
            "car_type",
            "car_year",
            "driving_age",
    };
    /**
     * Authority shared by every URI constant below and by the matcher registrations in the static
     * block; URIs built here reach this provider only when it is registered under this same
     * authority.
     */
    public static String CONTENT_URI_BASE = "com.obsaria.poputchik";
    /**
     * Query parameter that may repeat, one value per user id, to restrict USERS queries and
     * deletes to exactly those ids.
     */
    public static final String URI_PARAM_USER_ID = "user_id";
    public static final String URI_PARAM_HITCHER_ID = "hitcher_id";
    /**
     * Read by getBooleanQueryParameter; insert treats a missing value as true and delete as false,
     * so batch code appends notify=false to silence per-row notifications.
     */
    public static final String URI_PARAM_NOTIFY = "notify";
    /**
     * When true on a USERS bulk insert, observers of GET_REQUESTS_URI are also notified, since the
     * joined request rows carry user columns.
     */
    public static final String URI_PARAM_UPDATE_REQUESTS = "update_requests";
    private static final String CONTENT_TYPE = String.format("%s://", ContentResolver.SCHEME_CONTENT);
    public static final Uri USER_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "user");
    public static final Uri ROUTE_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "route");
    public static final Uri REQUEST_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "request");
    public static final Uri CAR_MAKE_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "car_make");
    /**
     * The get_* and insert_* URIs name operations rather than tables: each has its own matcher
     * code and its own branch in query or bulkInsert.
     */
    public static final Uri GET_HITCHERS_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "get_hitchers");
    public static final Uri INSERT_HITCHERS_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "insert_hitchers");
    public static final Uri INSERT_REQUEST_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "insert_requests");
    public static final Uri GET_REQUESTS_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "get_requests");
    public static final Uri INSERT_ALL_ROUTES_URI = Uri.parse(CONTENT_TYPE + CONTENT_URI_BASE + "/" + "insert_all_routes");
    /**
     * Maps a URI path to one of the codes below; an unmatched path yields NO_MATCH, which query,
     * insert, delete and getType send to their default branch and an IllegalArgumentException.
     * Matching looks only at the path, so URIs carrying notify or user_id query parameters still
     * match.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Table codes come in pairs: the plain code addresses the whole table, the next one a single
     * row picked by a numeric id.
     */
    private static final int USERS = 0;
    private static final int USER = 1;
    private static final int ROUTES = 2;
    private static final int ROUTE = 3;
    private static final int REQUESTS = 4;
    private static final int REQUEST = 5;
    private static final int CAR_MAKES = 6;
    private static final int CAR_MAKE = 7;
    private static final int GET_HITCHERS = 8;
    private static final int INSERT_HITCHERS = 9;
    private static final int INSERT_REQUESTS = 10;
    private static final int GET_REQUESTS = 11;
    private static final int INSERT_ALL_ROUTES = 12;
    /**
     * The one handle opened in onCreate and used by every read, write and transaction in this
     * provider.
     */
    private SQLiteDatabase database;
    /**
     * Column order of the user part of the sample cursors; genFakeHitchersRow and the first part
     * of genFakeBidRow must produce values in this order, position by position.
     */
    private static final String[] userTable = new String[]{
            "_id",
            "user_id",
            "first_name",
            "last_name",
            "gender",
            "mobile_phone",
            "car_type",
            "car_model",
            "driving_age",
            "about",
            "rate",
            "avatar_url",
            "request_sent",
            "car_year",
            "birthday",
            "car_name",
            "companionship",
            "sms_activated",
            "status",
            "user_request_id",
            "companionship_count",
            "common_companions_count",
    };
    /**
     * Request columns appended after userTable in getFakeRequestsAndUsersCursor; the last nine
     * values of genFakeBidRow follow this order.
     */
    private static final String[] requestsTable = new String[]{
            "_id",
            "request_id",
            "route_id",
            "status",
            "from_user_id",
            "to_user_id",
            "comment",
            "route_name",
            "updated_at",
    };
    private static final String[] routeTable = new String[]{
            "_id",
            "route_id",
            "comment",
            "user_id",
            "updated_at",
            "name",
            "regular",
            "duration",
            "dates",
            "date",
            "spot1_name",
            "spot1_latitude",
            "spot1_longitude",
            "spot1_departure",
            "spot2_name",
            "spot2_latitude",
            "spot2_longitude",
            "spot2_departure",
            "visible",
    };


    static {
        // "#" matches one numeric path segment, so user/12 maps to USER while user/abc matches
        // nothing.
        uriMatcher.addURI(CONTENT_URI_BASE, "user", USERS);
        uriMatcher.addURI(CONTENT_URI_BASE, "user" + "/#", USER);
        uriMatcher.addURI(CONTENT_URI_BASE, "route", ROUTES);
        uriMatcher.addURI(CONTENT_URI_BASE, "route" + "/#", ROUTE);
        uriMatcher.addURI(CONTENT_URI_BASE, "request", REQUESTS);
        uriMatcher.addURI(CONTENT_URI_BASE, "request" + "/#", REQUEST);
        uriMatcher.addURI(CONTENT_URI_BASE, "car_make", CAR_MAKES);
        uriMatcher.addURI(CONTENT_URI_BASE, "car_make" + "/#", CAR_MAKE);
        uriMatcher.addURI(CONTENT_URI_BASE, "get_hitchers", GET_HITCHERS);
        uriMatcher.addURI(CONTENT_URI_BASE, "insert_hitchers", INSERT_HITCHERS);
        uriMatcher.addURI(CONTENT_URI_BASE, "insert_requests", INSERT_REQUESTS);
        uriMatcher.addURI(CONTENT_URI_BASE, "get_requests", GET_REQUESTS);
        uriMatcher.addURI(CONTENT_URI_BASE, "insert_all_routes", INSERT_ALL_ROUTES);
    }

    @Override
    public boolean onCreate() {
        // getWritableDatabase lets DBHelper create or upgrade the schema when needed; the provider
        // keeps this single handle for its whole lifetime.
        DBHelper databaseHelper = new DBHelper(getContext());
        database = databaseHelper.getWritableDatabase();
        // Returning false reports to the platform that the provider failed to start.
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String sortOrder) {
        String tableName;
        String selection = s;
        String[] selectionArgs = strings2;
        int uriType = uriMatcher.match(uri);
        Cursor cursor;
        switch (uriType) {
            case CAR_MAKE:
                tableName = "car_make";
                // Item URIs filter on the table's own id column taken from the last path segment,
                // not on _id, and the caller's selection and arguments are dropped; car_make/7
                // becomes car_make_id=? with ["7"].
                long carMakeId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "car_make_id");
                selectionArgs = new String[]{String.valueOf(carMakeId)};
                break;
            case CAR_MAKES:
                tableName = "car_make";
                break;
            case REQUEST:
                tableName = "request";
                long requestId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "request_id");
                selectionArgs = new String[]{String.valueOf(requestId)};
                break;
            case REQUESTS:
                tableName = "request";
                break;
            case ROUTE:
                tableName = "route";
                long routeId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "route_id");
                selectionArgs = new String[]{String.valueOf(routeId)};
                break;
            case ROUTES:
                tableName = "route";
                break;
            case USERS:
                tableName = "user";
                // With repeated user_id parameters the caller's selection is replaced; without
                // them the caller's selection and arguments pass through unchanged.
                List<String> userIdsList = uri.getQueryParameters(URI_PARAM_USER_ID);
                if (userIdsList.size() > 0) {
                    // one placeholder per requested user id
                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    for (int index = 0; index < userIdsList.size(); index++) {
                        sb.append("?");
                        if (index != userIdsList.size() - 1) {
                            sb.append(",");
                        }
                    }
                    sb.append(")");
                    // For ?user_id=3&user_id=8 this yields "user_id in (?,?)" with arguments ["3",
                    // "8"], keeping the ids out of the SQL text.
                    selection = String.format("%s in %s", "user_id", sb.toString());
                    selectionArgs = userIdsList.toArray(new String[userIdsList.size()]);

                }
                break;
            case GET_HITCHERS:
                // Hitchers are read from the user table with the caller's own projection,
                // selection and sort order.
                tableName = "user";
                break;
            case USER:
                tableName = "user";
                long userId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "user_id");
                selectionArgs = new String[]{String.valueOf(userId)};
                break;
            case GET_REQUESTS:
                // The current user's id comes from the application object and is written into the
                // SQL directly as a number.
                int currentUserId = ((PoputchikApp) getContext().getApplicationContext()).getCurrentUserId();
                String joinConditionFrom = String.format("%s.%s", "request", "from_user_id");
                String joinConditionTo = String.format("%s.%s", "request", "to_user_id");
                String joinConditionUser = String.format("%s.%s", "user", "user_id");
                // Joins each request to the user on the other side: when the sender isn't the
                // current user it joins the sender, when the recipient isn't it joins the
                // recipient. sort_column is 1 when the current user sent the request and 0
                // otherwise, so incoming requests sort first, then highest request_id first within
                // each group. With current user 5, a request from 7 to 5 joins user 7 with
                // sort_column 0, and one from 5 to 9 joins user 9 with sort_column 1.
                String sql = String.format(Locale.US, "select *, %s=%d as sort_column from %s inner join %s on (%s!=%d and %s=%s) or (%s!=%d and %s=%s)  order by sort_column, %s DESC ",
                        "from_user_id",
                        currentUserId,
                        "request",
                        "user",
                        joinConditionFrom,
                        currentUserId,
                        joinConditionFrom,
                        joinConditionUser,
                        joinConditionTo,
                        currentUserId,
                        joinConditionTo,
                        joinConditionUser,
                        "request_id");
                // The caller's projection, selection, arguments and sort order are not applied on
                // this path.
                cursor = database.rawQuery(sql, null);
                if (cursor != null) {
                    // Registered on GET_REQUESTS_URI, which delete and bulkInsert notify after
                    // request changes.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableName);
        // Group-by and having are null; projection and sort order come straight from the caller.
        cursor = builder.query(database, strings, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String tableName;
        // Notifies by default; customBulkInsert passes notify=false so a batch sends one
        // notification at its end instead of one per row.
        boolean notify = getBooleanQueryParameter(uri, URI_PARAM_NOTIFY, true);
        switch (uriMatcher.match(uri)) {
            case CAR_MAKE:
            case CAR_MAKES:
                tableName = "car_make";
                break;
            case REQUEST:
            case REQUESTS:
                tableName = "request";
                break;
            case ROUTE:
            case ROUTES:
                tableName = "route";
                break;
            case INSERT_HITCHERS:
            case USER:
            case USERS:
                tableName = "user";
                break;
            case INSERT_REQUESTS:
                tableName = "request";
                break;
            case INSERT_ALL_ROUTES:
                tableName = "route";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI:" + uri);
        }
        // replace returns -1 on failure, so a non-positive id yields a null result instead of a
        // URI with an id appended.
        long id = database.replace(tableName, null, contentValues);
        if(notify)
            getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI keeps the caller's path and query: user?notify=false with row id 42
        // becomes user/42?notify=false.
        return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        boolean notify = getBooleanQueryParameter(uri, URI_PARAM_NOTIFY, false);
        int uriType = uriMatcher.match(uri);
        String tableName;
        String selection = s;
        String[] selectionArgs = strings;
        switch (uriType) {
            case REQUESTS:
                tableName = "request";
                break;
            case REQUEST:
                tableName = "request";
                // request/15 deletes where request_id=? with ["15"], whatever selection the caller
                // passed.
                long requestId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "request_id");
                selectionArgs = new String[]{String.valueOf(requestId)};
                break;
            case ROUTES:
                tableName = "route";
                break;
            case ROUTE:
                tableName = "route";
                long routeId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "route_id");
                selectionArgs = new String[]{String.valueOf(routeId)};
                break;
            case USERS:
                tableName = "user";
                // Same user_id handling as query: repeated parameters replace the caller's
                // selection with an IN list of placeholders.
                List<String> userIdsList = uri.getQueryParameters(URI_PARAM_USER_ID);
                if (userIdsList.size() > 0) {
                    // one placeholder per requested user id
                    StringBuilder sb = new StringBuilder();
                    sb.append("(");
                    for (int index = 0; index < userIdsList.size(); index++) {
                        sb.append("?");
                        if (index != userIdsList.size() - 1) {
                            sb.append(",");
                        }
                    }
                    sb.append(")");
                    selection = String.format("%s in %s", "user_id", sb.toString());
                    selectionArgs = userIdsList.toArray(new String[userIdsList.size()]);

                }
                break;
            case USER:
                tableName = "user";
                long userId = ContentUris.parseId(uri);
                selection = String.format("%s=?", "user_id");
                selectionArgs = new String[]{String.valueOf(userId)};
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A null selection deletes every row of the table; bulkInsert relies on this to clear the
        // request table before refilling it.
        int result = database.delete(tableName, selection, selectionArgs);
        if(notify){
            // The joined requests view reads the request table, so deleting requests also
            // refreshes observers of GET_REQUESTS_URI.
            if(uriType == REQUESTS){
                getContext().getContentResolver().notifyChange(GET_REQUESTS_URI, null);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case CAR_MAKES:
                type = String.format("vnd.android.cursor.dir/vnd.com.obsaria.poputchik.%s",
                        "car_make");
                break;
            case CAR_MAKE:
                type = String.format("vnd.android.cursor.item/vnd.com.obsaria.poputchik.%s",
                        "car_make");
                break;
            case REQUESTS:
                type = String.format("vnd.android.cursor.dir/vnd.com.obsaria.poputchik.%s",
                        "request");
                break;
            case REQUEST:
                type = String.format("vnd.android.cursor.item/vnd.com.obsaria.poputchik.%s",
                        "request");
                break;
            case ROUTES:
                type = String.format("vnd.android.cursor.dir/vnd.com.obsaria.poputchik.%s",
                        "route");
                break;
            case ROUTE:
                type = String.format("vnd.android.cursor.item/vnd.com.obsaria.poputchik.%s",
                        "route");
                break;
            case GET_HITCHERS:
                // The hitcher type uses the fixed name hitchers rather than the table name,
                // although query reads hitchers from the user table.
                type = String.format("vnd.android.cursor.dir/vnd.com.obsaria.poputchik.hitchers");
                break;
            case USERS:
                type = String.format("vnd.android.cursor.dir/vnd.com.obsaria.poputchik.%s",
                        "user");
                break;
            case USER:
                type = String.format("vnd.android.cursor.item/vnd.com.obsaria.poputchik.%s",
                        "user");
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result;
        int uriType = uriMatcher.match(uri);
        switch (uriType){
            case INSERT_ALL_ROUTES:
                database.beginTransaction();
                // Keeps the current user's routes and removes everyone else's before inserting the
                // new set, inside one transaction so readers never see the table half cleared.
                // delete is called without notify, so it sends nothing.
                int currentUserId = ((PoputchikApp) getContext().getApplicationContext()).getCurrentUserId();
                delete(ROUTE_URI, String.format("%s!=?", "user_id"), new String[]{String.valueOf(currentUserId)});
                // insert still maps insert_all_routes to the route table despite the added
                // parameter; customBulkInsert notifies on this operation URI, while route
                // observers are reached by the ROUTE_URI notification after the switch.
                result = customBulkInsert(uri.buildUpon()
                                .appendQueryParameter(URI_PARAM_NOTIFY, "false")
                                .build(), values, false);
                database.setTransactionSuccessful();
                database.endTransaction();
                break;
            case INSERT_REQUESTS:
                database.beginTransaction();
                // Every request row is removed before the new list is inserted, so the batch
                // becomes the complete request set.
                delete(REQUEST_URI, null, null);
                result = customBulkInsert(uri.buildUpon()
                        .appendQueryParameter(URI_PARAM_NOTIFY, "false")
                        .build(), values, false);
                database.setTransactionSuccessful();
                database.endTransaction();
                // Both plain request readers and the joined GET_REQUESTS cursor are refreshed,
                // since both read the request table.
                getContext().getContentResolver().notifyChange(REQUEST_URI, null);
                getContext().getContentResolver().notifyChange(GET_REQUESTS_URI, null);
                break;
            case INSERT_HITCHERS:
                database.beginTransaction();
                // Builds a literal id list from the incoming rows; rows for users 4 and 9 give
                // "(4, 9)".
                StringBuilder sb = new StringBuilder();
                sb.append('(');
                for(int index = 0; index < values.length; index++){
                    sb.append(String.valueOf(values[index].getAsInteger("user_id")));
                    if(index != values.length - 1)
                        sb.append(", ");
                }
                sb.append(')');
                SQLiteQueryBuilder tempQuery = new SQLiteQueryBuilder();
                tempQuery.setTables("user");
                //Find current companions whose ids are not in values; they get companionship reset
                String selection = String.format("%s=? and %s not in %s", "companionship", "user_id", sb.toString());
                // The companionship flag is bound as the argument "1", while the id list is part
                // of the SQL text.
                Cursor c = tempQuery.query(database, null, selection, new String[]{"1"}, null, null, null);

                // Each such user is rebuilt from the cursor, has companionship cleared and is
                // turned back into ContentValues, so replace below rewrites its whole row.
                ArrayList<User> usersToModify = User.getUsersFromCursor(c);
                ArrayList<ContentValues> valuesToModify = new ArrayList<>(usersToModify.size());
                for(User user: usersToModify){
                    user.setCompanionship(false);
                    valuesToModify.add(user.objectToContentValues());
                }
                if(valuesToModify.size() > 0){
                    ContentValues[] arrayValuesModify = new ContentValues[valuesToModify.size()];
                    valuesToModify.toArray(arrayValuesModify);
                    // Cleared rows follow the incoming rows in one array written in the same
                    // transaction, so the companion set switches from old to new at once; 2
                    // incoming rows plus 1 cleared user give 3 rows and a result of 3.
                    ContentValues[] newValues = new ContentValues[values.length + arrayValuesModify.length];
                    System.arraycopy(values, 0, newValues, 0, values.length);
                    System.arraycopy(arrayValuesModify, 0, newValues, values.length, arrayValuesModify.length);
                    // Written through USER_URI rather than the operation URI, so customBulkInsert
                    // notifies user-table observers; GET_HITCHERS_URI is notified separately after
                    // the commit.
                    result = customBulkInsert(USER_URI, newValues, false);
                }else{
                    result = customBulkInsert(USER_URI, values, false);
                }
                database.setTransactionSuccessful();
                database.endTransaction();
                getContext().getContentResolver().notifyChange(GET_HITCHERS_URI, null);
                break;
            default:
                // Any other URI, including table URIs such as USER_URI, gets its own transaction
                // inside customBulkInsert.
                result = customBulkInsert(uri, values, true);
                break;
        }
        // USERS batches notify the joined requests view only when update_requests is true on the
        // URI.
        if(uriType == USERS){
            if(getBooleanQueryParameter(uri, URI_PARAM_UPDATE_REQUESTS, false)){
                getContext().getContentResolver().notifyChange(GET_REQUESTS_URI, null);
            }
        }else if(uriType == INSERT_ALL_ROUTES){
            getContext().getContentResolver().notifyChange(ROUTE_URI, null);
        }
        return result;
    }
    /**
     * Inserts each row through insert with notify=false appended, then sends one notification on
     * the given URI. Pass transaction=true only when no transaction is already open here; the
     * operation branches of bulkInsert open their own and pass false. The count is the number of
     * rows handed to insert, including any whose replace produced a null URI.
     */
    private int customBulkInsert(Uri uri, ContentValues[] values, boolean transaction){
        int result = 0;
        if(transaction)
            database.beginTransaction();
        Uri insertUri = uri.buildUpon().appendQueryParameter(URI_PARAM_NOTIFY, "false").build();
        for(ContentValues value: values){
            insert(insertUri, value);
            result++;
        }
        if(transaction) {
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /**
     * Reads a flag from the URI query: "false" or "0" in any letter case gives false, any other
     * present value such as "no" gives true, and a missing parameter gives defaultValue.
     */
    private boolean getBooleanQueryParameter(Uri uri, String key, boolean defaultValue) {
        String flag = uri.getQueryParameter(key);
        if (flag != null) {
            flag = flag.toLowerCase();
            defaultValue = !("false".equals(flag) || "0".equals(flag));
        }
        return defaultValue;
    }

    /**
     * Builds an in-memory cursor of two sample requests, each joined with a sample user, laid out
     * as userTable columns followed by requestsTable columns, 31 in all. The first row is a
     * request sent by the current user to user 1, the second a request from user 2 to the current
     * user, both with status sent and route id 66.
     */
    public static Cursor getFakeRequestsAndUsersCursor(Context context){
        int userTableLength = userTable.length;
        int requestTableLength = requestsTable.length;
        String[] tableColumns = new String[userTableLength + requestTableLength];
        System.arraycopy(userTable, 0, tableColumns, 0, userTableLength);
        System.arraycopy(requestsTable, 0, tableColumns, userTableLength, requestTableLength);
        int currentUserId = PoputchikApp.getCurrentUserId(context);
        context.getPackageName();
        String avatarUrl1 = String.format("drawable://%d", R.drawable.fake_user_1);
        String avatarUrl2 = String.format("drawable://%d", R.drawable.fake_user_2);
        // Supplies the year, month field and day, reduced by one, from which each sample request's
        // updated_at is computed through Utils.ymdToTs.
        Calendar calendar = Calendar.getInstance();
        // The 2 is only an initial capacity; the rows are added below.
        MatrixCursor resultCursor = new MatrixCursor(tableColumns, 2);
        //User columns, then request columns
        Object[] fakeRow1 = genFakeBidRow(
                1,
                1L,
                "Михаил",
                "Иванов",
                1,
                "+12345678913",
                3,
                "A6",
                3,
                "",
                0,
                avatarUrl1,
                1,
                2011,
                Utils.ymdToTs(1985, 4, 3),
                "Audi",
                0,
                1,
                2,
                66,
                0,
                0,
                //Request columns
                1,
                1,
                66,
                "sent",
                currentUserId,
                1,
                "",
                "На работу",
                Utils.ymdToTs(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
        resultCursor.addRow(fakeRow1);
        Object[] fakeRow2 = genFakeBidRow(
                2,
                2L,
                "Ирина",
                "Цветаева",
                0,
                "+12345678914",
                4,
                "2110",
                4,
                "",
                0,
                avatarUrl2,
                1,
                2004,
                Utils.ymdToTs(1985, 4, 4),
                "ВАЗ",
                0,
                1,
                1,
                66,
                0,
                0,
                //Request columns
                2,
                2,
                66,
                "sent",
                2,
                currentUserId,
                "На учёбу",
                "На учёбу",
                Utils.ymdToTs(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
        resultCursor.addRow(fakeRow2);
        return resultCursor;
    }
    /**
     * Packs 22 user values then 9 request values into one row in parameter order; position, not
     * parameter name, decides the column, so userCarId lands in car_type, userCarMade in car_year
     * and userCarMadeString in car_name.
     */
    private static Object[] genFakeBidRow(int userAutoIncrement,
                                          long userId,
                                          String userFirstName,
                                          String userLastName,
                                          int userSex,
                                          String userPhone,
                                          int userCarId,
                                          String userCarModel,
                                          int userDriveExp,
                                          String userAbout,
                                          int userRating,
                                          String userAvatarUrl,
                                          int userRequestSent,
                                          int userCarMade,
                                          long userBirthDate,
                                          String userCarMadeString,
                                          int userCompanionship,
                                          int userSmsStatus,
                                          int userStatus,
                                          int userRequestId,
                                          int userCompanionshipCount,
                                          int userCommonCompanionsCount,
                                          int requestAutoIncrement,
                                          int requestId,
                                          int requestRouteId,
                                          String requestStatus,
                                          int requestFromUserId,
                                          int requestToUserId,
                                          String requestComment,
                                          String requestRouteName,
                                          long requestUpdatedAt){
        return new Object[]{
                userAutoIncrement,
                userId,
                userFirstName,
                userLastName,
                userSex,
                userPhone,
                userCarId,
                userCarModel,
                userDriveExp,
                userAbout,
                userRating,
                userAvatarUrl,
                userRequestSent,
                userCarMade,
                userBirthDate,
                userCarMadeString,
                userCompanionship,
                userSmsStatus,
                userStatus,
                userRequestId,
                userCompanionshipCount,
                userCommonCompanionsCount,
                requestAutoIncrement,
                requestId,
                requestRouteId,
                requestStatus,
                requestFromUserId,
                requestToUserId,
                requestComment,
                requestRouteName,
                requestUpdatedAt,
        };
    }
    /**
     * Builds an in-memory cursor of two sample users in userTable column order, both with
     * companionship set to 1, independent of the database.
     */
    public static Cursor getFakeHitchersCursor(Context context){
        context.getPackageName();
        String avatarUrl1 = String.format("drawable://%d", R.drawable.fake_user_3);
        String avatarUrl2 = String.format("drawable://%d", R.drawable.fake_user_4);
        MatrixCursor resultCursor = new MatrixCursor(userTable, 2);
        //User columns
        Object[] fakeRow1 = genFakeHitchersRow(1, 1L, "Эмма", "Вишнева", 0, "+12345678912", 1, "Astra", 1, "", 0, avatarUrl2, 1, 2009, Utils.ymdToTs(1985, 4, 1), "Opel", 1, 1, 0, 66, 0, 0);
        resultCursor.addRow(fakeRow1);
        Object[] fakeRow2 = genFakeHitchersRow(2, 2L, "Роман", "Воронин", 1, "+12345678911", 2, "G-TR", 2, "", 0, avatarUrl1, 1, 2002, Utils.ymdToTs(1985, 4, 2), "Nissan", 1, 1, 0, 67, 0, 0);
        resultCursor.addRow(fakeRow2);
        return resultCursor;
    }
    /**
     * Returns the 22 user values as one row in userTable order, the same layout as the first part
     * of genFakeBidRow.
     */
    private static Object[] genFakeHitchersRow(int userAutoIncrement,
                                               long userId,
                                               String userFirstName,
                                               String userLastName,
                                               int userSex,
                                               String userPhone,
                                               int userCarId,
                                               String userCarModel,
                                               int userDriveExp,
                                               String userAbout,
                                               int userRating,
                                               String userAvatarUrl,
                                               int userRequestSent,
                                               int userCarMade,
                                               long userBirthDate,
                                               String userCarMadeString,
                                               int userCompanionship,
                                               int userSmsStatus,
                                               int userStatus,
                                               int userRequestId,
                                               int userCompanionshipCount,
                                               int userCommonCompanionsCount) {
        return new Object[]{
                userAutoIncrement,
                userId,
                userFirstName,
                userLastName,
                userSex,
                userPhone,
                userCarId,
                userCarModel,
                userDriveExp,
                userAbout,
                userRating,
                userAvatarUrl,
                userRequestSent,
                userCarMade,
                userBirthDate,
                userCarMadeString,
                userCompanionship,
                userSmsStatus,
                userStatus,
                userRequestId,
                userCompanionshipCount,
                userCommonCompanionsCount,
        };
    }
}
