package jn.app.mp3allinonepro.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder for views bound from one typed item.
 */
public abstract class EnhancedViewHolder<Type> extends RecyclerView.ViewHolder {

    public EnhancedViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param item     The object that will be set to this viewHolder
     * @param position Position in the dataSet
     */

    public abstract void update(Type item, int position);
}
