// Stand-in for net.steamcrafted.materialiconlib (not served): an ImageView showing the placeholder
// icon of MaterialDrawableBuilder. In layouts, app:materialIcon takes the icon's name as a string
// (e.g. "magnify") and app:materialIconColor a colour; getIcon() exists because the app reads it.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class MaterialIconView extends AppCompatImageView {
    private MaterialDrawableBuilder.IconValue icon;
    private int color = 0xFF000000;

    public MaterialIconView(Context context) {
        this(context, null);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null) return;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("materialIconColor".equals(name)) {
                int res = attrs.getAttributeResourceValue(i, 0);
                color = res != 0 ? ContextCompat.getColor(context, res) : attrs.getAttributeIntValue(i, color);
            } else if ("materialIcon".equals(name)) {
                icon = iconNamed(attrs.getAttributeValue(i));
            }
        }
        if (icon != null) setIcon(icon);
    }

    /**
     * Names are matched against IconValue after upper-casing, so "magnify" and "MAGNIFY" both
     * work; a null or unknown name gives null here, which leaves the view or menu item without an
     * icon instead of failing.
     */
    static MaterialDrawableBuilder.IconValue iconNamed(String name) {
        try {
            return name == null ? null : MaterialDrawableBuilder.IconValue.valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        setContentDescription(icon == null ? null : icon.name());
        setImageDrawable(icon == null ? null
                : MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
    }

    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public void setColor(int color) {
        this.color = color;
        if (icon != null) setIcon(icon);
    }
}
