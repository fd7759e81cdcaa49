package net.mivanor.activities.editnote.adapter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.mivanor.R;
import net.mivanor.activities.base.AbstractViewHolder;
import net.mivanor.model.api.event.MediaResponseItem;
import net.mivanor.utilities.UriTypeHierarchyAdapter;

/**
 * The three media slots of a note. An empty slot holds null and shows an "add" prompt; a filled
 * one shows its thumbnail, a video mark for videos and a delete button. Taps on a slot (empty or
 * not) and on delete go to the listener with the slot index.
 */
public class MediaAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    /**
     * index is the slot, 0 to 2; onMediaClick gets null media for an empty slot.
     */
    public interface OnMediaClickListener {
        void onMediaClick(int index, Media media, View thumbnail);

        void onDeleteClick(int index, Media media);
    }

    /**
     * Matches the three upload parts (image, image1, image2) of a note.
     */
    private static final int SLOTS = 3;

    /**
     * Fixed length: slots never shift. Emptying one with setMedia(index, null) leaves the others
     * where they are.
     */
    private final Media[] items = new Media[SLOTS];
    private final OnMediaClickListener clickListener;

    public MediaAdapter(@NonNull OnMediaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AbstractViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Always the number of slots, filled or not.
     */
    @Override
    public int getItemCount() {
        return items.length;
    }

    /**
     * The slots themselves (nulls included); saved and restored as JSON by the caller.
     */
    public Media[] getItems() {
        // The live array, not a copy. Writing into it directly skips the refresh.
        return items;
    }

    /**
     * Copies the given slots in order; slots beyond the array stay empty.
     */
    public void setItems(Media[] medias) {
        // Cleared first, so slots the new array does not reach lose their old media.
        Arrays.fill(items, null);
        // Example: with 1 media only slot 0 is filled; with 5, slots 0 to 2 take the first three
        // and the last two are ignored.
        System.arraycopy(medias, 0, items, 0, Math.min(medias.length, items.length));
        notifyDataSetChanged();
    }

    /**
     * Puts the media into the first empty slot; with every slot filled it is dropped.
     */
    public void addMedia(Media media) {
        // Searches from slot 0, so a gap left by a delete fills first. Example: with {A, null, C}
        // the new media goes to slot 1.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                setMedia(i, media);
                return;
            }
        }
    }

    /**
     * A null media empties the slot.
     */
    public void setMedia(int index, Media media) {
        // index must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
        items[index] = media;
        notifyItemChanged(index);
    }

    public Media getMedia(int index) {
        return items[index];
    }

    public boolean isMediaEmpty(int index) {
        return items[index] == null;
    }

    /**
     * Example: {A, null, C} gives 1.
     */
    public int getFreeItemsCount() {
        int count = 0;
        for (Media media : items) {
            if (media == null) {
                count++;
            }
        }
        return count;
    }

    public void clear() {
        Arrays.fill(items, null);
        notifyDataSetChanged();
    }

    class MediaViewHolder extends AbstractViewHolder {
        @BindView(R.id.thumbnail)
        ImageView thumbnail;
        @BindView(R.id.videoMark)
        TextView videoMark;
        @BindView(R.id.addHint)
        TextView addHint;
        @BindView(R.id.buttonDelete)
        Button buttonDelete;

        public MediaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void bind(int position) {
            Media media = items[position];
            // Every view's visibility is set on each bind, so a recycled row never keeps another
            // slot's state.
            addHint.setVisibility(media == null ? View.VISIBLE : View.GONE);
            buttonDelete.setVisibility(media == null ? View.GONE : View.VISIBLE);
            videoMark.setVisibility(media != null && media.isVideo() ? View.VISIBLE : View.GONE);

            // Thumbnail first, then the image; a local video whose first frame could not be read
            // has only its file, which Picasso cannot decode, so it ends on the placeholder. A
            // null source (empty slot) makes Picasso cancel any earlier load and show the
            // placeholder.
            Uri source = null;
            if (media != null) {
                source = media.thumb != null ? media.thumb : media.uri != null ? media.uri : media.video;
            }
            Picasso.get().load(source)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.photo_placeholder)
                    .error(R.drawable.photo_placeholder)
                    .into(thumbnail);
        }

        @OnClick(R.id.thumbnail)
        void onThumbnailClick() {
            int position = getAdapterPosition();
            // The holder has no position while the list reloads; the tap is ignored then.
            if (position == RecyclerView.NO_POSITION) return;
            // The thumbnail view goes along so the caller can use it as the shared element named
            // by the media's uniqueName.
            clickListener.onMediaClick(position, items[position], thumbnail);
        }

        @OnClick(R.id.buttonDelete)
        void onDeleteClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            clickListener.onDeleteClick(position, items[position]);
        }
    }

    /**
     * One photo or video of a note, either on the server (it has an image id) or a local file
     * picked or captured on this device. Travels between screens as JSON through getGson.
     */
    public static class Media {
        /**
         * Lets Gson read a List<Media>, which List.class alone cannot express because of type
         * erasure.
         */
        public static final Type LIST_TYPE = new TypeToken<List<Media>>() {
        }.getType();

        /**
         * The video, or null for a photo.
         */
        private Uri video;
        /**
         * The photo, or a video's still image: the server's for a remote video, the first frame
         * for a local one (null when that cannot be read). A local video's still is uploaded with
         * it.
         */
        private Uri uri;
        /**
         * The server's small image, shown in the slot; null for local media.
         */
        private Uri thumb;
        /**
         * The server id, used to delete a remote image; null for local media.
         */
        private String imageId;
        /**
         * The server id for remote media, a random UUID for local media. Used as transition name
         * and as cache file name.
         */
        private String uniqueName;

        private Media(Uri video, Uri uri, Uri thumb, String imageId) {
            this.video = video;
            this.uri = uri;
            this.thumb = thumb;
            this.imageId = imageId;
            // A local media gets a new random name each time it is built, so two Media made from
            // one file differ.
            this.uniqueName = imageId != null ? imageId : UUID.randomUUID().toString();
        }

        /**
         * A video; a local one is made with only its file Uri, the rest null, and gets its first
         * frame as its image.
         */
        public static Media getVideo(Uri videoUri, Uri imageUri, Uri thumbUri, String imageId) {
            // A frame is read only for a local file with no image. Remote videos and content Uris
            // keep what they were given.
            if (imageUri == null && videoUri != null && "file".equals(videoUri.getScheme())) {
                imageUri = firstFrame(videoUri.getPath());
            }
            return new Media(videoUri, imageUri, thumbUri, imageId);
        }

        /**
         * The video's frame at time 0 as a JPEG in the temp folder (the app's cache), or null
         * when the file has no readable frame.
         */
        private static Uri firstFrame(String videoPath) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                // By default this returns a sync frame near time 0, not necessarily the very first
                // frame.
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame == null) {
                    return null;
                }
                // A new file per call, so the stills of different videos never overwrite each
                // other.
                File file = File.createTempFile("video_", ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                return Uri.fromFile(file);
            } catch (RuntimeException | IOException e) {
                // A bad path or unreadable file makes setDataSource throw; the video then simply
                // has no image.
                return null;
            } finally {
                try {
                    // release is declared to throw IOException; a failure there must not replace
                    // the value already returned.
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * A photo; a local one is made with only its file Uri, the rest null.
         */
        public static Media getPhoto(Uri imageUri, Uri thumbUri, String imageId) {
            return new Media(null, imageUri, thumbUri, imageId);
        }

        /**
         * Remote media from an event: a video when the item has a video URL, a photo otherwise.
         */
        public static Media from(MediaResponseItem item) {
            // Only the video URL decides the kind; image and thumb may be missing for either.
            if (item.getVideo() != null) {
                return getVideo(parse(item.getVideo()), parse(item.getImage()), parse(item.getThumb()), item.getId());
            }
            return getPhoto(parse(item.getImage()), parse(item.getThumb()), item.getId());
        }

        private static Uri parse(String url) {
            // Empty and null strings both become null, so an empty URL counts as absent.
            return TextUtils.isEmpty(url) ? null : Uri.parse(url);
        }

        /**
         * Gson that writes Uri fields as plain strings.
         */
        public static Gson getGson() {
            // Saved Media must be read back with this Gson too, so the Uri strings turn back into
            // Uri objects.
            return new GsonBuilder()
                    .registerTypeHierarchyAdapter(Uri.class, new UriTypeHierarchyAdapter())
                    .create();
        }

        public String getUniqueName() {
            return uniqueName;
        }

        public boolean isRemote() {
            // Remote exactly when there is a server id, which also makes uniqueName equal to that
            // id.
            return imageId != null;
        }

        public boolean isVideo() {
            return video != null;
        }

        public Uri getVideo() {
            return video;
        }

        public Uri getUri() {
            return uri;
        }

        public String getImageId() {
            return imageId;
        }
    }
}
