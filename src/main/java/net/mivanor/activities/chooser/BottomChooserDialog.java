/*
 * Bottom-sheet menu that lists a set of choices and reports the tapped one back to the fragment
 * that opened it. newInstance packs the title and items into the argument bundle, with the items
 * as a JSON string, and onCreate unpacks them again. onViewCreated binds the views and hands the
 * items to ChooserAdapter. A tap returns through onItemClick, which sends the item as JSON in an
 * Intent to the target fragment's onActivityResult with the target request code and then closes
 * the sheet. Without a target fragment the choice is dropped and the sheet simply closes.
 */
package net.mivanor.activities.chooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import net.mivanor.R;
import net.mivanor.activities.chooser.adapter.ChooserAdapter;

public class BottomChooserDialog extends BottomSheetDialogFragment implements ChooserAdapter.OnItemClickListener {

    private static final String ARG_TITLE = "arg.title";
    private static final String ARG_VALUES = "arg.values";

    /**
     * Key under which onItemClick stores the chosen item as JSON, to be parsed back with Gson into
     * a ChooserDataItem.
     */
    public static final String EXTRA_CLICKED_ITEM = "extra.item";
    @BindView(R.id.title) TextView title;
    @BindView(R.id.selection) RecyclerView selection;

    private Unbinder unbinder;
    private ChooserAdapter.ChooserDataItem[] dataItems;
    private String titleValue;

    public static BottomChooserDialog newInstance(String title, ChooserAdapter.ChooserDataItem[] data) {
        BottomChooserDialog dialog = new BottomChooserDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // The items go into the bundle as one JSON string. Gson writes each item's id and titleId
        // fields by name, so renaming those fields changes the stored form.
        args.putString(ARG_VALUES, new Gson().toJson(data));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        // A title passed as null also falls back to the default selection title, because
        // Bundle.getString with a default returns the default for a stored null as well as for a
        // missing key.
        titleValue = getArguments().getString(ARG_TITLE, getString(R.string.selection_title));
        String values = getArguments().getString(ARG_VALUES);
        if (values != null) {
            // ARRAY_TYPE lets Gson rebuild a ChooserDataItem[]. If no values were stored,
            // dataItems stays null and onViewCreated skips binding.
            dataItems = new Gson().fromJson(values, ChooserAdapter.ChooserDataItem.ARRAY_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before the early return, so onDestroyView has an unbinder to release
        // even when nothing is shown.
        unbinder = ButterKnife.bind(this, view);
        // With no title or no items, the list gets no adapter and the title is left as the layout
        // has it.
        if (titleValue == null || dataItems == null || dataItems.length == 0) {
            return;
        }
        bindData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, because the fragment can outlive its view.
        unbinder.unbind();
    }

    private void bindData() {
        selection.setLayoutManager(new LinearLayoutManager(getContext()));
        selection.setAdapter(new ChooserAdapter(dataItems, this));
        title.setText(titleValue);
    }

    @Override
    public void onItemClick(ChooserAdapter.ChooserDataItem data) {
        final Fragment target = getTargetFragment();
        if (target != null) {
            final Intent intent = new Intent();
            final String json = new Gson().toJson(data, ChooserAdapter.ChooserDataItem.class);
            intent.putExtra(EXTRA_CLICKED_ITEM, json);
            // The result is delivered by calling the target's onActivityResult directly, always
            // with RESULT_OK.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        // Dismisses whether or not a target received the choice.
        dismiss();
    }

    public static final ChooserAdapter.ChooserDataItem[] DEFAULT_MEDIA_SELECTION =
            { new ChooserAdapter.ChooserDataItem(R.id.action_media_library, R.string.choose_choose_from_library), new ChooserAdapter.ChooserDataItem(R.id.action_media_photo, R.string.choose_take_a_photo),
                    new ChooserAdapter.ChooserDataItem(R.id.action_media_video, R.string.choose_capture_a_video) };

    public static final ChooserAdapter.ChooserDataItem[] DEFAULT_AVATAR_CLICK = { new ChooserAdapter.ChooserDataItem(R.id.action_history, R.string.button_history),
                    new ChooserAdapter.ChooserDataItem(R.id.action_connections, R.string.button_connections),
                    new ChooserAdapter.ChooserDataItem(R.id.action_edit, R.string.button_edit) };

    public static final ChooserAdapter.ChooserDataItem[] DEFAULT_DAY_EDIT_CLICK = { new ChooserAdapter.ChooserDataItem(R.id.action_edit, R.string.button_edit),
                    new ChooserAdapter.ChooserDataItem(R.id.action_delete, R.string.button_delete) };

    /**
     * Same array object as DEFAULT_DAY_EDIT_CLICK, so changing an element through one name changes
     * it for the other.
     */
    public static final ChooserAdapter.ChooserDataItem[] DEFAULT_MEMO_CLICK = DEFAULT_DAY_EDIT_CLICK;
}
