/*
 * Lists attachments as rows with a name and a thumbnail built from the attachment's URI, and
 * reports taps by adapter position to a listener set after construction. The caller's list is held
 * directly. clearImages and removeImage change that list and send the matching range
 * notifications, so the view animates removals instead of rebinding everything.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.driver.MediaUtils;
import app.shipping.Attachment;
import ru.galvelor.drivermt.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private OnItemClickListener clickListener;
    private List<Attachment> images;
    private Context context;

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView thumbnailView;

        ImageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder that is being removed reports NO_POSITION, and its tap is dropped.
            // setOnItemClickListener must have been called before a tap reaches here.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImageAdapter(Context context, List<Attachment> images) {
        this.images = images;
        this.context = context;
    }

    /**
     * The size is read before clearing. Afterwards it would be 0, and the range passed to
     * notifyItemRangeRemoved would be empty.
     */
    public void clearImages() {
        int size = images.size();
        images.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * The list shrinks before notifyItemRemoved is called with the removed index.
     */
    public void removeImage(int position) {
        // An index outside the list throws from List.remove before any notification is sent.
        images.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.titleView.setText(images.get(position).getName());
        // The thumbnail is produced on every bind, including rebinds of rows already seen.
        holder.thumbnailView.setImageBitmap(MediaUtils.getThumbnail(images.get(position).getUri(), context));
    }

    @SuppressLint("InflateParams")
    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item root's XML layout params are not applied, and
        // the lint warning for this is suppressed above.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_list_item, null);
        return new ImageViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
