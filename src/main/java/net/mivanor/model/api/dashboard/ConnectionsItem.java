/*
 * Gson model of one connection entry inside a dashboard child, holding the connection id as a
 * plain string plus names, relationship, and created and updated timestamps, all as strings.
 */
package net.mivanor.model.api.dashboard;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ConnectionsItem {
    /**
     * A string id here, whereas ChildConnectionsIdItem maps the same key to a nested object.
     */
    @SerializedName("connection_id")
    private String connectionId;
    @SerializedName("created")
    private String created;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("relationship")
    private String relationship;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("updated")
    private String updated;

    public String getConnectionId() {
        return connectionId;
    }

    public String getCreated() {
        return created;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUpdated() {
        return updated;
    }

    /**
     * Labels each value with its JSON key and wraps it in single quotes; null fields print as
     * null.
     */
    @Override
    public String toString() {
        return
                "ConnectionsItem{" +
                        "connection_id = '" + connectionId + '\'' +
                        ",created = '" + created + '\'' +
                        ",last_name = '" + lastName + '\'' +
                        ",relationship = '" + relationship + '\'' +
                        ",first_name = '" + firstName + '\'' +
                        ",updated = '" + updated + '\'' +
                        "}";
    }
}
