/*
 * Shows a list of Event objects in a RecyclerView, one day_view row per event. Each row shows up
 * to three media thumbnails, a type icon, a subtype, a time range, a note, the author's name and
 * avatar, and replies. The adapter and its inner holder share the data list. A holder reads it by
 * position when it binds and again when it handles a click, so the list must not change without
 * matching notifications. Edit, comment and thumbnail taps are converted from adapter position to
 * an Event and passed to OnDayItemClickListener.
 */
package net.mivanor.activities.home.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.activities.editnote.adapter.MediaAdapter;
import net.mivanor.model.api.event.Event;
import net.mivanor.model.api.event.MediaResponseItem;

public class DayAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    /**
     * Marked non-null in the constructor; onImageClick calls it without checking.
     */
    private final OnDayItemClickListener clickListener;

    public interface OnDayItemClickListener {
        void onEditClick(Event event);

        void onCommentClick(Event event);

        void onMediaClick(Event event, MediaResponseItem mediaResponseItem, View shared);
    }

    /**
     * Kept by reference: getItems returns this same list, and setItems replaces it.
     */
    private List<Event> data = new ArrayList<>();
    /**
     * Maps an event type string to an icon drawable, using an exact, case-sensitive match. bind
     * falls back to ic_other for any type not listed.
     */
    private final Map<String, Integer> ICON_MAP = new HashMap<>();

    public DayAdapter(@NonNull OnDayItemClickListener clickListener) {
        this.clickListener = clickListener;
        if (ICON_MAP.size() == 0) {
            ICON_MAP.put("Diaper", R.drawable.ic_diaper);
            ICON_MAP.put("Food", R.drawable.ic_food);
            ICON_MAP.put("Play", R.drawable.ic_play);
            ICON_MAP.put("Sleep", R.drawable.ic_sleep);
            ICON_MAP.put("Other", R.drawable.ic_other);
        }
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for layout params.
        return new DayAdapter.DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.day_view, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        // Each holder pulls its own Event from data using the position.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the live list, so changes made through it change the rows without any notification.
     */
    public List<Event> getItems() {
        return data;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter so rows are rebound.
     */
    public void setItems(List<Event> data) {
        this.data = data;
    }

    /**
     * indexOf relies on Event.equals and uses the first match. If oldEvent was at index 3, slot 3
     * is replaced and only that row is rebound. If it is absent, nothing happens.
     */
    public void updateEvent(Event oldEvent, Event newEvent) {
        int i = data.indexOf(oldEvent);
        if (i >= 0) {
            data.set(i, newEvent);
            notifyItemChanged(i);
        }
    }

    class DayViewHolder extends AbstractViewHolder {
        @BindView(R.id.dayIcon)
        ImageView icon;
        @BindView(R.id.subtype)
        TextView subtype;
        @BindView(R.id.date)
        TextView date;
        @BindView(R.id.note)
        TextView note;
        @BindView(R.id.layoutImages)
        ViewGroup imagesRootLayout;
        @BindView(R.id.nameParent)
        TextView nameParent;
        @BindView(R.id.avatarParent)
        ImageView avatarParent;
        @BindView(R.id.textComment)
        TextView textComment;
        @BindView(R.id.layoutComments)
        ViewGroup layoutComments;
        @BindView(R.id.comments)
        RecyclerView comments;


        @BindViews({R.id.layoutImage1, R.id.layoutImage2, R.id.layoutImage3})
        List<ViewGroup> layoutImages;

        @BindViews({R.id.image_1, R.id.image_2, R.id.image_3})
        List<ImageView> imageViews;

        @BindViews({R.id.image_video_1, R.id.image_video_2, R.id.image_video_3})
        List<ImageView> imageVideos;

        /**
         * Maps each thumbnail ImageView filled in the last bind to the media item it shows;
         * onImageClick reads it.
         */
        private Map<View, MediaResponseItem> mapViews = new HashMap<>();

        public DayViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            // Cleared first because recycled holders would otherwise keep the previous event's
            // media mapped to views.
            mapViews.clear();
            final Event event = data.get(position);

            // cnt counts filled slots. Items with no image are skipped without using a slot.
            // Example: [noImage, B, C, D, E] fills slots 0 to 2 with B, C and D, and E is dropped
            // once cnt reaches 3.
            int cnt = 0;
            List<MediaResponseItem> images = event.getImages();
            if (images != null) {
                for (int i = 0; i < images.size(); ++i) {
                    MediaResponseItem item = images.get(i);

                    if (item.getImage() != null && cnt < layoutImages.size()) {
                        layoutImages.get(cnt).setVisibility(View.VISIBLE);

                        // Set in both branches so a recycled slot does not keep a video badge from
                        // an earlier event.
                        if (item.getVideo() != null) {
                            imageVideos.get(cnt).setVisibility(View.VISIBLE);
                        } else {
                            imageVideos.get(cnt).setVisibility(View.GONE);
                        }

                        mapViews.put(imageViews.get(cnt), item);

                        MediaAdapter.Media media = MediaAdapter.Media.from(item);
                        // The transition name comes from the media item, so the view passed to
                        // onMediaClick can act as a shared element.
                        ViewCompat.setTransitionName(imageViews.get(cnt), media.getUniqueName());

                        // The callback runs later, so it captures the slot index instead of the
                        // changing cnt.
                        final int finalCnt = cnt;
                        // fit() waits until the view is measured and then resizes to it; the
                        // placeholder also covers a failed load.
                        Picasso.get().load(images.get(i).getImage()).fit().centerCrop().placeholder(R.drawable.photo_placeholder).error(R.drawable.photo_placeholder).into(imageViews.get(cnt), new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // A failed load hides only its own slot. imagesRootLayout stays
                                // visible even if every slot fails.
                                layoutImages.get(finalCnt).setVisibility(View.GONE);
                            }
                        });
                        cnt++;
                    }
                }
            }
            // Unused slots are hidden explicitly because a recycled row may still show them.
            // Example: cnt = 1 leaves slots 1 and 2 GONE.
            if (cnt == 0) {
                imagesRootLayout.setVisibility(View.GONE);
            } else {
                imagesRootLayout.setVisibility(View.VISIBLE);
                for (int i = cnt; i < layoutImages.size(); ++i)
                    layoutImages.get(i).setVisibility(View.GONE);
            }


            Integer icInt = ICON_MAP.get(event.getType());
            if (icInt != null) {
                icon.setImageResource(icInt);
            } else {
                icon.setImageResource(R.drawable.ic_other);
            }

            // Cleared rather than skipped so a recycled row does not show another event's subtype.
            if (event.getSubtype() != null) {
                subtype.setText(event.getSubtype());
            } else {
                subtype.setText("");
            }

            // When there is no end time, only the start is shown. Otherwise the result is "start -
            // end", and the separator is added only when both are present, so a missing start
            // gives just "end".
            String dateFormatted = "";
            if (!event.isEndTimeAvailable()) {
                if (event.getStartDisplay() != null)
                    dateFormatted = event.getStartDisplay();
            } else {
                if (event.getStartDisplay() != null) {
                    dateFormatted = dateFormatted + event.getStartDisplay();
                }
                if (event.getEndDisplay() != null) {
                    if (dateFormatted.length() > 0) {
                        dateFormatted = dateFormatted + " - ";
                    }
                    dateFormatted = dateFormatted + event.getEndDisplay();
                }
            }
            // Example: start "9:00", end "10:30" gives "9:00 - 10:30"; with no end time available
            // it gives "9:00".
            date.setText(dateFormatted);

            if (!TextUtils.isEmpty(event.getComments())) {
                note.setText(event.getComments());
                note.setVisibility(View.VISIBLE);
            } else {
                note.setVisibility(View.GONE);
            }

            // getUser() is dereferenced without a check, so every bound event needs a non-null
            // user.
            nameParent.setText(event.getUser().getFullNameShort());
            // Without a thumbnail the default avatar is set directly, replacing any image left
            // from recycling.
            if (event.getUser().getThumb() != null) {
                Picasso.get().load(event.getUser().getThumb())
                        .resizeDimen(R.dimen.day_view_parent_avatar_size, R.dimen.day_view_parent_avatar_size)
                        .centerCrop()
                        .placeholder(R.drawable.avatar_parent)
                        .error(R.drawable.avatar_parent)
                        .into(avatarParent);
            } else {
                avatarParent.setImageResource(R.drawable.avatar_parent);
            }

            // -- replies
            if (event.getRepliesCount() == 0) {
                // The comment list is only hidden. Its adapter from an earlier bind stays attached
                // but is not shown.
                layoutComments.setVisibility(View.GONE);
                textComment.setText(R.string.button_comment);
            } else {
                layoutComments.setVisibility(View.VISIBLE);
                // The count is passed both as the plural quantity and as the format argument.
                textComment.setText(getContext().getResources().getQuantityString(R.plurals.button_comment_cnt, event.getRepliesCount(), event.getRepliesCount()));
                // Each bind builds a new layout manager and adapter for this event's replies.
                final CommentAdapter adapter = new CommentAdapter(event.getReplies());
                comments.setLayoutManager(new LinearLayoutManager(getContext()));
                comments.setAdapter(adapter);
            }

        }

        @OnClick(R.id.buttonEdit)
        void onEditClick() {
            // NO_POSITION means the holder is no longer tied to a row, for example after removal
            // during a pending layout. Returning avoids data.get(-1).
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Event item = data.get(position);
            if (clickListener != null) {
                clickListener.onEditClick(item);
            }
        }

        @OnClick(R.id.buttonComment)
        void onCommentClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Event item = data.get(position);
            if (clickListener != null) {
                clickListener.onCommentClick(item);
            }
        }

        @OnClick({R.id.image_1, R.id.image_2, R.id.image_3})
        void onImageClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Event item = data.get(position);

            // Null when the tapped slot was not filled in the latest bind, so taps on empty slots
            // are ignored.
            MediaResponseItem mediaResponseItem = mapViews.get(view);
            if (mediaResponseItem != null)
                clickListener.onMediaClick(item, mediaResponseItem, view);
        }
    }
}
