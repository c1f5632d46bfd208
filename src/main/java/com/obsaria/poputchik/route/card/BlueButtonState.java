package com.obsaria.poputchik.route.card;

/**
 * The action the route card's blue button shows. prepActionButtonState stores it as the button's
 * tag.
 */
public enum BlueButtonState {
    /*states for driver*/
    ANY_IN_BIDS,//need to show blue button "*N* ROUTE in bids", N is not zero and not null
    NO_IN_BIDS,//need to set blue disabled "No new applications"//no new updates

    /*for "other>" */
    SEND_BID, //send bid <=to route owner
    PICK_UP,//send bid <=to route

    /*common for driver passenger*/
    COMMON_ROUTE, //deactivate btn "Common /route/"
    BID_SENT, //need to set blue disabled "Waiting for confirmation"
    NO_FREE_SEATS,//need to set blue disabled "No seats"//route is full

    UNDEFINED_STATE;//  => no button
}
