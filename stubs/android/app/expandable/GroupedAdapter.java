// Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter: no registry
// serves the library here.
package app.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import app.groups.BaseGroup;
import app.viewholders.ChildViewHolder;
import holders.ViewHolderBase;

/**
 * Stand-in for thoughtbot expandablerecyclerview's ExpandableRecyclerViewAdapter: shows each group
 * as a row followed, while it is expanded, by its children (the library is served by no registry
 * here). Groups start expanded; a tap on a group row toggles it. Positions are
 * worked out from the groups on each call, so items added to a group before a notify are seen.
 */
@SuppressWarnings("rawtypes")
public abstract class GroupedAdapter<GVH extends ViewHolderBase, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends BaseGroup> groups;
    private final Set<BaseGroup> expanded = Collections.newSetFromMap(new IdentityHashMap<>());

    public GroupedAdapter(List<? extends BaseGroup> groups) {
        this.groups = groups;
        expanded.addAll(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    /** @param flatPosition the row's adapter position */
    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, BaseGroup group);

    /** @param childIndex index into {@code group.getItems()} */
    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, BaseGroup group, int childIndex);

    public boolean isGroupExpanded(BaseGroup group) {
        return expanded.contains(group);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (BaseGroup group : groups) {
            count += 1 + (isGroupExpanded(group) ? group.getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != GROUP) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                toggle(position);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        BaseGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, at[1]);
        }
    }

    /** Expands or collapses the group at a group row; the row is rebound so its icon follows. */
    private void toggle(int flatPosition) {
        int[] at = locate(flatPosition);
        if (at[1] >= 0) {
            return;
        }
        BaseGroup group = groups.get(at[0]);
        int children = group.getItemCount();
        boolean collapse = expanded.remove(group);
        if (!collapse) {
            expanded.add(group);
        }
        notifyItemChanged(flatPosition);
        if (children > 0 && collapse) {
            notifyItemRangeRemoved(flatPosition + 1, children);
        } else if (children > 0) {
            notifyItemRangeInserted(flatPosition + 1, children);
        }
    }

    /** {group index, child index or -1 for the group row itself} of an adapter position. */
    private int[] locate(int flatPosition) {
        int row = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (row == flatPosition) {
                return new int[] {g, -1};
            }
            row++;
            BaseGroup group = groups.get(g);
            int children = isGroupExpanded(group) ? group.getItemCount() : 0;
            if (flatPosition < row + children) {
                return new int[] {g, flatPosition - row};
            }
            row += children;
        }
        throw new IndexOutOfBoundsException("No row at position " + flatPosition + ", count " + row);
    }
}
