/*
 * Callback receiving the new and old scroll offsets of an ObservableScrollView.
 */
package app.backup;

public interface GradeChangeListener
{
    void onScoreChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
