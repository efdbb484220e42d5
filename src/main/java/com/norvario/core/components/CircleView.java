package com.norvario.core.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.Delegate;

/**
 * A menu tile: an icon in a square holder above a label. It runs its Delegate when clicked.
 *
 * circle draws the holder as an oval; filled fills the holder with iconHex and draws the icon in
 * a contrasting colour. A circle that is not filled gets an iconHex ring, and a plain tile (neither)
 * draws the bare icon tinted with iconHex. Icons from a URL are shown as they are; drawables are
 * tinted. fillHex, when given, is the tile background.
 *
 * The holder (circle_constraint) is square and as large as the tile allows, unless a caller sets
 * its width and height in pixels. circle is the padded icon and circle_background a full-tile image
 * behind everything.
 */
public class CircleView extends BaseView {

    private String title;
    private String iconHex;
    private String textHex;
    private String imageURL;
    private Drawable icon;
    private Delegate onClick;
    private boolean circle;
    private boolean filled;
    private String fillHex;

    private View holder;
    private TextView label;

    public CircleView(CoordinatorActivity mAct, String title, String iconHex, String textHex, String imageURL, Delegate onClick, boolean circle) {
        this(mAct, title, iconHex, textHex, imageURL, null, onClick, circle, false, null);
    }

    public CircleView(CoordinatorActivity mAct, String title, String iconHex, String textHex, Drawable icon, Delegate onClick, boolean circle) {
        this(mAct, title, iconHex, textHex, null, icon, onClick, circle, false, null);
    }

    public CircleView(CoordinatorActivity mAct, String title, String iconHex, String textHex, String imageURL, Delegate onClick, boolean circle, boolean filled, String fillHex) {
        this(mAct, title, iconHex, textHex, imageURL, null, onClick, circle, filled, fillHex);
    }

    public CircleView(CoordinatorActivity mAct, String title, String iconHex, String textHex, Drawable icon, Delegate onClick, boolean circle, boolean filled, String fillHex) {
        this(mAct, title, iconHex, textHex, null, icon, onClick, circle, filled, fillHex);
    }

    private CircleView(CoordinatorActivity mAct, String title, String iconHex, String textHex, String imageURL, Drawable icon,
                       Delegate onClick, boolean circle, boolean filled, String fillHex) {
        // Fields are set before initView, which inflates from them.
        super(mAct, false);
        this.title = title;
        this.iconHex = iconHex;
        this.textHex = textHex;
        this.imageURL = imageURL;
        this.icon = icon;
        this.onClick = onClick;
        this.circle = circle;
        this.filled = filled;
        this.fillHex = fillHex;
        initView();
    }

    @Override
    protected void inflate() {
        Context c = getContext();

        ImageView background = new ImageView(c);
        background.setId(R.id.circle_background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        label = new TextView(c);
        label.setId(R.id.circle_text);
        label.setText(title);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(mAct.getDP(2), 0, mAct.getDP(2), mAct.getDP(4));
        int textColor = parse(textHex, Color.BLACK);
        label.setTextColor(textColor);
        LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(label, labelParams);

        // The area above the label centres the square holder.
        FrameLayout area = new FrameLayout(c);
        LayoutParams areaParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        areaParams.addRule(ABOVE, R.id.circle_text);
        addView(area, areaParams);

        SquareFrame square = new SquareFrame(c);
        square.setId(R.id.circle_constraint);
        area.addView(square, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        holder = square;

        ImageView image = new ImageView(c);
        image.setId(R.id.circle);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = mAct.getDP(10);
        image.setPadding(padding, padding, padding, padding);
        square.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int iconColor = parse(iconHex, textColor);
        int foreground = iconColor;
        if (circle || filled) {
            GradientDrawable shape = new GradientDrawable();
            if (circle) {
                shape.setShape(GradientDrawable.OVAL);
            } else {
                shape.setCornerRadius(mAct.getDP(8));
            }
            if (filled) {
                shape.setColor(iconColor);
                foreground = mAct.isLightColor(iconColor) ? Color.BLACK : Color.WHITE;
            } else {
                shape.setColor(Color.TRANSPARENT);
                shape.setStroke(mAct.getDP(2), iconColor);
            }
            image.setBackground(shape);
        }

        if (!mAct.isNullOrEmpty(imageURL)) {
            Glide.with(mAct).load(imageURL).into(image);
        } else if (icon != null) {
            Drawable tinted = icon.mutate();
            tinted.setColorFilter(foreground, PorterDuff.Mode.SRC_IN);
            image.setImageDrawable(tinted);
        }

        if (!mAct.isNullOrEmpty(fillHex)) {
            setBackgroundColor(parse(fillHex, Color.TRANSPARENT));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(v -> {
            if (onClick != null) onClick.execute();
        });
    }

    /**
     * Hides the icon holder and the label, leaving only circle_background.
     */
    public void hideForeground() {
        holder.setVisibility(GONE);
        label.setVisibility(GONE);
    }

    private int parse(String hex, int fallback) {
        if (mAct.isNullOrEmpty(hex)) return fallback;
        try {
            return Color.parseColor(hex.trim());
        } catch (IllegalArgumentException e) {
            OCVLog.d("OCV - Error", "CircleView colour is not valid: " + hex);
            return fallback;
        }
    }

    /**
     * Square unless both its width and height are set in pixels: the side is the smaller of the
     * two bounds it is given (a bound that is unspecified does not count).
     */
    static class SquareFrame extends FrameLayout {
        SquareFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null && lp.width >= 0 && lp.height >= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
            int side = Math.min(w, h);
            if (side == Integer.MAX_VALUE) side = (int) (64 * getResources().getDisplayMetrics().density);
            int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
            super.onMeasure(spec, spec);
        }
    }
}
