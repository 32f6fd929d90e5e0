/*
 * Binds one skip position row: goods name, tonnes and item counts, a status label with indicators,
 * a coloured type strip and, for open positions, a two-column grid of cells. The status is chosen
 * in this order: rejected, then shipped, then pending, then the plain written-out state. Each
 * branch sets every view it uses, so a recycled row shows nothing from its previous position.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shipping.SkipPosition;
import app.viewholders.ChildViewHolder;
import ru.galvelor.drivermt.R;

public class PositionViewHolder extends ChildViewHolder {
    /**
     * Parsed once when the class loads and shared by all holders.
     */
    private static final int COLOR_GREEN = Color.parseColor("#57c459");
    private static final int COLOR_BLUE = Color.parseColor("#44a8dc");
    private static final int COLOR_ORANGE = Color.parseColor("#e64a19");
    private TextView shippedThings;
    private TextView shippedTones;
    private TextView lastUpdate;
    private TextView goodsName;
    private View positionTypeImage;
    private RecyclerView cellsList;
    private View shippedIndicator;
    private View partialShippingIndicator;
    private TextView positionShippingLabel;
    /**
     * Used only to build the GridLayoutManager for cellsList.
     */
    private Context context;

    public PositionViewHolder(View itemView, Context ctx) {
        super(itemView);
        shippedThings = itemView.findViewById(R.id.tv_shipped_things);
        shippedTones = itemView.findViewById(R.id.tv_shipped_tones);
        lastUpdate = itemView.findViewById(R.id.tv_last_update);
        goodsName = itemView.findViewById(R.id.tv_goods_name);
        positionTypeImage = itemView.findViewById(R.id.image_position_type);
        cellsList = itemView.findViewById(R.id.rv_cells);
        shippedIndicator = itemView.findViewById(R.id.iv_shipped_indicator);
        partialShippingIndicator = itemView.findViewById(R.id.indicator_partial_shipping);
        positionShippingLabel = itemView.findViewById(R.id.tv_position_shipping_label);
        context = ctx;
    }

    public void bind(SkipPosition skipPosition) {
        // The write-off values set here are defaults; the shipped and pending branches replace
        // them with the shipped values.
        goodsName.setText(skipPosition.getGoodsName());
        shippedTones.setText(skipPosition.getWriteOffTones());
        shippedThings.setText(skipPosition.getWriteOffThings());

        // Rejection overrides every other state: the strip turns orange and the cells grid is
        // emptied, even for a position that would otherwise be open.
        if (skipPosition.isRejected()) {
            partialShippingIndicator.setVisibility(View.INVISIBLE);
            shippedIndicator.setVisibility(View.INVISIBLE);
            lastUpdate.setText("");
            positionTypeImage.setBackgroundColor(COLOR_ORANGE);
            positionShippingLabel.setText(skipPosition.isArrival() ? "ПРИВЕЗЕНО" : "ВЫПИСАНО");
            // Setting a null adapter clears the cells left by the row this holder showed before.
            cellsList.setAdapter(null);
        } else {
            if (skipPosition.isShipped()) {
                shippedTones.setText(skipPosition.getShippedTones());
                shippedThings.setText(skipPosition.getShippedThings());
                partialShippingIndicator.setVisibility(View.INVISIBLE);
                shippedIndicator.setVisibility(View.VISIBLE);
                // Arrival takes precedence over service when choosing the label.
                positionShippingLabel.setText(skipPosition.isArrival() ? "ВЫГРУЖЕНО" : skipPosition.isService() ? "ОКАЗАНО" : "ПОГРУЖЕНО");
                lastUpdate.setText(skipPosition.getLastUpdate());
            } else {
                // Pending shows the partial indicator but, unlike shipped, keeps the cells grid
                // below for a position that is neither an arrival nor a service.
                if (skipPosition.isPending()) {
                    shippedTones.setText(skipPosition.getShippedTones());
                    shippedThings.setText(skipPosition.getShippedThings());
                    partialShippingIndicator.setVisibility(View.VISIBLE);
                    shippedIndicator.setVisibility(View.INVISIBLE);
                    positionShippingLabel.setText(skipPosition.isArrival() ? "ЧАСТИЧНО ВЫГРУЖЕНО" : skipPosition.isService() ? "ЧАСТИЧНО ОКАЗАНО" : "ЧАСТИЧНО ПОГРУЖЕНО");
                    lastUpdate.setText(skipPosition.getLastUpdate());
                } else {
                    partialShippingIndicator.setVisibility(View.INVISIBLE);
                    shippedIndicator.setVisibility(View.INVISIBLE);
                    // Uses the same labels as the rejected branch, but here the strip is still
                    // green or blue instead of orange.
                    positionShippingLabel.setText(skipPosition.isArrival() ? "ПРИВЕЗЕНО" : "ВЫПИСАНО");
                    lastUpdate.setText("");
                }
            }


            // Outside the rejected case, an arrival position is green and any other is blue.
            positionTypeImage.setBackgroundColor(skipPosition.isArrival() ? COLOR_GREEN : COLOR_BLUE);

            // Cells are shown only while the position is still open
            if (skipPosition.isShipped() || skipPosition.isArrival() || skipPosition.isService()) {
                cellsList.setAdapter(null);
            } else {
                // A new two-column GridLayoutManager and a new CellAdapter are created on every
                // bind of an open position.
                cellsList.setLayoutManager(new GridLayoutManager(context, 2));
                cellsList.setAdapter(new CellAdapter(skipPosition.getCells()));
            }
        }
    }
}
