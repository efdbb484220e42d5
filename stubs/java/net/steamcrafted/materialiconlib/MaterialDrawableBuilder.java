// Stand-in for net.steamcrafted.materialiconlib (not served): the library draws Material Design icon
// glyphs from a bundled font. This stand-in draws a placeholder instead: a rounded square outline with
// the initials of the icon's name (STAR_OUTLINE -> "SO", MAGNIFY -> "MA") in the chosen colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class MaterialDrawableBuilder {

    /** The icon names the app uses. */
    public enum IconValue {
        ARROW_COLLAPSE_RIGHT, ARROW_UP, CALENDAR, CHECK, CLOSE, CONTACTS, CONTENT_SAVE,
        DOTS_HORIZONTAL, DOTS_VERTICAL, EMAIL, FACEBOOK, GOOGLE_MAPS, GOOGLE_PLUS,
        IMAGE, IMAGE_ALBUM, INSTAGRAM, LIBRARY_BOOKS, LINKEDIN, MAGNIFY, MAP, MENU, MESSAGE,
        PERISCOPE, PHONE, PHONE_CLASSIC, PINTEREST, SEND_SECURE, SHARE_VARIANT, SNAPCHAT,
        STAR, STAR_OUTLINE, TABLE_SEARCH, TEXTBOX, TWITTER, VIMEO, WEB, YOUTUBE
    }

    private final Context context;
    private IconValue icon;
    private int color = 0xFF000000;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * The drawable is always 24 dp square in this stub, because it has none of the library
     * builder's size setters such as setSizeDp.
     */
    public Drawable build() {
        if (icon == null) throw new IllegalStateException("No icon set: call setIcon() before build()");
        float density = context.getResources().getDisplayMetrics().density;
        return new IconDrawable(icon, color, Math.round(24 * density));
    }

    /** The placeholder glyph; its content description is the icon's name. */
    static final class IconDrawable extends Drawable {
        private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String label;
        private final int size;

        IconDrawable(IconValue icon, int color, int size) {
            this.size = size;
            String[] words = icon.name().split("_");
            label = words.length > 1 ? "" + words[0].charAt(0) + words[1].charAt(0) : words[0].substring(0, 2);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(color);
            text.setColor(color);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float side = Math.min(b.width(), b.height());
            float w = Math.max(1f, side / 12f);
            stroke.setStrokeWidth(w);
            RectF box = new RectF(b.exactCenterX() - side / 2 + w, b.exactCenterY() - side / 2 + w,
                    b.exactCenterX() + side / 2 - w, b.exactCenterY() + side / 2 - w);
            canvas.drawRoundRect(box, side / 5, side / 5, stroke);
            text.setTextSize(side * 0.42f);
            canvas.drawText(label, box.centerX(), box.centerY() - (text.ascent() + text.descent()) / 2, text);
        }

        @Override public int getIntrinsicWidth() { return size; }
        @Override public int getIntrinsicHeight() { return size; }

        @Override
        public void setAlpha(int alpha) {
            stroke.setAlpha(alpha);
            text.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            stroke.setColorFilter(colorFilter);
            text.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
