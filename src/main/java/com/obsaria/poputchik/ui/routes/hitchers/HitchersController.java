/*
 * Callbacks HitchersAdapter depends on: getRoute and isMyRoute choose which actions a row offers,
 * the on* methods receive its button presses, and avatar taps arrive through the inherited
 * listener.
 */
package com.obsaria.poputchik.ui.routes.hitchers;

import com.obsaria.poputchik.model.Route;
import com.obsaria.poputchik.model.User;
import com.obsaria.poputchik.ui.views.BriefUserInfoCard;

public interface HitchersController extends BriefUserInfoCard.OnAvatarClickListener
{
	Route getRoute();

	boolean isMyRoute();
	boolean isInEditMode();
    void onRemoveCompanion(Route route, User user);
	void onRejectRequest(HitcherItemWrapper request, HitchersAdapter adapter);
	void onAcceptRequest(HitcherItemWrapper request, HitchersAdapter adapter);
	void onCancelRequest(HitcherItemWrapper request, HitchersAdapter adapter);

}
