package net.mivanor.model.api.dashboard;

import net.mivanor.model.api.child.ConnectionsIdItem;

/**
 * The child's primary parent. It has the same JSON shape as a connected user (_id, first_name,
 * last_name, email, thumb), so it reuses ConnectionsIdItem; callers only read getId().
 */
public class Primary extends ConnectionsIdItem {
}
