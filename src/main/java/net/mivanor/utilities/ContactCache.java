/*
 * Eagerly created singleton, reached through getInstance, for a list of ContactItem.
 */
package net.mivanor.utilities;

import java.util.List;

import net.mivanor.model.ContactItem;

public class ContactCache {
    private static ContactCache sInstance = new ContactCache();

    private List<ContactItem> contacts;

    public static ContactCache getInstance() {
        return sInstance;
    }

    public List<ContactItem> getContacts() {
        return null;
    }

    public void setContacts(List<ContactItem> contacts) {
    }
}
