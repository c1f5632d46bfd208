/*
 * Opens the app's SQLite file through ORMLite, creates its tables on first open and hands out one
 * cached DAO per table. onCreate builds the login_info table and seeds its single default row
 * before creating every table listed in OLD_ENTITIES. clearTables walks the same array, so that
 * array decides both what gets created and what gets wiped. Each getter builds its DAO against
 * getConnectionSource() on the first call and returns that instance afterwards. The static
 * LoginInfoDAO helpers depend on the seeded row with id 1.
 */
package com.obsaria.poputchik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obsaria.poputchik.db.v16.CarBrand_16;
import com.obsaria.poputchik.db.v16.Direction_16;
import com.obsaria.poputchik.db.v16.Feedback_16;
import com.obsaria.poputchik.db.v16.Like_16;
import com.obsaria.poputchik.db.v16.PhoneConfirmation_16;
import com.obsaria.poputchik.db.v16.Request_16;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.RoutePoint_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.UserCar_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.db.v16.news.News_16;
import com.obsaria.poputchik.notifications.NotificationCounter_16;
import com.obsaria.poputchik.ui.map.CameraPositionInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    //Name of the  DATABASE
    private static final String DATABASE_NAME = "popytchik.db";
    //Version of the DataBase
    private static final int DATABASE_VERSION = 29;

    /**
     * Used only as the log tag for the creation error in onCreate.
     */
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    /**
     * Each DAO field starts null and is filled by its getter on first use; a field that is still
     * null means construction has not yet succeeded.
     */
    private LoginInfoDAO mLoginInfoDao = null;
    private UserDAO_16 mUserDAO_16 = null;
    private RouteDAO_16 mRouteDAO_16 = null;
    private RoutePointDAO_16 mRoutePointDAO_16 = null;
    private RouteCommentDAO_16 mRouteCommentDAO_16 = null;
    private RouteCommentDAO mRouteCommentDAO = null;
    private RequestDAO_16 mRequestDAO_16 = null;
    private UserCarDAO_16 mUserCarDAO_16 = null;
    private CarBrandDAO_16 mCarBrandDAO_16 = null;
    private DirectionDAO_16 mDirectionDAO_16 = null;
    private FeedbackDAO_16 mFeedbackDAO_16 = null;
    private LikeDAO_16 mLikeDAO_16 = null;
    private NewsDAO mNewsDAO = null;
    private NewsDAO_16 mNewsDAO_16 = null;
    private NotificationCounterDAO_16 mNotificationCounterDAO_16 = null;
    private PhoneConfirmationDAO_16 mPhoneConfirmationDAO_16 = null;
    private CameraPositionInfoDAO_16 mCameraPositionInfoDAO_16 = null;
    private StartAppInfoDAO mStartAppInfoDAO = null;
    private SharedRouteInfoDAO mSharedRouteInfoDAO = null;

    /**
     * The tables of the older versions' data, besides LoginInfo.
     */
    private static final Class<?>[] OLD_ENTITIES = {
            User_16.class,
            Route_16.class,
            RoutePoint_16.class,
            RouteComment_16.class,
            RouteComment.class,
            Request_16.class,
            UserCar_16.class,
            CarBrand_16.class,
            Direction_16.class,
            Feedback_16.class,
            Like_16.class,
            News.class,
            News_16.class,
            NotificationCounter_16.class,
            PhoneConfirmation_16.class,
            CameraPositionInfo.class,
            StartAppInfo.class,
            SharedRouteInfo.class
    };

    /**
     * Passes a null cursor factory; the platform compares DATABASE_VERSION with the stored version
     * to choose between onCreate and onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet, so later opens never repeat this
     * seeding.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // LoginInfo is created first and on its own because the next line writes into it; it
            // is kept out of OLD_ENTITIES so that clearTables leaves it alone.
            TableUtils.createTable(connectionSource, LoginInfo.class);
            // Seeds the row with id 1 using the LoginInfo defaults, user id -1 and a null token,
            // so getInfo finds a row from the first launch and isInfoSaved reports false until
            // storeInfo writes real values.
            getLoginInfoDAO().createOrUpdate(new LoginInfo());
            // Creates the remaining tables in array order; adding a class to OLD_ENTITIES is
            // enough for new installs to get its table and for clearTables to empty it.
            for (Class<?> entity : OLD_ENTITIES) {
                TableUtils.createTable(connectionSource, entity);
            }
       } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // Rethrowing unchecked makes opening the database fail instead of going on with
            // missing tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
    }

    /**
     * Builds the DAO lazily and caches it. If construction throws, the exception is rethrown
     * wrapped in a RuntimeException and the next call tries again.
     */
    public LoginInfoDAO getLoginInfoDAO() {
        try {
            if (mLoginInfoDao == null) {
                mLoginInfoDao = new LoginInfoDAO(getConnectionSource(), LoginInfo.class);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return mLoginInfoDao;
    }

    /**
     * Empties the tables of the older versions' data; LoginInfo keeps its row.
     */
    public void clearTables() {
        // No transaction is opened here, so an SQLException partway leaves the earlier tables
        // already emptied and the later ones untouched.
        try {
            for (Class<?> entity : OLD_ENTITIES) {
                TableUtils.clearTable(getConnectionSource(), entity);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same lazy caching as getLoginInfoDAO, except that only SQLException is wrapped; any other
     * exception from the constructor propagates as thrown, and the field stays null for the next
     * call.
     */
    public UserDAO_16 getUserDAO_16() {
        try {
            if (mUserDAO_16 == null) {
                mUserDAO_16 = new UserDAO_16(getConnectionSource(), User_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mUserDAO_16;
    }

    /**
     * The getters from here on follow the getUserDAO_16 pattern, with one DAO per helper instance
     * built from the same entity class its table was created from.
     */
    public RouteDAO_16 getRouteDAO_16() {
        try {
            if (mRouteDAO_16 == null) {
                mRouteDAO_16 = new RouteDAO_16(getConnectionSource(), Route_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mRouteDAO_16;
    }

    public RoutePointDAO_16 getRoutePointDAO_16() {
        try {
            if (mRoutePointDAO_16 == null) {
                mRoutePointDAO_16 = new RoutePointDAO_16(getConnectionSource(), RoutePoint_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mRoutePointDAO_16;
    }

    public RouteCommentDAO_16 getRouteCommentDAO_16() {
        try {
            if (mRouteCommentDAO_16 == null) {
                mRouteCommentDAO_16 = new RouteCommentDAO_16(getConnectionSource(), RouteComment_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mRouteCommentDAO_16;
    }

    /**
     * Two route comment DAOs coexist: this one is bound to RouteComment and the one above to
     * RouteComment_16, and both tables are listed in OLD_ENTITIES.
     */
    public RouteCommentDAO getRouteCommentDAO() {
        try {
            if (mRouteCommentDAO == null) {
                mRouteCommentDAO = new RouteCommentDAO(getConnectionSource(), RouteComment.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mRouteCommentDAO;
    }

    public RequestDAO_16 getRequestDAO_16() {
        try {
            if (mRequestDAO_16 == null) {
                mRequestDAO_16 = new RequestDAO_16(getConnectionSource(), Request_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mRequestDAO_16;
    }

    public UserCarDAO_16 getUserCarDAO_16() {
        try {
            if (mUserCarDAO_16 == null) {
                mUserCarDAO_16 = new UserCarDAO_16(getConnectionSource(), UserCar_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mUserCarDAO_16;
    }

    public CarBrandDAO_16 getCarBrandDAO_16() {
        try {
            if (mCarBrandDAO_16 == null) {
                mCarBrandDAO_16 = new CarBrandDAO_16(getConnectionSource(), CarBrand_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mCarBrandDAO_16;
    }

    public DirectionDAO_16 getDirectionDAO_16() {
        try {
            if (mDirectionDAO_16 == null) {
                mDirectionDAO_16 = new DirectionDAO_16(getConnectionSource(), Direction_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mDirectionDAO_16;
    }

    public FeedbackDAO_16 getFeedbackDAO_16() {
        try {
            if (mFeedbackDAO_16 == null) {
                mFeedbackDAO_16 = new FeedbackDAO_16(getConnectionSource(), Feedback_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mFeedbackDAO_16;
    }

    public LikeDAO_16 getLikeDAO_16() {
        try {
            if (mLikeDAO_16 == null) {
                mLikeDAO_16 = new LikeDAO_16(getConnectionSource(), Like_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mLikeDAO_16;
    }

    /**
     * As with route comments, News and News_16 each have their own table and their own cached DAO.
     */
    public NewsDAO getNewsDAO() {
        try {
            if (mNewsDAO == null) {
                mNewsDAO = new NewsDAO(getConnectionSource(), News.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mNewsDAO;
    }

    public NewsDAO_16 getNewsDAO_16() {
        try {
            if (mNewsDAO_16 == null) {
                mNewsDAO_16 = new NewsDAO_16(getConnectionSource(), News_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mNewsDAO_16;
    }

    public NotificationCounterDAO_16 getNotificationCounterDAO_16() {
        try {
            if (mNotificationCounterDAO_16 == null) {
                // NotificationCounter_16 comes from the notifications package rather than db.v16,
                // but it is created, cleared and cached the same way.
                mNotificationCounterDAO_16 = new NotificationCounterDAO_16(getConnectionSource(), NotificationCounter_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mNotificationCounterDAO_16;
    }

    public PhoneConfirmationDAO_16 getPhoneConfirmationDAO_16() {
        try {
            if (mPhoneConfirmationDAO_16 == null) {
                mPhoneConfirmationDAO_16 = new PhoneConfirmationDAO_16(getConnectionSource(), PhoneConfirmation_16.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mPhoneConfirmationDAO_16;
    }

    public CameraPositionInfoDAO_16 getCameraPositionInfoDAO_16() {
        try {
            if (mCameraPositionInfoDAO_16 == null) {
                // Binds CameraPositionInfo from the ui.map package, the same class whose table
                // OLD_ENTITIES creates.
                mCameraPositionInfoDAO_16 = new CameraPositionInfoDAO_16(getConnectionSource(), CameraPositionInfo.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mCameraPositionInfoDAO_16;
    }

    public StartAppInfoDAO getStartAppInfoDAO() {
        try {
            if (mStartAppInfoDAO == null) {
                mStartAppInfoDAO = new StartAppInfoDAO(getConnectionSource(), StartAppInfo.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mStartAppInfoDAO;
    }

    /**
     * Returns the DAO bound to SharedRouteInfo, the last table in OLD_ENTITIES.
     */
    public SharedRouteInfoDAO getSharedRouteCommentDAO() {
        try {
            if (mSharedRouteInfoDAO == null) {
                mSharedRouteInfoDAO = new SharedRouteInfoDAO(getConnectionSource(), SharedRouteInfo.class);
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        return mSharedRouteInfoDAO;
    }

}
