/*
 * Lists skips as clickable cards showing the number, status, driver, totals, warehouse, date,
 * direction marks and, unless hidden, the cost. The adapter holds the caller's list itself, so
 * removeSkip changes that list too and reports the removal with notifyItemRemoved. A card click
 * passes the holder's current position to the listener, and getSkip turns that position back into
 * a skip.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.api.response.Skip;

public class SkipAdapter extends RecyclerView.Adapter<SkipAdapter.SkipViewHolder> {

    private OnSkipClickListener listener;

    /**
     * The reference is stored without copying, so the adapter and the caller share the same list.
     */
    private List<Skip> skips;

    /**
     * Assigned only in the constructor, so cost views hidden on one card stay hidden on every
     * card.
     */
    private boolean hideCoast;

    public SkipAdapter(List<Skip> skips, OnSkipClickListener listener, boolean hideCoast) {
        this.listener = listener;
        this.skips = skips;
        this.hideCoast = hideCoast;
    }

    public Skip getSkip(int position) {
        return skips.get(position);
    }

    @Override
    public void onBindViewHolder(SkipViewHolder holder, int position) {
        Skip skip = skips.get(position);
        holder.skipNumber.setText(skip.getId());

        // A non-empty waybill name gets the "ПЛ: " prefix. A null or empty name clears the field,
        // so text from a recycled card does not remain.
        holder.waybillName.setText(skip.getWaybillName() != null && !skip.getWaybillName().isEmpty() ? "ПЛ: " + skip.getWaybillName() : "");
        // A null status shows a fixed default text. removeSkip relies on that same null status to
        // decide which skip it may remove.
        holder.skipStatus.setText(skip.getStatus() != null ? skip.getStatus() : "Сохранено");
        holder.driverFio.setText(skip.getDriverFio());
        holder.totalPositions.setText(skip.getTotalPositions());
        holder.totalTonnes.setText(skip.getTotalTonnes());
        holder.warehouse.setText(skip.getWarehouse());
        // GONE takes the central mark out of the layout. The input and output marks below use
        // INVISIBLE, so they keep their space whether they are shown or not.
        holder.centralMark.setVisibility(skip.isCentral() ? View.VISIBLE : View.GONE);

        // Input and output are checked separately, so a skip can show both marks, only one, or
        // neither.
        if (skip.isInput()) {
            holder.inputMark.setVisibility(View.VISIBLE);
            holder.inIcon.setVisibility(View.VISIBLE);
        } else {
            holder.inputMark.setVisibility(View.INVISIBLE);
            holder.inIcon.setVisibility(View.INVISIBLE);
        }

        if (skip.isOutput()) {
            holder.outputMark.setVisibility(View.VISIBLE);
            holder.outIcon.setVisibility(View.VISIBLE);
        } else {
            holder.outputMark.setVisibility(View.INVISIBLE);
            holder.outIcon.setVisibility(View.INVISIBLE);
        }

        if (hideCoast) {
            holder.coastLabel.setVisibility(View.GONE);
            holder.coast.setVisibility(View.GONE);
        } else {
            // A null or empty cost becomes "", so the previous card's cost text does not remain.
            holder.coast.setText(skip.getCoast() != null && !skip.getCoast().isEmpty() ? skip.getCoast() : "");
        }

        holder.date.setText(skip.getDate());
    }

    @Override
    public SkipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_skip, parent, false);
        return new SkipViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return skips.size();
    }


    // Removes the first unsaved skip with the same id
    public void removeSkip(Skip skip) {
        int position = 0;
        // position is incremented only after an element fails to match, because break skips the
        // update. So at the match it equals the index of the removed element.
        for (Iterator<Skip> i = skips.iterator(); i.hasNext(); position++) {
            final Skip model = i.next();

            // Both conditions must hold; a skip with the same id but a non-null status is passed
            // over. For example, with [A, B with a status, B without one] and id B, index 1 is
            // passed over and index 2 is removed and notified. When nothing matches, the list is
            // left unchanged. Each listed skip needs a non-null id, because equals is called on
            // it.
            if (model.getId().equals(skip.getId()) && model.getStatus() == null) {
                i.remove();
                notifyItemRemoved(position);
                break;
            }

        }
    }

    public interface OnSkipClickListener {
        /**
         * Every click from this adapter reports the egais flag as false.
         */
        void onSkipClick(View view, int position, boolean egais);
    }

    class SkipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View inputMark, outputMark;
        private TextView skipNumber;
        private TextView skipStatus;
        private TextView coast;
        private TextView driverFio;
        private TextView totalPositions;
        private TextView totalTonnes;
        private TextView warehouse;
        private TextView date;
        private TextView waybillName;
        private View inIcon;
        private View outIcon;
        private TextView coastLabel;
        private TextView centralMark;

        SkipViewHolder(View itemView) {
            super(itemView);

            skipNumber = itemView.findViewById(R.id.tv_skip_number);
            totalPositions = itemView.findViewById(R.id.tv_total_positions);
            totalTonnes = itemView.findViewById(R.id.tv_total_tonnes);
            warehouse = itemView.findViewById(R.id.tv_warehouse);
            inputMark = itemView.findViewById(R.id.image_input_mark);
            outputMark = itemView.findViewById(R.id.image_output_mark);
            skipStatus = itemView.findViewById(R.id.tv_skip_status);
            date = itemView.findViewById(R.id.tv_date);
            inIcon = itemView.findViewById(R.id.iv_in);
            outIcon = itemView.findViewById(R.id.iv_out);
            coast = itemView.findViewById(R.id.tv_coast);
            waybillName = itemView.findViewById(R.id.tv_waybill_name);
            driverFio = itemView.findViewById(R.id.tv_driver_fio);
            coastLabel = itemView.findViewById(R.id.tv_label_coast);
            centralMark = itemView.findViewById(R.id.tv_central_mark);

            // The click listener is set on the view with id cv inside the item.
            itemView.findViewById(R.id.cv).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row whose list changed and is not laid out again has no position.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The listener receives a position rather than a skip, and getSkip resolves it
                // against the same list.
                listener.onSkipClick(v, position, false);
            }
        }
    }
}
