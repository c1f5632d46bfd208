/*
 * Shows one route comment as an author avatar, name, date and text, with a menu icon. init
 * inflates the layout and sends avatar and menu taps to the optional listener. setRouteComment
 * fills the views from a RouteComment_16. The container background switches between a caller-set
 * colour and a selected colour through setBackgroundColor and setState.
 */
package com.obsaria.poputchik.route.card;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsaria.poputchik.R;
import com.obsaria.poputchik.db.v16.RouteComment_16;
import com.obsaria.poputchik.utils.Utils;
import com.obsaria.poputchik.view.RoundAvatarView;

/**
 * View that represent a comment for route
 */
public class RouteCommentView extends RelativeLayout {

    /**
     * Values accepted by setState. Any value other than STATE_INACTIVE shows the selected
     * background.
     */
    public static final int STATE_INACTIVE = 1;
    public static final int STATE_ACTIVE = 2;

    private RouteRouteCommentViewListener mListener;

    private Resources mRes;
    /**
     * A colour resource id, not a colour value. setState restores it, and it stays 0 until
     * setBackgroundColor is called.
     */
    private int mBackgroundColor;

    private View vContainer;
    private RoundAvatarView vAvatar;
    private ImageView ivMenu;
    private TextView tvUsername;
    private TextView tvDateTime;
    private TextView tvMessage;

    public RouteCommentView(Context context) {
        super(context);
        init();
    }

    public RouteCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RouteCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View v = inflate(getContext(), R.layout.layout_route_comment, this);
        vContainer = v.findViewById(R.id.rlContainer);
        vAvatar = (RoundAvatarView) v.findViewById(R.id.vAvatar);
        ivMenu = (ImageView) v.findViewById(R.id.ivMenu);
        tvUsername = (TextView) v.findViewById(R.id.tvUsername);
        tvDateTime = (TextView) v.findViewById(R.id.tvDateTime);
        tvMessage = (TextView) v.findViewById(R.id.tvMessage);

        // The listener is read at tap time, so setListener may be called before or after init
        // without losing taps.
        vAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onAvatarClicked(RouteCommentView.this);
                }
            }
        });

        ivMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onActionMenuClicked(RouteCommentView.this);
                }
            }
        });

        mRes = getResources();
    }

    public void setRouteComment(RouteComment_16 routeComment){
        vAvatar.loadAvatarImageForUser(routeComment.getAuthor());

        // A missing author or an empty name both show as an empty username instead of leaving the
        // previous text.
        String name = routeComment.getAuthor() != null ? routeComment.getAuthor().getName() : null;
        if(TextUtils.isEmpty(name)){
            name = "";
        }
        tvUsername.setText(name);

        tvDateTime.setText(Utils.getNiceDateText(getContext(), routeComment.getCreatedAt()));
        tvMessage.setText(routeComment.getText());
    }

    @Override
    public void setBackgroundColor(int colorId) {
        vContainer.setBackgroundColor(mRes.getColor(colorId));
        mBackgroundColor = colorId;
    }

    public void setListener(RouteRouteCommentViewListener listener){
        mListener = listener;
    }

    public ImageView getMenuImageView(){
        return ivMenu;
    }

    /**
     * @param state one of STATE constants
     */
    public void setState(int state){
        // STATE_INACTIVE resolves the stored resource id, so setBackgroundColor must have been
        // called first; STATE_ACTIVE and every other value use the selected comment colour.
        vContainer.setBackgroundColor(mRes.getColor(state == STATE_INACTIVE ? mBackgroundColor
                : R.color.route_comment_background_selected));
    }

    public void setMenuVisible(boolean visible){
        ivMenu.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface RouteRouteCommentViewListener{

        void onAvatarClicked(RouteCommentView routeCommentView);

        void onActionMenuClicked(RouteCommentView routeCommentView);
    }

}
