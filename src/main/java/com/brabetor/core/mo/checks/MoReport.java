package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;

/**
 * Destination for check results; field may be null when the message concerns the whole object.
 */
public interface MoReport {
    /** Ajoute un message détecté sur la donnée */
    void addMessage(Key moKey, Field field, Message message);
}
