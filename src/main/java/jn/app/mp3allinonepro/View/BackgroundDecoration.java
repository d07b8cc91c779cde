package jn.app.mp3allinonepro.View;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Paints a colour behind every row of the list.
 */
public class BackgroundDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public BackgroundDecoration(int colour) {
        paint.setColor(colour);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
        }
    }
}
