/*
 * Gson model of a child's connection lists; getAllConnections merges, filters and sorts both lists
 * into one display list.
 */
package net.mivanor.model.api.connection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionsResponse {
    @SerializedName("pending_connections")
    private List<Connection> pendingConnections;
    private List<Connection> connections;

    public List<Connection> getConnections() {
        return connections;
    }

    /**
     * Sets the pending flag on each call, since the flag is transient and always false after
     * deserialization.
     */
    public List<Connection> getPendingConnections() {
        if(pendingConnections != null){
            for(Connection pending : pendingConnections){
                pending.setPending(true);
            }
        }
        return pendingConnections;
    }

    /**
     * Removes empty entries from the stored lists themselves, so later getters also see them
     * filtered; the pending list is copied through getPendingConnections so the flag that
     * compareTo needs is set before sorting.
     */
    public List<Connection> getAllConnections(){
        List<Connection> connections = new ArrayList<>();

        removeEmpty(this.connections);
        removeEmpty(pendingConnections);

        if(this.connections != null) connections.addAll(this.connections);
        if(pendingConnections != null) connections.addAll(getPendingConnections());
        Collections.sort(connections);
        return connections;
    }

    private void removeEmpty(List<Connection> toCheck){
        if(toCheck == null || toCheck.size() <= 0){
            return;
        }
        List<Connection> toRemove = new ArrayList<>();
        for(Connection c : toCheck){
            if(c.isEmpty()){
                toRemove.add(c);
            }
        }
        toCheck.removeAll(toRemove);
    }


}
