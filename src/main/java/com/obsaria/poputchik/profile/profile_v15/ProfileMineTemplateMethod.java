/*
 * Profile behaviour when users view their own profile: they may create routes and see old and
 * hidden routes, and the bid dialog does nothing.
 */
package com.obsaria.poputchik.profile.profile_v15;

public class ProfileMineTemplateMethod extends ProfileTemplateMethod {

    ProfileMineTemplateMethod(ProfileFragment fragment) {
        super(fragment);
    }

    @Override
    public void showDialogBidSend() {
        // it is impossible to send bid to my profile
    }

    @Override
    public boolean canUserCreateRoutes() {
        return true;
    }

    @Override
    public boolean canUserSeeOldRoutes() {
        return true;
    }

    @Override
    public boolean canUserSeeHiddenRoutes() {
        return true;
    }
}
