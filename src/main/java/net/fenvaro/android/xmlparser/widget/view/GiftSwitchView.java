/*
 * An image view fixed to a 48 dp square with a quarter of that as padding on each side, so the
 * icon fits centred in the remaining half.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Toolbar action view showing one gift's icon; PromotionSDK.setupToolbarGift switches it to the
 * next gift each time the menu is prepared.
 */
public class GiftSwitchView extends AppCompatImageView {
    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On an xhdpi screen, density 2, size is 96 px and padding 24 px, leaving 48 px for the
        // icon.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        int padding = size / 4;
        setMinimumWidth(size);
        setMinimumHeight(size);
        setMaxWidth(size);
        setMaxHeight(size);
        setAdjustViewBounds(true);
        setPadding(padding, padding, padding, padding);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
