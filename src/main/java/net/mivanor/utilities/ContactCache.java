package net.mivanor.utilities;

import java.util.List;

import net.mivanor.model.ContactItem;

/**
 * Keeps the phone's contacts in memory once they have been read; null until then.
 */
public class ContactCache {
    private static ContactCache sInstance = new ContactCache();

    private List<ContactItem> contacts;

    public static ContactCache getInstance() {
        return sInstance;
    }

    public List<ContactItem> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts = contacts;
    }
}
