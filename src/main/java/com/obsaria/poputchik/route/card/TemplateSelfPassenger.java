/*
 * Card behaviour for a route the current user owns as a passenger. matches selects it for routes
 * that are the user's own and pass isFooter, and the overrides then answer the permission
 * questions and fill in the card's share text, seat title and action button. The button's look
 * comes from getBlueButtonState, and prepActionButtonState both renders that state and stores it
 * on the button.
 */
package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.db.v16.Route_16;
import com.obsaria.poputchik.db.v16.User_16;

public class TemplateSelfPassenger extends TemplateMethod {
    @Override
    public boolean matches(Route_16 route) {
        return isMyRoute(route) && isFooter(route);
    }

    @Override
    public boolean isDriver() {
        return false;
    }

    @Override
    public String getMessageToShare(Context context, User_16 activeUser, Route_16 route) {
        // The share text is built from the route owner, not from activeUser. The format arguments
        // are, in order, the route name, owner name, owner id, start point name and end point
        // name.
        User_16 user = route.getOwner();
        return context.getString(
                R.string.route_details_my_sharing_message_passenger,
                route.getName(),
                user.getName(),
                user.getId(),
                route.getStartPoint().getName(),
                route.getEndPoint().getName());
    }

    @Override
    public void prepSeatsTitleText(Route_16 route, TextView textView) {
        textView.setText(
                textView.getContext().getString(
                        R.string.route_card_seats_needed,
                        route.getSeatCount()
                )
        );
    }

    @Override
    protected BlueButtonState getBlueButtonState(Route_16 passengerRoute) {
        // Any positive request count counts as active, so 3 gives ANY_IN_BIDS, while 0 or a
        // negative count gives NO_IN_BIDS.
        boolean isActive = passengerRoute.getRequestCount() > 0;

        BlueButtonState state = isActive
                ? BlueButtonState.ANY_IN_BIDS
                : BlueButtonState.NO_IN_BIDS;

        return state;
    }

    @Override
    public void prepActionButtonState(Route_16 passengerRoute, Button button) {
        BlueButtonState state = getBlueButtonState(passengerRoute);
        // The state is kept as the button's tag, so it can be read back from the button without
        // working it out again.
        button.setTag(state);

        // Only the two states that getBlueButtonState returns are handled. With 3 requests the
        // label ends in (+3) and the button gets the active colour.
        switch (state) {
            case ANY_IN_BIDS:
                button.setText(
                        String.format("Заявки на маршрут(+%d)", passengerRoute.getRequestCount()));
                setButtonColorAsActive(button);
                break;
            case NO_IN_BIDS:
                button.setText("Нет новых заявок");
                setButtonColorAsPassive(button);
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
    public boolean canRemoveCompanion(int userId) {
        return true;
    }

    @Override
    protected boolean canEditComment(RouteComment_16 comment) {
        // Only comments whose author id equals the current user's id are editable, whereas
        // deletion below is allowed for every comment.
        return comment.getAuthorId() == getMyUserId();
    }

    @Override
    protected boolean canDeleteComment(RouteComment_16 comment) {
        return true;
    }
}
