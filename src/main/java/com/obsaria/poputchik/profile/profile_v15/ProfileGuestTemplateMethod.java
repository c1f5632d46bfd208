/*
 * Profile behaviour for a guest viewer. Each of its four overrides throws a RuntimeException, so
 * callers must not reach these methods when the viewer is a guest.
 */
package com.obsaria.poputchik.profile.profile_v15;

public class ProfileGuestTemplateMethod extends ProfileTemplateMethod {

    ProfileGuestTemplateMethod(ProfileFragment profileFragment) {
        super(profileFragment);
    }

    @Override
    public void showDialogBidSend() {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public boolean canUserCreateRoutes() {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public boolean canUserSeeOldRoutes() {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public boolean canUserSeeHiddenRoutes() {
        throw new RuntimeException("Not Implemented");
    }
}
