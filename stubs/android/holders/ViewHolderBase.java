// Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder: no registry serves the library
// here.
package holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for thoughtbot expandablerecyclerview's GroupViewHolder: the holder of a group row; a
 * tap on its row toggles the group, wired by GroupedAdapter (the library is served by no registry
 * here).
 */
public abstract class ViewHolderBase extends RecyclerView.ViewHolder {

    public ViewHolderBase(View itemView) {
        super(itemView);
    }
}
