/*
 * Base for profile behaviour that depends on who is viewing: subclasses answer the route
 * permission questions and handle the bid dialog. factoryMethod picks the subclass, and each
 * instance keeps the ProfileFragment it was created for.
 */
package com.obsaria.poputchik.profile.profile_v15;

import com.obsaria.poputchik.utils.Utils;

public abstract class ProfileTemplateMethod {
    private final ProfileFragment profileFragment;

    ProfileTemplateMethod(ProfileFragment profileFragment) {
        Utils.notNullObject(profileFragment);
        this.profileFragment = profileFragment;
    }

    /**
     * Own profile takes precedence over guest. When isMyProfile is false and isUserGuest is false,
     * the last branch always matches, so this method never returns null.
     */
    public static ProfileTemplateMethod factoryMethod(ProfileFragment profileFragment,
            boolean isMyProfile, boolean isUserGuest) {
        ProfileTemplateMethod templateMethod = null;
        if (isMyProfile) {
            templateMethod = new ProfileMineTemplateMethod(profileFragment);
        } else if (isUserGuest) {
            templateMethod = new ProfileGuestTemplateMethod(profileFragment);
        } else if (!isMyProfile) {
            templateMethod = new ProfileOthersTemplateMethod(profileFragment);
        }
        return templateMethod;
    }

    protected ProfileFragment getProfileFragment() {
        return profileFragment;
    }


    public abstract void showDialogBidSend();

    public abstract boolean canUserCreateRoutes();

    public abstract boolean canUserSeeOldRoutes();

    public abstract boolean canUserSeeHiddenRoutes();
}
