package net.mivanor.model.api.share;

import net.mivanor.model.api.Message;

/**
 * Data of a share-day reply; its "message" is the text to send. Same key as Message, so it
 * reuses it.
 */
public class ShareResponse extends Message {
}
