// Stand-in for net.steamcrafted.materialiconlib (not served): inflates a menu resource with the
// platform MenuInflater, then gives every <item> that carries app:materialIcon (the icon's name as a
// string, e.g. "magnify") the placeholder icon of MaterialDrawableBuilder, in app:materialIconColor
// or else the default colour.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import org.xmlpull.v1.XmlPullParser;

public class MaterialMenuInflater {
    private final Context context;
    private int defaultColor = 0xFF000000;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        new MenuInflater(context).inflate(menuRes, menu);
        try (XmlResourceParser parser = context.getResources().getXml(menuRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) continue;
                int id = 0;
                int color = defaultColor;
                MaterialDrawableBuilder.IconValue icon = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    if ("id".equals(name)) {
                        id = parser.getAttributeResourceValue(i, 0);
                    } else if ("materialIcon".equals(name)) {
                        icon = MaterialIconView.iconNamed(parser.getAttributeValue(i));
                    } else if ("materialIconColor".equals(name)) {
                        int res = parser.getAttributeResourceValue(i, 0);
                        color = res != 0 ? ContextCompat.getColor(context, res) : parser.getAttributeIntValue(i, color);
                    }
                }
                // Each item is found again by its android:id after inflation, so an item that has
                // no id never gets an icon here, even when it sets app:materialIcon.
                MenuItem item = id == 0 ? null : menu.findItem(id);
                if (item != null && icon != null) {
                    item.setIcon(MaterialDrawableBuilder.with(context).setIcon(icon).setColor(color).build());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read menu resource " + menuRes, e);
        }
    }
}
