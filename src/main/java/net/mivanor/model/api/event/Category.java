/*
 * Carries one note type and its subtype names between screens. Gson fills it from JSON, the Parcel
 * constructor and writeToParcel move it through a Parcel, and Android rebuilds it through CREATOR.
 */
package net.mivanor.model.api.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A note type with its subtypes, e.g. "Sleep" with "Nap" and "Night". Parcelable, because the
 * list travels in fragment arguments and saved state.
 */
public class Category implements Parcelable {

    @SerializedName("type")
    private String type;

    @SerializedName("subtypes")
    private List<String> subtypes;

    /**
     * Reads type, then subtypes, the same order writeToParcel writes them. Changing one order
     * without the other mixes up the fields.
     */
    protected Category(Parcel in) {
        type = in.readString();
        subtypes = in.createStringArrayList();
    }

    public String getType() {
        return type;
    }

    public List<String> getSubtypes() {
        return subtypes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeStringList(subtypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
