/*
 * Picks and describes the rules of a route card for the current user. newInstance tries four
 * concrete templates in turn and returns the first whose matches accepts the route. The template
 * then decides the share text, seat title, action button state and colours, and which edit, like,
 * remove and comment actions are allowed. Shared helpers compare the route owner and companions
 * with the logged-in user id, which each template instance caches.
 */
package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.utils.Utils;

import java.util.Arrays;
import java.util.List;

public abstract  class TemplateMethod {

    public static TemplateMethod newInstance(Route_16 route) {
        // The matches rules are meant to split routes by owner and footer flag, so the order only
        // matters if two overlap; the first match wins and null comes back when none accepts the
        // route.
        List<TemplateMethod> templates = Arrays.asList(
                new TemplateOtherDriver(),
                new TemplateOtherPassenger(),
                new TemplateSelfDriver(),
                new TemplateSelfPassenger()
        );
        for (TemplateMethod tm: templates){
            if (tm.matches(route)) return tm;
        }
        return null;
    }

    /**
     * -1 means not fetched yet. The id is read from LoginInfoDAO on first use and kept for the
     * life of this template instance.
     */
    private int mMyId = -1;
    public int getMyUserId() {
        if (mMyId == -1) mMyId = LoginInfoDAO.getCurrentUserId();
        return mMyId;
    }

    /**
     * The route and its owner are checked for null before the footer flag is read.
     */
    protected boolean isFooter(Route_16 route) {
        User_16 routeOwner = route.getOwner();
        Utils.notNullObject(route);
        Utils.notNullObject(routeOwner);

        return route.isFooter();
    }
    protected boolean isMyRoute(Route_16 route) {
        Utils.notNullObject(route);
        User_16 owner = route.getOwner();
        Utils.notNullObject(owner);

        // A route counts as mine only when its owner id equals the logged-in user id.
        return owner.getId() == getMyUserId();
    }

    public abstract boolean matches(Route_16 route);
    public abstract boolean isDriver();
    public abstract String getMessageToShare(Context ctx, User_16 currentUser, Route_16 route);
    public abstract void prepSeatsTitleText(Route_16 route, TextView view);
    protected abstract BlueButtonState getBlueButtonState(Route_16 route);
    public abstract void prepActionButtonState(Route_16 route, Button btn);
    boolean canDoFeedback() {
        return true;
    }
    //can edit free seats and add other users to seats  //NOT footer
    public abstract boolean canEditRoute();
    public abstract boolean canDoLike();
    //can remove seats with other users (decline request and/or remove other user or me from route) //NOT footer
    abstract boolean canRemoveCompanion(int companionId);

    /**
     * Seats are editable by the route owner or by any user already listed among the companions; an
     * empty companion list leaves only the owner.
     */
    public boolean canEditSeats(Route_16 route) {
        if (isMyRoute(route)) return true;
        int myId = getMyUserId();
        for (User_16 cap: route.getCompanions()) {
            if (cap.getId() == myId) return true;
        }
        return false;
    }

    /**
     * Moves the current user to index 0 of the list from getCompanions, keeping the others' order:
     * [A, me, B] becomes [me, A, B]. Nothing moves if the user may not edit seats or is not a
     * companion.
     */
    public void putMeFirstInCompanions(Route_16 route){
        if (!canEditSeats(route)) return;
        int myId = getMyUserId();
        List<User_16> companions = route.getCompanions();
        for(int i = 0; i<companions.size();i++){
            User_16 user = companions.get(i);
            if(user.getId() == myId){
                companions.remove(i);
                companions.add(0,user);
                return;
            }
        }
    }

    //can edit only my comment //NOT footer
    abstract boolean canEditComment(RouteComment_16 routeComment);

    //can delete only my comment //NOT footer
    abstract boolean canDeleteComment(RouteComment_16 routeComment);


    /**
     * Active look: blue solid background with the blue selector text colours.
     */
    protected void setButtonColorAsActive(Button button){
        button.setBackgroundResource(R.drawable.selector_button_solid_blue);
        ColorStateList colorStateList = button.getContext().getResources().getColorStateList(R.color.selector_blue_button_color);
        button.setTextColor(colorStateList);
    }

    /**
     * Passive look: grey solid background with white text.
     */
    protected void setButtonColorAsPassive(Button button){
        button.setBackgroundResource(R.drawable.shape_solid_gray);
        button.setTextColor(Color.WHITE);
    }
}
