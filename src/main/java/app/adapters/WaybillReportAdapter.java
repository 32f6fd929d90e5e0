/*
 * Shows waybill report rows and filters them by driver name, updating the list one item at a time.
 * allItems keeps the full set and displayedItems holds the rows on screen. filter builds the
 * matching list from allItems, and updateItems edits displayedItems into it through remove, insert
 * and move steps, each followed by its own notify call. calculateTotals sums the amounts of the
 * rows currently displayed, and truncated selects both a shorter layout and dashes in place of
 * amounts.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.shipping.ShippingReportItem;
import app.shipping.ShippingReportTotals;
import ru.galvelor.drivermt.R;

public class WaybillReportAdapter extends RecyclerView.Adapter<WaybillReportAdapter.ReportViewHolder> {

    private List<ShippingReportItem> allItems;
    private List<ShippingReportItem> displayedItems;
    /**
     * Set once per adapter, so every holder uses the same layout and the same way of showing
     * amounts.
     */
    private final boolean truncated;

    public WaybillReportAdapter(List<ShippingReportItem> items, boolean truncated) {
        // Both lists are new copies, so edits to displayedItems during filtering never reach
        // allItems or the caller's list.
        this.displayedItems = new ArrayList<>(items);
        this.allItems = new ArrayList<>(items);
        this.truncated = truncated;
    }

    private void insertItem(int position, ShippingReportItem model) {
        displayedItems.add(position, model);
        notifyItemInserted(position);
    }

    private void addNewItems(List<ShippingReportItem> sourceList) {
        int size = sourceList.size();
        for (int i = 0; i < size; i++) {
            ShippingReportItem model = sourceList.get(i);
            // This runs after removeMissingItems, so displayedItems holds only source items. Going
            // in source order, every item before index i is already present when i is reached, so
            // the list has at least i entries and add(i) stays in range. Items are matched with
            // equals and must be distinct from each other.
            if (!displayedItems.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    private void moveItems(List<ShippingReportItem> sourceList) {
        // Walks from the end: once an index is handled, it and all later indices hold the source
        // order. The needed item therefore sits at or before toPosition, and moving it leaves the
        // settled tail undisturbed. Example: displayed [B, A] and source [A, B]; toPosition 1
        // moves B from 0 to 1, giving [A, B], and toPosition 0 finds A already in place.
        for (int toPosition = sourceList.size() - 1; toPosition >= 0; toPosition--) {
            ShippingReportItem model = sourceList.get(toPosition);
            int fromPosition = displayedItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Notifying with both indices lets RecyclerView animate a single row moving from fromPosition
     * to toPosition.
     */
    private void moveItem(int fromPosition, int toPosition) {
        final ShippingReportItem model = displayedItems.remove(fromPosition);
        displayedItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    private ShippingReportItem removeItem(int position) {
        final ShippingReportItem model = displayedItems.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void removeMissingItems(List<ShippingReportItem> sourceList) {
        // Iterating backwards keeps the lower, unvisited indices valid after each removal, and
        // each notifyItemRemoved gets the index the row had at that moment.
        for (int i = displayedItems.size() - 1; i >= 0; i--) {
            final ShippingReportItem model = displayedItems.get(i);
            if (!sourceList.contains(model)) {
                removeItem(i);
            }
        }
    }

    // Turns the displayed list into sourceList with per-item change notifications
    private void updateItems(List<ShippingReportItem> sourceList) {
        // The order matters: removal leaves only the kept items, insertion relies on that to stay
        // in range, and the moves run last to fix the order.
        removeMissingItems(sourceList);
        addNewItems(sourceList);
        moveItems(sourceList);
    }

    private List<ShippingReportItem> filterByName(String driverFio) {
        List<ShippingReportItem> filteredList = new ArrayList<>();
        for (ShippingReportItem model : allItems) {
            // Matching is a case-sensitive substring test. An empty string matches every item, so
            // filter("") restores the full list.
            if (model.getDriverFio().contains(driverFio)) {
                filteredList.add(model);
            }
        }

        return filteredList;
    }

    public void filter(String driverFio) {
        // Always filters from allItems, so a wider search after a narrower one brings hidden rows
        // back.
        updateItems(filterByName(driverFio));
    }

    /**
     * Follows the current filter. Example: displayed amounts of 100 paid and 50 unpaid give paid
     * 100, unpaid 50 and a count of 2.
     */
    public ShippingReportTotals calculateTotals() {
        int paid = 0, unpaid = 0;
        for (ShippingReportItem item : displayedItems) {
            if (item.isPaidOut()) {
                paid += item.getAmount();
            } else {
                unpaid += item.getAmount();
            }
        }

        return new ShippingReportTotals(paid, unpaid, displayedItems.size());
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        ShippingReportItem report = displayedItems.get(position);
        holder.bind(report);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (truncated) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shipping_report_trincated, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_shipping_report, parent, false);
        }
        return new ReportViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    class ReportViewHolder extends RecyclerView.ViewHolder {
        private final TextView waybillName;
        private final TextView date;
        private final TextView driverFio;
        private final TextView amountWrittenOut;
        private final TextView amountReceived;
        private final ImageView statusIcon;
        private final View withoutDocumentMark;
        private final View withoutPaymentMark;
        private final View debtMark;
        private final TextView debtReason;

        ReportViewHolder(View itemView) {
            super(itemView);

            waybillName = itemView.findViewById(R.id.tv_waybill_name);
            date = itemView.findViewById(R.id.tv_date);
            driverFio = itemView.findViewById(R.id.tv_driver_fio);
            amountWrittenOut = itemView.findViewById(R.id.tv_amount_written_out);
            amountReceived = itemView.findViewById(R.id.tv_amount_received);
            statusIcon = itemView.findViewById(R.id.iv_waybill_status);
            withoutDocumentMark = itemView.findViewById(R.id.image_waybill_without_document_mark);
            withoutPaymentMark = itemView.findViewById(R.id.image_waybill_without_payment_mark);
            debtMark = itemView.findViewById(R.id.tv_debt_mark);
            debtReason = itemView.findViewById(R.id.tv_reason_of_debt);
        }

        public void bind(ShippingReportItem report) {
            waybillName.setText(report.getWaybillName());
            date.setText(report.getShippingDate());
            driverFio.setText(report.getDriverFio());

            if (report.isDocumentProvided()) {
                statusIcon.setImageResource(R.drawable.ic_check_circle_grey600_36dp);
                withoutDocumentMark.setVisibility(View.INVISIBLE);
            } else {
                statusIcon.setImageResource(R.drawable.ic_close_circle_grey600_36dp);
                withoutDocumentMark.setVisibility(View.VISIBLE);
            }
            if (truncated) {
                // Truncated rows hide both amounts but still show the unpaid mark.
                amountWrittenOut.setText("---");
                amountReceived.setText("---");

                if (!report.isPaidOut()) {
                    withoutPaymentMark.setVisibility(View.VISIBLE);
                } else {
                    withoutPaymentMark.setVisibility(View.INVISIBLE);
                }
            } else {
                amountWrittenOut.setText(report.getAmount() + "");
                if (!report.isPaidOut()) {
                    // An unpaid row shows its full amount as written out and 0 as received.
                    amountReceived.setText("0");
                    withoutPaymentMark.setVisibility(View.VISIBLE);
                } else {
                    amountReceived.setText(report.getAmount() + "");
                    withoutPaymentMark.setVisibility(View.INVISIBLE);
                }
            }
            
            if (report.isDebt()) {
                debtMark.setVisibility(View.VISIBLE);
            } else {
                // Uses GONE, unlike the INVISIBLE marks above, so the debt mark takes no space
                // when it is absent.
                debtMark.setVisibility(View.GONE);
            }

            // Only null hides the reason; an empty string leaves the view visible with no text.
            if (report.getReasonOfDebt() != null) {
                debtReason.setText(report.getReasonOfDebt());
                debtReason.setVisibility(View.VISIBLE);
            } else {
                debtReason.setVisibility(View.GONE);
            }
        }
    }
}
