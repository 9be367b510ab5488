/*
 * Wraps a client name as a serializable, XML-bindable value that is compared by its string. The
 * empty name is folded into the shared NO_ID instance, both when built through of and when
 * deserialized through readResolve, so NO_ID stays the single empty-id instance.
 */
package com.brabetor.core.multitenant;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClientId")
public class ClientId implements Serializable {

    @SuppressWarnings({"StaticInitializerReferencesSubClass", "RedundantSuppression"})
    public final static ClientId NO_ID = new ClientId("");

    private String id;

    @SuppressWarnings("unused")
    public ClientId() {
    }

    /**
     * Null and empty names both yield NO_ID, so of("") == NO_ID holds and this factory never
     * creates a second empty-id instance.
     */
    public static ClientId of(final String clientName) {
        if (clientName == null || clientName.isEmpty()) {
            return NO_ID;
        }
        else {
            return new ClientId(clientName);
        }
    }

    private ClientId(String clientName) {
        this.id = clientName;
    }

    public String getId() {
        return id;
    }


    @Override
    public String toString() {
        return "client{" + id + '}';
    }

    /**
     * Java serialization calls this after reading, replacing an empty-id instance with NO_ID so
     * identity checks still work. A null id, as left by the no-arg constructor, is kept.
     */
    protected Object readResolve() {
        if (id != null && id.isEmpty()){
            return NO_ID;
        } else {
            return this;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a ClientId with the
        // same id.
        if (o == null || getClass() != o.getClass()) return false;
        ClientId clientId = (ClientId) o;
        return Objects.equals(id, clientId.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
