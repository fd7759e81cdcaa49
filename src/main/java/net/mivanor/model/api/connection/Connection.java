/*
 * Gson model of a person connected to a child, used for both accepted and pending connections in
 * ConnectionsResponse. The pending flag is not part of the JSON and must be set after parsing,
 * which ConnectionsResponse.getPendingConnections does. compareTo uses that flag and the
 * relationship to order lists, and getDisplayName supplies both the final sort key and the test in
 * isEmpty.
 */
package net.mivanor.model.api.connection;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import net.mivanor.widgets.recyclerview.UniqueEntity;

/**
 * A person linked to a child, sorted by compareTo and identified in lists by id through
 * getUnique().
 */
public class Connection implements Comparable<Connection>, UniqueEntity {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        @SerializedName("thumb")
        private String thumb;
        @SerializedName("relationship")
        private String relationship;
        @SerializedName("_id")
        private String id;
        @SerializedName("email")
        private String email;
        @SerializedName("created")
        private String created;
        @SerializedName("phone")
        private String phone;
        @SerializedName("invite_id")
        private String inviteId;

        /**
         * Transient, so Gson neither reads nor writes it; it stays false until setPending is
         * called.
         */
        private transient boolean isPending;
        
        /**
         * Gson skips static fields in any case; this is the only relationship value treated
         * specially here.
         */
        private static final transient String RELATIONSHIP_PRIMARY = "primary";

        public String getId() {
                return id;
        }

        public String getFirstName() {
                return firstName;
        }

        public String getLastName() {
                return lastName;
        }

        public String getThumb() {
                return thumb;
        }

        public String getRelationship() {
                return relationship;
        }

        public String getEmail() {
                return email;
        }

        public boolean isPending() {
                return isPending;
        }
        
        /**
         * Exact, case-sensitive match; a null relationship gives false.
         */
        public boolean isPrimary(){
                return RELATIONSHIP_PRIMARY.equals(relationship);
        }

        @NonNull
        public String getDisplayName() {
                String name = "";
                if (!TextUtils.isEmpty(firstName))
                        name += firstName;
                if (!TextUtils.isEmpty(lastName)) {
                        if (!TextUtils.isEmpty(name)) {
                                name += " ";
                        }
                        name += lastName;
                }
                if (TextUtils.isEmpty(name)) {
                        if(TextUtils.isEmpty(email)) name = phone;
                        else name = email;
                }

                if(name == null) name = "";

                return name;
        }

        /**
         * Orders primary connections first, then accepted before pending, then by display name
         * using String's case-sensitive natural order. The primary check runs first, so a pending
         * primary still sorts before an accepted non-primary.
         */
        @Override
        public int compareTo(@NonNull Connection connection) {

                if (this.isPrimary() && !connection.isPrimary()) {
                        return -1;
                } else if(connection.isPrimary() && !this.isPrimary()){
                        return 1;
                }

                if (this.isPending() && !connection.isPending()) {
                        return 1;
                }
                else if(!this.isPending() && connection.isPending()) {
                        return -1;
                }
                else {
                        return getDisplayName().compareTo(connection.getDisplayName());
                }
        }

        /**
         * Uses the id as the unique key: the user's for a connection, the invite's for a pending one.
         */
        @NonNull
        @Override
        public String getUnique() {
                return getId();
        }

        /**
         * True only when no name, email or phone is set; ConnectionsResponse drops such entries
         * before sorting.
         */
        public boolean isEmpty(){
                return TextUtils.isEmpty(getDisplayName());
        }

        public String getCreated() {
                return created;
        }

        public String getInviteId() {
                return inviteId;
        }

        public void setPending(boolean pending) {
                isPending = pending;
        }
}
