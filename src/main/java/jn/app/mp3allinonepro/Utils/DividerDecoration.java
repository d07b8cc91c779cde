package jn.app.mp3allinonepro.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import jn.app.mp3allinonepro.R;

/**
 * Draws a thin line under each row, except rows whose root view has one of the excluded ids.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int[] excludedIds;
    private final int height;

    public DividerDecoration(Context context, int... excludedIds) {
        this.excludedIds = excludedIds;
        paint.setColor(context.getResources().getColor(R.color.listdivider));
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isExcluded(child.getId())) {
                continue;
            }
            c.drawRect(child.getLeft(), child.getBottom() - height, child.getRight(), child.getBottom(), paint);
        }
    }

    private boolean isExcluded(int id) {
        for (int excluded : excludedIds) {
            if (excluded == id) return true;
        }
        return false;
    }
}
