package net.mivanor.widgets.recyclerview;

import androidx.annotation.NonNull;

/**
 * A list item with a key that identifies it across reloads, for DiffUtil.
 */
public interface UniqueEntity {
    /**
     * Must not be null; two items with equal keys are taken as the same row.
     */
    @NonNull
    String getUnique();
}
