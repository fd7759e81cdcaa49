/*
 * Shows one Media item as a still image loaded with Glide, and has the base class cache the
 * decoded bitmap as a JPEG when storage permission allows. The Media is restored from argument
 * JSON in onCreate. Loading waits until onViewCreated because the result goes into the bound
 * ImageView.
 */
package net.mivanor.activities.preview.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.mivanor.R;
import net.mivanor.activities.editnote.adapter.MediaAdapter.Media;

public class ImageFragment extends PreviewFragment {

    private static final String ARG_MEDIA = "media";

    @BindView(R.id.image)
    ImageView image;
    /**
     * Kept so onDestroyView can clear the bound fields. After that, image is null while the
     * fragment itself may still be alive.
     */
    private Unbinder unbinder;

    public static ImageFragment newInstance(Media media) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MEDIA, Media.getGson().toJson(media, Media.class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_MEDIA);
            if (json != null) {
                setMedia(Media.getGson().fromJson(json, Media.class));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The transition name is set on the image view itself, so a shared-element transition with
        // that name targets the picture rather than the root view.
        ViewCompat.setTransitionName(image, getMedia().getUniqueName());

        updateMedia();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void updateMedia() {
        // fitCenter scales the whole image to fit inside the view without cropping, unlike the
        // video thumbnails, which use centerCrop.
        Glide.with(getContext())
                .load(getMedia().getUri())
                .asBitmap()
                .fitCenter()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The load can finish after the view is destroyed or the fragment
                        // detached, and isAdded plus the image null check skip that late result.
                        // The file is written before display, and display still happens when
                        // permission is denied.
                        if (isAdded()) {
                            if (resource != null && image != null) {
                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    writeBitmapToFile(resource);
                                }
                                image.setImageBitmap(resource);
                            }
                        }
                    }
                });
    }
}
