package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;

/**
 * Card rules for the current user's own non-footer route as driver. The action button reflects
 * incoming requests: active with a count when there are any, passive otherwise. The owner may edit
 * the route, remove any companion and delete any comment, may edit only their own comments, and
 * cannot like the route.
 */
public class TemplateSelfDriver  extends TemplateMethod {
    @Override
    public boolean matches(Route_16 route) {
        return isMyRoute(route) && !isFooter(route);
    }
    public boolean isDriver() { return true; }

    public String getMessageToShare(Context ctx, User_16 currentUser, Route_16 route){
        User_16 routeOwner = route.getOwner();
        int ownerId = routeOwner.getId();
        // Uses the driver's own sharing message, with the same arguments as the others'-route
        // message.
        return ctx.getString(R.string.route_details_my_sharing_message_driver,
                route.getName(),
                routeOwner.getName(), ownerId,
                route.getStartPoint().getName(),
                route.getEndPoint().getName());
    }

    public void prepSeatsTitleText(Route_16 route, TextView view){
        // Same seat title as for other drivers' routes: the no-seats text at 0 free seats,
        // otherwise n free of k.
        int freeSeatCount = route.getFreeSeatCount();
        Context ctx = view.getContext();
        String seatText = freeSeatCount == 0 ? ctx.getString(R.string.route_card_no_free_seats) :
                ctx.getString(R.string.route_card_free_seats_n_of_k,  freeSeatCount,  route.getSeatCount());

        view.setText(ctx.getString(R.string.route_card_free_seats, seatText));
    }

    @Override
    protected BlueButtonState getBlueButtonState(Route_16 route) {
        // Any request count above 0 gives ANY_IN_BIDS; 0 or a negative count gives NO_IN_BIDS.
        boolean userHasSentBid = route.getRequestCount() > 0;
        BlueButtonState state = userHasSentBid ? BlueButtonState.ANY_IN_BIDS :
                                BlueButtonState.NO_IN_BIDS;

        return state;
    }
    @Override
    public void prepActionButtonState(Route_16 route, Button btn){
        BlueButtonState actionButtonState = getBlueButtonState(route);
        btn.setTag(actionButtonState);

        switch (actionButtonState) {
            case ANY_IN_BIDS:
                // The label puts the request count in the text, e.g. 3 requests appear as (+3).
                btn.setText(String.format("Заявки на маршрут(+%d)", route.getRequestCount()));
                setButtonColorAsActive(btn);
                break;
            case NO_IN_BIDS:
                btn.setText("Нет новых заявок");
                setButtonColorAsPassive(btn);
                break;
        }
    }

    @Override
    public boolean canEditRoute() {
        return true;
    }
    @Override
    public boolean canDoLike() {
        return false;
    }
    @Override
    public boolean canRemoveCompanion(int companionId) {
        // The owner may remove any companion, whatever the id.
        return true;
    }
    @Override
    protected boolean canEditComment(RouteComment_16 routeComment) {
        // The owner may edit only their own comments, but may delete every comment on the route.
        return routeComment.getAuthorId() == getMyUserId();
    }
    @Override
    protected boolean canDeleteComment(RouteComment_16 routeComment) {
        return true;
    }
}
