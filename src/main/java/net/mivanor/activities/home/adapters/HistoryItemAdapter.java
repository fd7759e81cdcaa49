/*
 * Feeds a RecyclerView one square image row per URL in the given list. onCreateViewHolder inflates
 * history_image_item, onBindViewHolder hands the position to the holder, and the holder's bind
 * reads the URL at that position and loads it with Picasso. The list is kept by reference, so the
 * row count always follows its current size.
 */
package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;

/**
 * Shows the image URLs of one history day as square thumbnails; taps go to the row underneath.
 */
public class HistoryItemAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private final List<String> imageUrls;

    public HistoryItemAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.history_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return imageUrls.size();
    }

    class ImageViewHolder extends AbstractViewHolder {
        @BindView(R.id.image)
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            // TextUtils.isEmpty is true for both null and an empty string, so either one reaches
            // Picasso as null.
            String url = imageUrls.get(position);
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(url) ? null : url)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.photo_placeholder)
                    .error(R.drawable.photo_placeholder)
                    .into(image);
        }
    }
}
