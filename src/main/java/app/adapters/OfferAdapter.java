/*
 * Shows shipping offers as expandable cards in a RecyclerView, each with a table of routes and an
 * optional dispatcher note. The constructor fills visibleOffers from the given offers.
 * filterByTonnage later rebuilds visibleOffers from allOffers by each offer's total kilograms and
 * then redraws every row. onBindViewHolder reads from visibleOffers and resets each recycled card,
 * so expand state and route rows never carry over from the previous offer. Clicks on a card's call
 * and accept views turn the holder's current position back into an offer from visibleOffers and
 * pass it to the listener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.shipping.ShippingOffer;
import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.UI.ExpandIconView;
import ru.galvelor.drivermt.UI.ExpandableLayout.ExpandableLayout;
import ru.galvelor.drivermt.api.response.ShippingRoute;

/**
 * Lists shipping offers. allOffers is the full set, and visibleOffers is the subset left by the
 * last filterByTonnage. Positions, counts and clicks all refer to visibleOffers.
 */
public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.OfferViewHolder> {

    /**
     * Set once per adapter. When true, the rate and its label are hidden on every card.
     */
    private final boolean hideCoast;
    /**
     * Selects which rate label is shown. It is read only while binding, so a change made through
     * setWithNds reaches a card the next time that card is bound.
     */
    private boolean withNds;
    private Context context;

    /**
     * Kept as the given list reference. filterByTonnage always filters from it, so both narrowing
     * and widening start from the full set.
     */
    private List<ShippingOffer> allOffers;
    private List<ShippingOffer> visibleOffers;

    private OnOfferClickListener clickListener;

    public OfferAdapter(Context context, List<ShippingOffer> offers, boolean hideCoast, boolean withNds, OnOfferClickListener clickListener) {
        this.hideCoast = hideCoast;
        this.clickListener = clickListener;
        this.context = context;
        this.withNds = withNds;
        allOffers = offers;
        // A separate list, so clearing it in filterByTonnage leaves allOffers and the caller's
        // list untouched.
        visibleOffers = new ArrayList<>();
        visibleOffers.addAll(offers);
    }

    /**
     * Rebuilds the route table from scratch: removeAllViews drops the rows left by the offer this
     * holder showed before. Each row is tagged with its zero-based index as a string, so three
     * routes get the tags "0", "1" and "2".
     */
    private void fillRoutes(TableLayout table, List<ShippingRoute> routes) {
        table.removeAllViews();
        int tag = 0;
        for (ShippingRoute route : routes) {

            // attachToRoot is false, so the row takes the table's layout params but is added only
            // by the addView call below.
            View row = LayoutInflater.from(context)
                    .inflate(R.layout.table_row_shipping_route,
                            table,
                            false);
            row.setTag(String.valueOf(tag++));
            ((TextView) row.findViewById(R.id.tv_route_from)).setText(route.getFrom());
            ((TextView) row.findViewById(R.id.tv_route_to)).setText(route.getTo());

            table.addView(row);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        ShippingOffer offer = visibleOffers.get(position);

        holder.offerNumber.setText(offer.getId() + "");
        holder.offerDate.setText(offer.getDate());
        holder.dispatcher.setText(offer.getDispatcher());
        holder.totalPositions.setText(offer.getTotalPositions() + "");
        holder.firstPlaceOfShipping.setText(offer.getFirstPlaceOfShipping());
        // A null or empty waybill name shows "---" instead of a blank field.
        holder.waybillName.setText(offer.getWaybillName() != null && !offer.getWaybillName().isEmpty() ? offer.getWaybillName() : "---");
        holder.totalTonnes.setText(offer.getTotalTons());

        // Only the hide branch changes visibility. hideCoast never changes after construction, so
        // no card ever needs its rate views made visible again.
        if (hideCoast) {
            holder.coastLabel.setVisibility(View.GONE);
            holder.coast.setVisibility(View.GONE);
        } else {
            holder.coastLabel.setText(withNds ? "ставка(cНДС) ₽" : "ставка ₽");
            holder.coast.setText(offer.getRate());
        }

        // Route rows are inflated on every bind, so the work grows with the number of routes in
        // the offer.
        fillRoutes(holder.routesTable, offer.getRoutes());

        // Recycled holders start collapsed
        if (holder.routeExpandable.isExpanded()) {
            // toggle and switchState are called as a pair so the arrow icon stays in step with the
            // layout; calling only one of them would leave the two inverted.
            holder.routeExpandable.toggle();
            holder.routeExpandIcon.switchState();
        }

        if (holder.moreExpandable.isExpanded()) {
            holder.moreExpandable.toggle();
            holder.moreExpandIcon.switchState();
        }

        // Trimming makes a note of only whitespace count as empty. TextUtils.isEmpty treats null
        // and "" alike, so either one hides noteLayout.
        String note = offer.getNote() == null ? null : offer.getNote().trim();
        if (!TextUtils.isEmpty(note)) {
            holder.dispatcherNote.setText(note);
            holder.noteLayout.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because a recycled holder may still show the
            // previous offer's note.
            holder.noteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_offer, parent, false);
        return new OfferViewHolder(view);
    }

    /**
     * Only stores the flag and makes no notify call, so rows already on screen keep their old
     * label until they are rebound.
     */
    public void setWithNds(boolean withNds) {
        this.withNds = withNds;
    }

    @Override
    public int getItemCount() {
        return visibleOffers.size();
    }

    public interface OnOfferClickListener {
        void onOfferClick(View v, ShippingOffer offer);
    }

    /**
     * Bounds are compared with getTotalKilograms and are inclusive. When both bounds are negative,
     * every offer is shown; otherwise a zero or negative bound is ignored. For example, (1000, 0)
     * keeps offers of 1000 kg or more, and (0, -1) keeps all offers through the loop.
     */
    public void filterByTonnage(int minValue, int maxValue) {
        visibleOffers.clear();
        if (minValue < 0 && maxValue < 0) {
            visibleOffers.addAll(allOffers);
            // The early return gives the same rows the loop would give, since both flags below
            // would be false for two negative bounds.
            notifyDataSetChanged();
            return;
        }

        // A bound is applied only when it is positive
        boolean useMin = minValue > 0;
        boolean useMax = maxValue > 0;

        for (ShippingOffer offer : allOffers) {
            Integer kilograms = offer.getTotalKilograms();
            if ((useMin && kilograms < minValue) || (useMax && kilograms > maxValue)) {
                continue;
            }
            visibleOffers.add(offer);
        }

        notifyDataSetChanged();
    }

    /**
     * A non-static inner class: it reads the adapter's visibleOffers and clickListener at the
     * moment of each click.
     */
    class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView offerNumber;
        private TextView dispatcher;
        private TextView totalPositions;
        private TextView totalTonnes;
        private TextView coast;
        private TextView offerDate;
        private TextView waybillName;
        private TextView firstPlaceOfShipping;
        private TableLayout routesTable;
        private TextView coastLabel;
        private ExpandableLayout routeExpandable;
        private ExpandableLayout moreExpandable;
        private ExpandIconView routeExpandIcon;
        private ExpandIconView moreExpandIcon;
        private View noteLayout;
        private TextView dispatcherNote;

        OfferViewHolder(View itemView) {
            super(itemView);
            offerNumber = itemView.findViewById(R.id.tv_offer_number);
            dispatcher = itemView.findViewById(R.id.tv_dispatcher);
            totalPositions = itemView.findViewById(R.id.tv_total_positions);
            totalTonnes = itemView.findViewById(R.id.tv_total_tonnes);
            coast = itemView.findViewById(R.id.tv_coast);
            offerDate = itemView.findViewById(R.id.tv_offer_date);
            waybillName = itemView.findViewById(R.id.tv_waybill_name);
            firstPlaceOfShipping = itemView.findViewById(R.id.tv_first_place_of_shipping);
            routesTable = itemView.findViewById(R.id.tl_shipping_routes);
            coastLabel = itemView.findViewById(R.id.tv_label_coast);
            noteLayout = itemView.findViewById(R.id.ll_note);
            dispatcherNote = itemView.findViewById(R.id.tv_dispatcher_note);
            // The call icon and the accept button share this holder as their listener, and the
            // receiver tells them apart by the view passed in.
            itemView.findViewById(R.id.iv_call).setOnClickListener(this);
            itemView.findViewById(R.id.btn_accept).setOnClickListener(this);

            routeExpandable = itemView.findViewById(R.id.el_route);
            routeExpandIcon = itemView.findViewById(R.id.expand_iv_route);
            // Each title toggles its own section and icon together, which matches the collapse
            // done in onBindViewHolder.
            itemView.findViewById(R.id.ll_route_title).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            routeExpandable.toggle();
                            routeExpandIcon.switchState();
                        }
                    });

            moreExpandable = itemView.findViewById(R.id.el_more);
            moreExpandIcon = itemView.findViewById(R.id.expand_iv_more);
            itemView.findViewById(R.id.ll_more_title).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreExpandable.toggle();
                            moreExpandIcon.switchState();
                        }
                    });
        }

        @Override
        public void onClick(View view) {
            // A row whose list changed and is not laid out again has no position.
            int position = getAdapterPosition();
            // The lookup happens at click time, so it finds the offer now at this position even
            // after a filter has moved rows.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onOfferClick(view, visibleOffers.get(position));
            }
        }
    }
}
