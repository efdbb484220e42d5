// Stand-in for in.myinnos.alphabetsindexfastscrollrecycler (not served): a RecyclerView with an index
// bar down its right edge listing the sections of its adapter (an android.widget.SectionIndexer);
// touching or dragging along the bar scrolls to the section under the finger.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private boolean dragging;

    public IndexFastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(96);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /** colorRes is a colour resource id. */
    public void setIndexBarColor(int colorRes) {
        int alpha = barPaint.getAlpha();
        barPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        barPaint.setAlpha(alpha);
        invalidate();
    }

    public void setIndexBarTextColor(String color) {
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer)) return null;
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) return;
        float dp = getResources().getDisplayMetrics().density;
        bar.set(getWidth() - 28 * dp, 8 * dp, getWidth() - 4 * dp, getHeight() - 8 * dp);
        canvas.drawRoundRect(bar, 6 * dp, 6 * dp, barPaint);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            float y = bar.top + step * i + step / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), y, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && bar.contains(e.getX(), e.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Touching the bar only scrolls in this stub; the library also shows the touched section as a
     * large preview over the list while the finger is down, and this stub never draws one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        int action = e.getActionMasked();
        if (sections != null && (dragging || (action == MotionEvent.ACTION_DOWN && bar.contains(e.getX(), e.getY())))) {
            dragging = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            int section = (int) ((e.getY() - bar.top) / bar.height() * sections.length);
            section = Math.max(0, Math.min(sections.length - 1, section));
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            if (getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
            } else {
                scrollToPosition(position);
            }
            return true;
        }
        return super.onTouchEvent(e);
    }
}
