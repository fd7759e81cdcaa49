// Stand-in for SelectionCreator of the Matisse library (com.zhihu.matisse), which no registry serves.
// Written from the app's calls (EditChildNoteFragment.chooseFromGallery).
package com.zhihu.matisse;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

/**
 * The options of a pick. The pick is made in the system's picker, which draws its own screen, so
 * only the types and the number of files reach it; the look options are accepted and have no
 * effect there.
 */
public final class SelectionCreator {

    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    /** Numbered selection marks; the system picker has its own. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /** How many files may be picked; more than one lets the picker select several. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Screen orientation of the picker; the system picker chooses its own. */
    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    /** The engine for the picker's images; the system picker loads its own. */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        return this;
    }

    /** Columns of the picker's grid; the system picker lays out its own. */
    public SelectionCreator spanCount(int spanCount) {
        return this;
    }

    /** Theme of the picker; the system picker has its own. */
    public SelectionCreator theme(int themeId) {
        return this;
    }

    /**
     * Opens the system's picker for the chosen types, started for a result on the fragment.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.getMimeTypeName();
        }
        if (types.length == 1) {
            intent.setType(types[0]);
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
