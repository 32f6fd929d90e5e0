/*
 * Shows a list of available cars as rows of number and region text, both drawn in a font loaded
 * from assets, and reports the tapped car to a listener. The adapter holds the caller's list, so
 * that list's size and order decide the rows. Each holder's two fields share one click handler,
 * which looks the car up by the holder's current adapter position.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.galvelor.drivermt.R;
import ru.galvelor.drivermt.api.response.AvailableAuto;

public class AutoListAdapter extends RecyclerView.Adapter<AutoListAdapter.AutoViewHolder> {

    private ArrayList<AvailableAuto> autos;
    private OnAutoClickListener listener;
    private Typeface roadTypeface;

    public AutoListAdapter(Activity context, ArrayList<AvailableAuto> autos, OnAutoClickListener listener) {
        this.listener = listener;
        this.autos = autos;
        // The font is created once here and reused by every holder, rather than read from assets
        // on each inflate.
        roadTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RoadNumbers.ttf");
    }

    public interface OnAutoClickListener {
        void onAutoClick(AvailableAuto auto);
    }

    @Override
    public AutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_available_auto, parent, false);
        return new AutoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AutoViewHolder holder, int position) {
        AvailableAuto auto = autos.get(position);
        holder.numberField.setText(auto.getNumber());
        holder.regionField.setText(auto.getRegionNumber());
    }

    @Override
    public int getItemCount() {
        return autos.size();
    }

    class AutoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatAutoCompleteTextView numberField;
        private AppCompatAutoCompleteTextView regionField;

        AutoViewHolder(View itemView) {
            super(itemView);
            numberField = itemView.findViewById(R.id.tv_number);
            regionField = itemView.findViewById(R.id.tv_region);
            // Both fields get the typeface and the click handler, so a tap on either part of the
            // number reports the same car.
            numberField.setTypeface(roadTypeface);
            regionField.setTypeface(roadTypeface);
            numberField.setOnClickListener(this);
            regionField.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onAutoClick(autos.get(getAdapterPosition()));
        }
    }
}
