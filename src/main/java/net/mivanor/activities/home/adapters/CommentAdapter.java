/*
 * Renders the list of event replies handed in at construction; there is no setter, so the list
 * reference stays fixed for the adapter's lifetime. Each row shows avatar, author, time and text,
 * with missing strings shown as empty and the parent drawable standing in for a missing thumbnail.
 */
package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.event.Reply;

/**
 * Shows the replies of one event: author avatar, author, time and text. Read-only.
 */
public class CommentAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    /**
     * Kept by reference; a null list would make getItemCount throw, so callers must pass a list.
     */
    private final List<Reply> data;

    public CommentAdapter(List<Reply> data) {
        this.data = data;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CommentViewHolder extends AbstractViewHolder {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.reply)
        TextView reply;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            Reply item = data.get(position);
            // A missing author, time or reply shows as empty text; every field is set on each bind
            // because the holder is reused for other replies.
            author.setText(item.getAuthor() != null ? item.getAuthor() : "");
            time.setText(item.getTime() != null ? item.getTime() : "");
            reply.setText(item.getReply() != null ? item.getReply() : "");
            // A null path makes Picasso cancel any earlier load and show the placeholder.
            Picasso.get().load(TextUtils.isEmpty(item.getThumb()) ? null : item.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.avatar_parent)
                    .error(R.drawable.avatar_parent)
                    .into(avatar);
        }
    }
}
