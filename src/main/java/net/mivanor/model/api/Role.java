package net.mivanor.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * A role a user can pick when creating an account: the key sent to the server and the text shown.
 */
public class Role {

    /**
     * The key is what createAccount sends as its "role" part; display is only shown.
     */
    @SerializedName("key")
    private String key;

    @SerializedName("display")
    private String display;

    public String getKey() {
        return key;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * The display text, which is what an ArrayAdapter shows for each role.
     */
    @Override
    public String toString() {
        // Changing this changes what every role list shows.
        return display;
    }
}
