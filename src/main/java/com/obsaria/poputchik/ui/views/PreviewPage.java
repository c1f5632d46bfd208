/*
 * One page with an image and a button. Their resources arrive as a pair, first the image drawable
 * id and then the button text id, together with the caller's click handler for the button. init
 * must run before prepareView because it finds the two children.
 */
package com.obsaria.poputchik.ui.views;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsaria.poputchik.R;

public class PreviewPage extends LinearLayout {
    private Button mButton;
    private ImageView mImage;

    public PreviewPage(Context context, Pair<Integer, Integer> pairImageBtnTextIds,
                       OnClickListener onButtonClick) {
        super(context);
        init(context);
        prepareView (pairImageBtnTextIds, onButtonClick);
    }

    private void init(final Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.view_preview_page, this, true);

        mImage = (ImageView)findViewById(R.id.preview_image);
        mButton = (Button)findViewById(R.id.preview_button);
    }

    private void prepareView(Pair<Integer, Integer> pairImageBtnTextIds, final OnClickListener onButtonClick) {
        // The pair holds Integer objects, so a null first or second throws when it is unboxed
        // here.
        mImage.setImageResource(pairImageBtnTextIds.first);
        mButton.setText(pairImageBtnTextIds.second);
        mButton.setOnClickListener(onButtonClick);
    }
}
