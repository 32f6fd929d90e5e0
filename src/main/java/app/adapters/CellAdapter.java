/*
 * Shows each cell as one text row holding the cell's string form, tinted grey when the cell is
 * equipment and white otherwise. The adapter keeps the caller's list and only reads it.
 */
package app.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.api.dto.Cell;

public class CellAdapter extends RecyclerView.Adapter<CellAdapter.CellViewHolder> {

    private List<Cell> cells;

    /**
     * The constructor is package-private, so only classes in this package create the adapter.
     */
    CellAdapter(List<Cell> cells) {
        this.cells = cells;
    }

    static class CellViewHolder extends RecyclerView.ViewHolder {
        private TextView cellTextView;

        CellViewHolder(View itemView) {
            super(itemView);
            cellTextView = itemView.findViewById(R.id.tv_cell);
        }
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cell, parent, false);
        return new CellViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        Cell c = cells.get(position);
        holder.cellTextView.setText(c.toString());
        boolean isEquipment = c.isEquipment();
        // Both colours are set explicitly so a recycled row never keeps the grey of an earlier
        // equipment cell. 0x66888888 is grey with alpha 0x66, so it is partly transparent.
        holder.cellTextView.setBackgroundColor(isEquipment ? 0x66888888 : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }
}
