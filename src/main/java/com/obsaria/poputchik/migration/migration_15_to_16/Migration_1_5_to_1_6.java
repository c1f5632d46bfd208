/*
 * Runs a one-time migration of the current user into the User_16 model, guarded by a boolean flag
 * in the "PoputchikPrefs" SharedPreferences file. migrate reads the current user under the
 * 1_4_to_1_5 helper and then switches back to the main helper. It then keeps the data, saves a
 * converted copy of the old user, or clears all tables. The flag is committed at the end, so later
 * calls to needMigration return false.
 */
package com.obsaria.poputchik.migration.migration_15_to_16;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obsaria.poputchik.db.HelperFactory;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.UserDAO_16;
import com.obsaria.poputchik.db.v16.PhoneConfirmation_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.migration.IMigration;
import com.obsaria.poputchik.migration.migration_14_to_15.HelperFactory_1_4_to_1_5;
import com.obsaria.poputchik.migration.migration_14_to_15.User;
import com.obsaria.poputchik.migration.migration_14_to_15.UserDao;
import com.obsaria.poputchik.utils.Debug;
import com.obsaria.poputchik.utils.Utils;

import java.util.Arrays;

/**
 * User model was changed significantly, that's why {@link User_16} was created.
 * It does not copy db entities, but transforms the current user to the appropriate model.
 */
public class Migration_1_5_to_1_6 implements IMigration{
    private static final String MIGRATION_NAME = Migration_1_5_to_1_6.class.getSimpleName();
    private static final String POPUTCHIK_PREFS = "PoputchikPrefs";
    private static final String PREF_HAS_MIGRATION_PASSED = MIGRATION_NAME + "_HAS_MIGRATION_PASSED";
    private Debug d = new Debug(MIGRATION_NAME){
        @Override
        protected boolean isDBG() {
            return true;
        }
    };

    @Override
    public boolean needMigration(Context context){
        Utils.notNullObject(context);
        SharedPreferences preferences = context.getSharedPreferences(POPUTCHIK_PREFS, Context.MODE_PRIVATE);
        // Defaults to false when the key has never been written, so a first run reports that
        // migration is needed.
        boolean hasMigrationPassed = preferences.getBoolean(PREF_HAS_MIGRATION_PASSED, false);
        return !hasMigrationPassed;
    }

    @Override
    public void migrate(Context context){
        Utils.notNullObject(context);
        if(needMigration(context)) {
            SharedPreferences preferences = context.getSharedPreferences(POPUTCHIK_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The main helper is released before the old-schema helper is set, and set again after
            // that helper is released, so the old user is read while the 1_4_to_1_5 helper is set
            // and the DAO calls below run on the main one.
            HelperFactory.releaseHelper();
            HelperFactory_1_4_to_1_5.setHelper(context);
            User user_1_5 =  UserDao.queryUserCurrent(context);
            HelperFactory_1_4_to_1_5.releaseHelper();
            HelperFactory.setHelper(context);

            //if there is no session or no User 1_6 info, restore the 1_5 user when a session exists,
            //otherwise delete everything, because we have nothing to cling to!
            boolean isLoginInfoExists = LoginInfoDAO.isInfoSaved();
            boolean isCurUserExists = UserDAO_16.getCurrentUser() != null;
            // Cases: login info plus a User_16 leaves the data as is; login info, no User_16 and
            // an old user converts it; no login info, or no old user, clears every table even if a
            // User_16 exists.
            if(!isLoginInfoExists || !isCurUserExists) {
                if(isLoginInfoExists && user_1_5 != null) {
                    User_16 currentUser = toUser_1_6(user_1_5);
                    UserDAO_16.createOrUpdateUser(currentUser, User_16.UserModel.PROFILE_MODEL);
                }else {
                    HelperFactory.getHelper().clearTables();
                }
            }
            // The flag is written after either branch, so if anything above throws it stays unset
            // and the migration runs again on the next call; commit writes synchronously.
            editor.putBoolean(PREF_HAS_MIGRATION_PASSED, true);
            editor.commit();
        }
    }

    private static User_16 toUser_1_6(User user){
        // Precondition: a non-null old user; migrate only passes one after checking it.
        if(user == null) throw new NullPointerException();
        User_16 user_16 = new User_16();
        user_16.setId(user.getId());
        user_16.setMobilePhone(user.getMobilePhone());
        user_16.setName(user.getUserNames());
        user_16.setGender(user.getGender());
        user_16.setDrivingAge(user.getDrivingAge());
        user_16.setAbout(user.getAbout());
        user_16.setAvatarUrl(user.getAvatarUrl());
        user_16.setBirthday(user.getBirthday());
        user_16.setSmsActivated(user.getSmsActivated());

        //-----------------phone number association---------------------
        boolean hasPhoneNumber = !TextUtils.isEmpty(user.getMobilePhone());
        // A PhoneConfirmation_16 is attached only for a non-empty phone; otherwise the
        // confirmation list is left unset. A user with a phone gets a one-element list holding
        // that number and the old confirmed flag.
        if(hasPhoneNumber){
            PhoneConfirmation_16 pc = new PhoneConfirmation_16();
            pc.setMobilePhone(user.getMobilePhone());
            pc.setConfirmed(user.userPhoneConfirmed());
            user_16.setMobilePhone(user.getMobilePhone());
            user_16.setPhoneConfirmations(Arrays.asList(pc));
        }

        return user_16;
    }
}
