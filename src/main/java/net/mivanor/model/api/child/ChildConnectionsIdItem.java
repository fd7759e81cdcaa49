/*
 * Gson wrapper whose "connection_id" key holds a nested ConnectionsIdItem object rather than a
 * plain id string.
 */
package net.mivanor.model.api.child;

import com.google.gson.annotations.SerializedName;

public class ChildConnectionsIdItem {

	@SerializedName("connection_id")
	private ConnectionsIdItem connectionId;

	public ConnectionsIdItem getConnectionId(){
		return connectionId;
	}
}
