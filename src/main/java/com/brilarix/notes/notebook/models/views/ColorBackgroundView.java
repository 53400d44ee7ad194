/*
 * Paints a background from a ColorItemSource. The type code picks one of four looks: a solid
 * colour, an XML gradient, a tiled bitmap or a single stretched bitmap. The isNoteType flag picks
 * which of the source's two sets of type and background values applies, the note set or the list
 * set. detachColor hides the view and drops its background.
 */
package com.brilarix.notes.notebook.models.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilarix.notes.notebook.R;
import com.brilarix.notes.notebook.models.databean.ColorItemSource;
import com.brilarix.notes.notebook.utils.BitmapHelper;
import com.brilarix.notes.notebook.utils.ColorXmlHelper;

public class ColorBackgroundView extends AppCompatImageView {

    public ColorBackgroundView(Context context) {
        this(context, null);
    }

    public ColorBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindColor(ColorItemSource colorItemSource, boolean isNoteType) {
        // With no source, list mode shows a gray rounded outline without changing visibility,
        // while note mode hides the view.
        if (colorItemSource == null) {
            if (!isNoteType) {
                setBackgroundResource(R.drawable.rounded_gray_stroke);
            } else {
                setVisibility(View.GONE);
            }
            return;
        }
        setVisibility(VISIBLE);
        int type = isNoteType ? colorItemSource.getItemNoteType() : colorItemSource.getItemListType();
        // A type code outside 1 to 4 leaves the previous background in place.
        switch (type) {
            case 1:
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                setBackgroundColor(Color.parseColor(isNoteType ? colorItemSource.getItemNoteBg() : colorItemSource.getItemListBg()));
                break;
            case 2:
                GradientDrawable gradientDrawable = ColorXmlHelper.parseXmlGradientFile(colorItemSource, isNoteType);
                // A null gradient leaves the earlier background showing.
                if (gradientDrawable != null) {
                    setBackground(gradientDrawable);
                }
                break;
            case 3:
                Bitmap bgBitmap = BitmapHelper.getColorBg(colorItemSource, isNoteType);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);
                // Type 3 repeats the bitmap in both directions. Type 4 below draws a single copy
                // scaled to fill the view bounds.
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bitmapDrawable.setDither(true);
                setBackground(bitmapDrawable);
                break;
            case 4:
                bgBitmap = BitmapHelper.getColorBg(colorItemSource, isNoteType);
                bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);
                setBackground(bitmapDrawable);
                break;
        }
    }

    public void detachColor() {
        setVisibility(GONE);
        setBackground(null);
    }
}
