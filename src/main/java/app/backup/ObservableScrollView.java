/*
 * A horizontal scroll view that, after the normal scroll handling, passes itself and the new and
 * old horizontal and vertical offsets to the GradeChangeListener held in scrollListener, and does
 * nothing more while that listener is null.
 */
package app.backup;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {
    public GradeChangeListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    @Override
    public void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert){
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        if(scrollListener != null){
            scrollListener.onScoreChanged(this, horiz, vert, oldHoriz, oldVert);
        }
    }

    public void setScrollViewListener(GradeChangeListener listener){
        this.scrollListener = listener;
    }
}
