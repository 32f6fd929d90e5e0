// Stand-in for thoughtbot expandablerecyclerview's ChildViewHolder: no registry serves the library
// here.
package app.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ChildViewHolder: the holder of a child row (the
 * library is served by no registry here).
 */
public abstract class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
