/*
 * Binds a two-level list in which each group is a client's titled list and each child is a skip
 * position; GroupedAdapter keeps track of which groups are expanded. Group holders receive the
 * group and whether it is expanded, and child holders receive the item selected by childIndex.
 * Every group must be a TitledAutoList, because both bind methods cast to that type.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.expandable.GroupedAdapter;
import app.groups.BaseGroup;
import app.shipping.SkipPosition;
import ru.galvelor.drivermt.ClientViewHolder;
import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.TitledAutoList;

public class PositionAdapter extends GroupedAdapter<ClientViewHolder, PositionViewHolder> {

    private Context context;
    private List<? extends BaseGroup> groups;

    public PositionAdapter(Context ctx, List<? extends BaseGroup> groups) {
        super(groups);
        this.context = ctx;
        this.groups = groups;
    }

    /**
     * The client of the only expanded group, whose requisites the driver wants first; empty when
     * no group or several are expanded.
     */
    public String getConsigneePrefix() {
        String prefix = "";
        for (BaseGroup group : groups) {
            if (isGroupExpanded(group)) {
                // A second expanded group ends the scan with an empty result. For example,
                // expanded groups "A" and "B" return "" on reaching "B", while only "A" expanded
                // returns "A". A first match with an empty title leaves prefix empty, so a later
                // match can still set it.
                if (!prefix.isEmpty()) {
                    return "";
                }
                prefix = group.getTitle();
            }
        }
        return prefix;
    }

    @Override
    public void onBindChildViewHolder(PositionViewHolder holder, int groupPosition, BaseGroup group, int childIndex) {
        SkipPosition position = ((TitledAutoList) group).getItems().get(childIndex);
        holder.bind(position);
    }

    @Override
    public void onBindGroupViewHolder(ClientViewHolder holder, int groupPosition, BaseGroup group) {
        holder.bind((TitledAutoList) group, isGroupExpanded(group));
    }

    @Override
    public PositionViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_skip_position, parent, false);
        // The context is passed to the child holder, which needs it to build each cells grid.
        return new PositionViewHolder(v, context);
    }

    @Override
    public ClientViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_client_group, parent, false);
        return new ClientViewHolder(v);
    }
}
