/*
 * Specializes CheckableAdapter for User rows. Rows use avatar_parent as the default image, names
 * come from getFullName and thumbnails from getThumb. Each change of the checked set is passed
 * straight to the listener given at construction.
 */
package net.mivanor.activities.home.adapters;

import androidx.annotation.NonNull;

import java.util.Set;

import net.mivanor.R;
import net.mivanor.activities.base.CheckableAdapter;
import net.mivanor.model.api.User;

/**
 * Lists the users a memo can be sent to, each with a check box.
 */
public class UserAdapter extends CheckableAdapter<User> {
    public interface OnUserCheckedChanged {
        void onCheckedChanged(Set<User> users);
    }

    private final OnUserCheckedChanged listener;

    public UserAdapter(@NonNull OnUserCheckedChanged listener) {
        super(R.drawable.avatar_parent);
        this.listener = listener;
    }

    @Override
    protected void onCheckedChanged(Set<User> users) {
        // The set comes from CheckableAdapter unchanged.
        listener.onCheckedChanged(users);
    }

    @Override
    protected String getName(User user) {
        return user.getFullName();
    }

    @Override
    protected String getThumb(User user) {
        return user.getThumb();
    }
}
