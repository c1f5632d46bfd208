package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.LoginInfoDAO;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;
import com.obsaria.poputchik.fun.FunList;
import com.obsaria.poputchik.fun.Func2;

import java.util.List;

/**
 * Card rules for a footer route owned by someone else, where the owner is a passenger. The seat
 * title shows how many seats are needed, and the action button offers a pick-up instead of a seat
 * request. Only the user's own companion entry and own comments may be changed, and the route can
 * be liked but not edited.
 */
public class TemplateOtherPassenger  extends TemplateMethod {
    @Override
    public boolean matches(Route_16 route) {
        return isFooter(route) && !isMyRoute(route);
    }
    public boolean isDriver() { return false; }
    /**
     * Shares the same others'-route message and arguments as the other-driver template.
     */
    public String getMessageToShare(Context ctx, User_16 currentUser, Route_16 route){
        User_16 routeOwner = route.getOwner();
        int ownerId = routeOwner.getId();
        return ctx.getString(R.string.route_details_others_sharing_message,
                route.getName(),
                routeOwner.getName(), ownerId,
                route.getStartPoint().getName(),
                route.getEndPoint().getName());
    }
    public void prepSeatsTitleText(Route_16 route, TextView view){
        int seatCount = route.getSeatCount();
        Context ctx = view.getContext();
        // The whole seat count is shown as the number of seats needed; free seats are not used for
        // the title here.
        String seatText = ctx.getString(R.string.route_card_seats_needed,
                seatCount);

        view.setText(seatText);
    }

    @Override
    protected BlueButtonState getBlueButtonState(Route_16 route) {
        final int myId = LoginInfoDAO.getCurrentUserId();
        List<User_16> companions = route.getCompanions();

        // True when any companion has the current user's id; false for an empty list.
        boolean iInCompanions = (Boolean) FunList.newList(companions).foldLeft(false, new Func2<Boolean, User_16, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean, User_16 user) { return aBoolean || (myId == user.getId()); }
        });

        boolean requestSent = route.isRequestSent();
        boolean anySeatsLeft = route.getFreeSeatCount() > 0;

        // Same priority as the other-driver template, but the final open state is PICK_UP: being a
        // companion, then a sent request, then no free seats, then PICK_UP.
        BlueButtonState state = iInCompanions ? BlueButtonState.COMMON_ROUTE   :
                                requestSent ? BlueButtonState.BID_SENT  :
                                !anySeatsLeft ? BlueButtonState.NO_FREE_SEATS :
                                !requestSent ? BlueButtonState.PICK_UP  :
                                BlueButtonState.UNDEFINED_STATE;

        return state;
    }
    @Override
    public void prepActionButtonState(Route_16 route, Button btn){
        BlueButtonState actionButtonState = getBlueButtonState(route);
        btn.setTag(actionButtonState);

        switch (actionButtonState) {
            // PICK_UP is the only state drawn with the active colours; the rest use the passive
            // look.
            case PICK_UP:
                btn.setText("Подвезти!");
                setButtonColorAsActive(btn);
                break;

            case COMMON_ROUTE:
                btn.setText("Общий маршрут");
                setButtonColorAsPassive(btn);
                break;
            case BID_SENT:
                btn.setText("Ждем подтверждения");
                setButtonColorAsPassive(btn);
                break;

            case NO_FREE_SEATS:
                btn.setText("Мест нет");
                setButtonColorAsPassive(btn);
                break;

            case UNDEFINED_STATE:
                btn.setText("");
                setButtonColorAsPassive(btn);
                break;
        }
    }

    @Override
    public boolean canEditRoute() {
        return false;
    }
    @Override
    public boolean canDoLike() {
        return true;
    }
    @Override
    public boolean canRemoveCompanion(int companionId) {
        // Only the user's own companion entry and own comments may be removed, edited or deleted.
        return companionId == getMyUserId();
    }
    @Override
    protected boolean canEditComment(RouteComment_16 routeComment) {
        return routeComment.getAuthorId() == getMyUserId();
    }
    @Override
    protected boolean canDeleteComment(RouteComment_16 routeComment) {
        return routeComment.getAuthorId() == getMyUserId();
    }
}
