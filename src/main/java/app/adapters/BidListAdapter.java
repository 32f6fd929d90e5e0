/*
 * Binds shipping bids to expandable cards showing number, date, waybill, dispatcher, status icons,
 * totals, cost, routes, a dispatcher note and an appointed driver. Clicks on the call, accept and
 * reject views go to one listener. Each bind overwrites every view whose content depends on the
 * bid, because holders are recycled between bids. The readOnly flag, fixed at construction, hides
 * the cost. updateBid lets the caller change a bid's status and appointment in place and redraw
 * only its row.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.UI.ExpandIconView;
import ru.galvelor.drivermt.UI.ExpandableLayout.ExpandableLayout;
import ru.galvelor.drivermt.api.response.ShippingBid;
import ru.galvelor.drivermt.api.response.ShippingRoute;

public class BidListAdapter extends RecyclerView.Adapter<BidListAdapter.BidViewHolder> {

    private Context context;
    private List<ShippingBid> bids;
    private OnBidClickListener listener;
    /**
     * When true, onBindViewHolder hides the cost label and value instead of filling in the cost.
     */
    private final boolean readOnly;

    public interface OnBidClickListener {
        /**
         * The clicked view is passed so the listener can tell the call icon, accept button and
         * reject button apart, since all three share the holder's handler.
         */
        void onBidClick(View view, ShippingBid shippingBid);
    }

    public BidListAdapter(Context context, List<ShippingBid> bids, boolean readOnly, OnBidClickListener listener) {
        this.readOnly = readOnly;
        this.listener = listener;
        this.bids = bids;
        this.context = context;
    }

    class BidViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView bidNumberView;
        private TextView dispatcherView;
        private TextView totalPositionsView;
        private TextView totalTonnesView;
        private TextView coastView;
        private ImageView statusIcon;
        private ImageView dispatcherStatusIcon;
        private View buttonPanel;
        private View acceptButton;
        private View rejectButton;
        private TextView waybillNameView;
        private TextView bidDateView;
        private TableLayout routesTable;
        private TextView coastLabelView;

        private CardView noteCard;
        private TextView noteTextView;

        private ExpandableLayout routeExpandLayout;
        private ExpandIconView routeExpandIcon;


        private ExpandableLayout noteExpandLayout;
        private ExpandIconView noteExpandIcon;

        private final View appointmentCard;
        private final TextView appointedDriverFioView;
        private final TextView appointedCarNumberView;

        /**
         * Views are found once here and kept in fields, so binding does no lookups.
         */
        BidViewHolder(View itemView) {
            super(itemView);
            bidNumberView = itemView.findViewById(R.id.tv_bid_number);
            dispatcherView = itemView.findViewById(R.id.tv_dispatcher);
            totalPositionsView = itemView.findViewById(R.id.tv_total_positions);
            totalTonnesView = itemView.findViewById(R.id.tv_total_tonnes);
            coastView = itemView.findViewById(R.id.tv_coast);
            statusIcon = itemView.findViewById(R.id.iv_status);
            dispatcherStatusIcon = itemView.findViewById(R.id.iv_dispatcher_status);
            buttonPanel = itemView.findViewById(R.id.button_panel);
            acceptButton = itemView.findViewById(R.id.btn_accept);
            rejectButton = itemView.findViewById(R.id.btn_reject);
            waybillNameView = itemView.findViewById(R.id.tv_waybill_name);
            bidDateView = itemView.findViewById(R.id.tv_bid_date);
            routesTable = itemView.findViewById(R.id.tl_shipping_routes);
            coastLabelView = itemView.findViewById(R.id.tv_label_coast);
            noteCard = itemView.findViewById(R.id.cv_dispatcher_note);
            noteTextView = itemView.findViewById(R.id.tv_dispatcher_note);
            // The call icon and the accept and reject buttons route to this holder's onClick,
            // while the two title rows get their own handlers below.
            itemView.findViewById(R.id.iv_call).setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            routeExpandLayout = itemView.findViewById(R.id.el_route);
            routeExpandIcon = itemView.findViewById(R.id.expand_iv_route);
            itemView.findViewById(R.id.ll_route_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout and its arrow icon are switched together, so they stay in step as
                    // long as bind sets both to matching states.
                    routeExpandLayout.toggle();
                    routeExpandIcon.switchState();
                }
            });
            noteExpandLayout = itemView.findViewById(R.id.el_note);
            noteExpandIcon = itemView.findViewById(R.id.expand_iv_note);
            itemView.findViewById(R.id.ll_note_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteExpandLayout.toggle();
                    noteExpandIcon.switchState();
                }
            });

            appointmentCard = itemView.findViewById(R.id.cv_appointment);
            appointedDriverFioView = itemView.findViewById(R.id.tv_appointed_driver_fio);
            appointedCarNumberView = itemView.findViewById(R.id.tv_appointed_car_number);
        }

        @Override
        public void onClick(View v) {
            // The bid is looked up by the holder's position at click time, not by the position it
            // was bound with. A row whose list changed and is not laid out again has none.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onBidClick(v, bids.get(position));
            }
        }
    }

    @Override
    public BidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_bid, parent, false);
        return new BidViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BidViewHolder holder, int position) {
        ShippingBid shippingBid = bids.get(position);
        // Concatenating with an empty string turns the numeric id into text, so setText does not
        // take it as a resource id.
        holder.bidNumberView.setText(shippingBid.getId() + "");
        holder.bidDateView.setText(shippingBid.getDate());
        // The view is set in both branches, so a recycled holder never keeps the previous bid's
        // waybill.
        if (shippingBid.getWaybillName() == null || shippingBid.getWaybillName().isEmpty())
            holder.waybillNameView.setText("---");
        else
            holder.waybillNameView.setText(shippingBid.getWaybillName());
        holder.dispatcherView.setText(shippingBid.getDispatcher());
        // The status code must be non-null, because the switch and the comparisons below unbox it.
        // Codes 0, 1 and 2 get their own icons, and any other code falls to the eye icon.
        Integer status = shippingBid.getStatusCode();
        switch (status) {
            case 0:
                holder.statusIcon.setImageResource(R.drawable.ic_plus_circle_grey600_36dp);
                break;
            case 1:
                holder.statusIcon.setImageResource(R.drawable.ic_check_circle_grey600_36dp);
                break;
            case 2:
                holder.statusIcon.setImageResource(R.drawable.ic_close_circle_grey600_36dp);
                break;
            default:
                holder.statusIcon.setImageResource(R.drawable.ic_eye);
        }
        // Accept and reject are offered only while the status is 0, the same code that shows the
        // plus icon.
        if (status == 0) {
            holder.buttonPanel.setVisibility(View.VISIBLE);
        } else {
            holder.buttonPanel.setVisibility(View.GONE);
        }

        // The icon is made visible first because the default branch may have hidden it for an
        // earlier bid in this holder. INVISIBLE rather than GONE keeps its space, so the row
        // layout does not shift.
        holder.dispatcherStatusIcon.setVisibility(View.VISIBLE);
        switch (shippingBid.getDispatcherStatus()) {
            case 1:
                holder.dispatcherStatusIcon.setImageResource(R.drawable.ic_check_circle_grey600_36dp);
                break;
            case 2:
                holder.dispatcherStatusIcon.setImageResource(R.drawable.ic_close_circle_grey600_36dp);
                break;
            default:
                holder.dispatcherStatusIcon.setVisibility(View.INVISIBLE);
        }

        // Total positions is numeric and is turned into text the same way as the id.
        holder.totalPositionsView.setText(shippingBid.getTotalPositions() + "");
        holder.totalTonnesView.setText(shippingBid.getTotalTons());
        if (readOnly) {
            holder.coastLabelView.setVisibility(View.GONE);
            holder.coastView.setVisibility(View.GONE);
        } else
            holder.coastView.setText(shippingBid.getCoast());
        // The route table is rebuilt from scratch for this bid, and the position is passed only
        // for logging.
        showRoutes(position, holder.routesTable, shippingBid.getRouteList());

        // The route section and its icon are collapsed on each bind, so a recycled holder does not
        // carry over an expanded state.
        holder.routeExpandLayout.setExpanded(false, false);
        holder.routeExpandIcon.setState(ExpandIconView.STATE_COLLAPSED, false);

        // Trimming makes a note of only whitespace count as empty, so such a bid hides the note
        // card. A shown note starts expanded, with its icon in the expanded state.
        String note = shippingBid.getNote() == null ? null : shippingBid.getNote().trim();
        if (!TextUtils.isEmpty(note)) {
            holder.noteExpandIcon.setState(ExpandIconView.STATE_EXPANDED, false);
            holder.noteExpandLayout.setExpanded(true, false);
            holder.noteTextView.setText(note);
            holder.noteCard.setVisibility(View.VISIBLE);
        } else {
            holder.noteCard.setVisibility(View.GONE);
        }

        String appointedDriverFio = shippingBid.getAppointedDriverFio();
        // The appointment card appears only for status 1 with a driver name, and the car number is
        // shown as returned.
        if (status == 1 && appointedDriverFio != null) {
            holder.appointedDriverFioView.setText(appointedDriverFio);
            holder.appointedCarNumberView.setText(shippingBid.getAppointedCarNumber());
            holder.appointmentCard.setVisibility(View.VISIBLE);
        } else {
            holder.appointmentCard.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return bids.size();
    }

    /**
     * Only the first bid with a matching id is updated in place, and its index is then passed to
     * notifyItemChanged. An unknown id changes nothing. Each bid's getId must be non-null.
     */
    public void updateBid(Integer bidId, Integer statusCode, String appointedDriverFio, String carNumber) {
        // Example: for bids with ids 5, 7 and 9 and a bidId of 7, the loop updates the second bid
        // and notifies position 1. The id comparison uses equals, so Integer values outside the
        // small cached range still match.
        int position = 0;
        for (ShippingBid bid : bids) {
            if (bid.getId().equals(bidId)) {
                bid.setStatusCode(statusCode);
                bid.setAppointedDriverFio(appointedDriverFio);
                bid.setAppointedCarNumber(carNumber);
                notifyItemChanged(position);
                break;
            }
            position++;
        }
    }

    public void showRoutes(int pos, TableLayout tableLayout, List<ShippingRoute> shippingRoutes) {
        // Rows from this recycled table's previous bind are removed first, or routes would pile up
        // across binds. The route list must be non-null.
        tableLayout.removeAllViews();
        int rowId = 0;
        for (ShippingRoute shippingRoute : shippingRoutes) {
            Log.i("TAG_LAST", "          " + pos + " showRoutes " + shippingRoutes.size() + " from" + shippingRoute.getFrom());
            // Each row is inflated against the table for its layout params but not attached, then
            // added explicitly. Its tag is its index as a string: "0", "1" and so on.
            View row = LayoutInflater.from(context).inflate(R.layout.table_row_shipping_route, tableLayout, false);
            row.setTag(String.valueOf(rowId));
            ((TextView) row.findViewById(R.id.tv_route_from)).setText(shippingRoute.getFrom());
            ((TextView) row.findViewById(R.id.tv_route_to)).setText(shippingRoute.getTo());
            tableLayout.addView(row);
            rowId++;
        }
    }
}
