package net.mivanor.activities.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of every list in the app: it binds itself from its adapter's position.
 */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called with the adapter position; subclasses read their item from the adapter's data at that
     * index.
     */
    public abstract void bind(int position);

    protected Context getContext() {
        return itemView.getContext();
    }
}
