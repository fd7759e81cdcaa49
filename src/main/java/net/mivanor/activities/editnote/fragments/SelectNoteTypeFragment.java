/*
 * Shows a list of note categories and reports the picked type and subtype back to the fragment
 * that opened it. newInstance stores the categories in the arguments and records the caller as
 * target fragment with a request code. onCreate turns the categories into TypeAdapter.NoteType
 * entries, and onViewCreated binds the RecyclerView and fills it. On a click, the choice goes to
 * the target's onActivityResult with RESULT_OK, and the fragment then goes back through the host.
 */
package net.mivanor.activities.editnote.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.mivanor.R;
import net.mivanor.activities.editnote.adapter.TypeAdapter;
import net.mivanor.model.api.event.Category;

public class SelectNoteTypeFragment extends BaseEditNoteFragment implements TypeAdapter.OnTypeClickedListener {
    private static final String ARG_TYPES = "arg.types";

    /**
     * Filled once in onCreate and handed to the adapter; it stays empty when no arguments or no
     * category list were given.
     */
    private List<TypeAdapter.NoteType> types = new ArrayList<>();
    private Unbinder unbinder;

    /**
     * Keys under which onTypeClicked puts the chosen type and subtype into the result Intent that
     * the target fragment reads.
     */
    public static final String EXTRA_TYPE = "extra.type";
    public static final String EXTRA_SUB_TYPE = "extra.subtype";

    @BindView(R.id.noteTypes)
    RecyclerView typesView;

    public static SelectNoteTypeFragment newInstance(ArrayList<Category> types,
                                                     Fragment targetFragment,
                                                     final int requestCode) {
        SelectNoteTypeFragment fragment = new SelectNoteTypeFragment();
        // The target and request code are how onTypeClicked later finds whom to answer and which
        // request it answers.
        fragment.setTargetFragment(targetFragment, requestCode);
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_TYPES, types);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            ArrayList<Category> cats = getArguments().getParcelableArrayList(ARG_TYPES);
            if (cats != null) {
                for (Category category : cats) {
                    // Each category becomes one list entry holding its type and its subtypes.
                    this.types.add(new TypeAdapter.NoteType(category.getType(), category.getSubtypes()));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_note_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lifts this view 10 pixels along the Z axis, so it is drawn above views it overlaps.
        ViewCompat.setTranslationZ(getView(), 10);
        unbinder = ButterKnife.bind(this, view);
        createAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onViewCreated having set the unbinder; this clears the bound typesView.
        unbinder.unbind();
    }

    private void createAdapter() {
        TypeAdapter adapter = new TypeAdapter(this.types, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                                                    LinearLayoutManager.VERTICAL, false);
        typesView.setLayoutManager(layoutManager);
        typesView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the host title is restored when the user returns to this
        // fragment.
        this.setTitle(R.string.type_of_note);
    }

    @Override
    public void onTypeClicked(String type, String subType) {
        // Without a target fragment the choice is discarded, but the fragment still goes back.
        if (getTargetFragment() != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_TYPE, type);
            result.putExtra(EXTRA_SUB_TYPE, subType);
            // Calls the target directly with the request code from newInstance, instead of going
            // through an activity result.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
        back();
    }
}
