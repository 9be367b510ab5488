/*
 * An Impact that carries a modification date and an optional end date. Serialization is
 * hand-written: writeObject and readObject delegate to serialize and deserialize. Those run the
 * superclass part first and then write or read the two dates, in the same order on both sides.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.Key;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class ModificationDateImpact extends Impact {

    private Date modificationDate;
    private Date modificationEndDate;

    public ModificationDateImpact(Key key, ChangeType changeType, Date modificationDate) {
        // The end date is left null when not given.
        this(key, changeType, modificationDate, null);
    }

    public ModificationDateImpact(Key key, ChangeType changeType, Date modificationDate, Date modificationEndDate) {
        super(key, changeType);
        this.modificationDate = modificationDate;
        this.modificationEndDate = modificationEndDate;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public Date getModificationEndDate() {
        return modificationEndDate;
    }

    @Override
    public void visit(ImpactVisitor impactVisitor) {
        // Here this has the static type ModificationDateImpact, so that overload of ImpactVisitor
        // runs.
        impactVisitor.visit(this);
    }

    @Override
    void serialize(ObjectOutputStream out) throws IOException {
        super.serialize(out);
        // The write order must match the read order in deserialize, start date then end date.
        out.writeObject(modificationDate);
        out.writeObject(modificationEndDate);
    }

    @Override
    void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException {
        super.deserialize(in);
        // Reads mirror serialize exactly; reordering either side would swap or corrupt the fields.
        modificationDate = (Date)in.readObject();
        modificationEndDate = (Date)in.readObject();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        serialize(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        deserialize(in);
    }
}
