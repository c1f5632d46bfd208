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
 * Card rules for a driver's route owned by someone else (not a footer, not mine). The action
 * button lets the user ask for a seat. Only the user's own companion entry and own comments may be
 * changed, and routes can be liked but not edited. getBlueButtonState picks the button state from
 * the user's membership, request flag and free seats, and prepActionButtonState turns that state
 * into a label and colour.
 */
public class TemplateOtherDriver extends TemplateMethod {
    @Override
    public boolean matches(Route_16 route) {
        return !isFooter(route) && !isMyRoute(route);
    }
    public boolean isDriver() { return true; }
    /**
     * Uses the message for other users' routes, filled with route name, owner name, owner id, and
     * start and end point names.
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
        int freeSeatCount = route.getFreeSeatCount();
        Context ctx = view.getContext();
        // Zero free seats shows the no-seats text. Otherwise the n-of-k text is built, e.g. 2 free
        // of 4, and then wrapped in the free-seats title.
        String seatText = freeSeatCount == 0 ? ctx.getString(R.string.route_card_no_free_seats) :
                ctx.getString(R.string.route_card_free_seats_n_of_k,  freeSeatCount,  route.getSeatCount());

        view.setText(ctx.getString(R.string.route_card_free_seats, seatText));
    }

    @Override
    protected BlueButtonState getBlueButtonState(Route_16 route) {
        // Reads the id straight from LoginInfoDAO rather than through the cached getMyUserId.
        final int myId = LoginInfoDAO.getCurrentUserId();
        List<User_16> companions = route.getCompanions();

        // Folds over the companions with OR, starting from false, so the result is true if any
        // companion has the user's id and false for an empty list.
        boolean iDrive = (Boolean) FunList.newList(companions).foldLeft(false, new Func2<Boolean, User_16, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean, User_16 user) { return aBoolean || (myId == user.getId()); }
        });

        boolean requestSent = route.isRequestSent();
        boolean anySeatsLeft = route.getFreeSeatCount() > 0;

        // Checks in priority order: being a companion wins, then an already sent request, then a
        // full route, then SEND_BID. A sent request with 0 free seats gives BID_SENT, because that
        // check comes first.
        BlueButtonState state = iDrive ? BlueButtonState.COMMON_ROUTE   :
                                requestSent ? BlueButtonState.BID_SENT  :
                                !anySeatsLeft ? BlueButtonState.NO_FREE_SEATS :
                                !requestSent ? BlueButtonState.SEND_BID  :
                                BlueButtonState.UNDEFINED_STATE;

        return state;
    }

    public void prepActionButtonState(Route_16 route, Button btn){
        BlueButtonState actionButtonState = getBlueButtonState(route);
        // The chosen state is stored as the button's tag, so it can be read back later with
        // getTag.
        btn.setTag(actionButtonState);

        switch (actionButtonState) {
            // SEND_BID is the only state drawn with the active colours. The other states use the
            // passive look with fixed literal labels.
            case SEND_BID:
                btn.setText("Занять место!");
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
        // Only the current user's own companion entry may be removed.
        return companionId == getMyUserId();
    }
    @Override
    protected boolean canEditComment(RouteComment_16 routeComment) {
        // Comments may be edited and deleted only by their author.
        return routeComment.getAuthorId() == getMyUserId();
    }
    @Override
    protected boolean canDeleteComment(RouteComment_16 routeComment) {
        return routeComment.getAuthorId() == getMyUserId();
    }
}
