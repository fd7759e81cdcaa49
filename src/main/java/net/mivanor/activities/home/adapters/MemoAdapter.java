/*
 * Shows a list of Memo objects in a RecyclerView, one memo_item row each. Each row shows the
 * memo's day, recipient, text and author; null values are replaced by an empty string or a
 * "nobody" label. An edit tap converts the holder's adapter position back into a Memo from the
 * shared list and passes it to OnMemoClickListener.
 */
package net.mivanor.activities.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.memo.Memo;

public class MemoAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    public interface OnMemoClickListener {
        void onMemoEditClick(Memo memo);
    }

    /**
     * Kept by reference and shared with callers through getItems and setItems.
     */
    private List<Memo> data = new ArrayList<>();
    /**
     * Marked non-null in the constructor; onEditClick calls it without checking.
     */
    private final OnMemoClickListener clickListener;

    public MemoAdapter(@NonNull OnMemoClickListener listener) {
        clickListener = listener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemoAdapter.MemoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public List<Memo> getItems() {
        return data;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter so rows are rebound.
     */
    public void setItems(List<Memo> data) {
        this.data = data;
    }

    class MemoViewHolder extends AbstractViewHolder {
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.sentTo)
        TextView sentTo;
        @BindView(R.id.comments)
        TextView comments;
        @BindView(R.id.author)
        TextView author;

        public MemoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            final Memo memo = data.get(position);

            // Each field is set in both branches so recycled rows never show another memo's
            // values.
            if (memo.getDisplayDay() != null) {
                date.setText(memo.getDisplayDay());
            } else {
                date.setText("");
            }
            if (memo.getSentTo() != null) {
                // The same template is used in both branches. A null recipient is filled with the
                // "nobody" string instead, so the label never shows "null".
                sentTo.setText(itemView.getContext().getString(R.string.sent_to_template, memo.getSentTo()));
            } else {
                sentTo.setText(itemView.getContext().getString(R.string.sent_to_template, itemView.getContext().getString(R.string.nobody)));
            }
            if (memo.getComments() != null) {
                comments.setText(memo.getComments());
            } else {
                comments.setText("");
            }
            if (memo.getAuthor() != null) {
                // Uses the same fallback as the recipient: a null author becomes "nobody" inside
                // author_template.
                author.setText(itemView.getContext().getString(R.string.author_template, memo.getAuthor()));
            } else {
                author.setText(itemView.getContext().getString(R.string.author_template, itemView.getContext().getString(R.string.nobody)));
            }
        }

        @OnClick(R.id.buttonEdit)
        void onEditClick() {
            int position = getAdapterPosition();
            // NO_POSITION means the holder is detached from a row; returning avoids data.get(-1).
            if (position == RecyclerView.NO_POSITION) return;
            Memo memo = data.get(position);
            clickListener.onMemoEditClick(memo);
        }
    }
}
