// Stand-in for xyz.danoz.recyclerviewfastscroller (served only for the old support library): a view
// that shows the section the fast scroller's handle is at.
package xyz.danoz.recyclerviewfastscroller.sectionindicator;

public interface SectionIndicator<T> {
    void setSection(T section);

    /** Places the indicator's centre at y, in the coordinates of its parent. */
    void setProgress(float y);

    void setVisibility(int visibility);
}
