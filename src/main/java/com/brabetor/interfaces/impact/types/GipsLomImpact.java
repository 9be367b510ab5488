/*
 * Holds a change for a key over a start and end date, together with an int type code. It
 * dispatches to visitors and adds that code to the superclass's serialized form.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.Key;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class GipsLomImpact extends ModificationDateImpact {
  private int type;

  public GipsLomImpact(Key key, ChangeType changeType, Date startDate, Date endDate, int type) {
    super(key, changeType, startDate, endDate);
    this.type = type;
  }

  public int getType() {
    return type;
  }

  @Override
  public void visit(ImpactVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  void serialize(ObjectOutputStream out) throws IOException {
    super.serialize(out);
    // Written after the superclass fields; deserialize reads it back from the same position.
    out.writeInt(type);
  }

  @Override
  void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException{
    super.deserialize(in);
    this.type = in.readInt();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    serialize(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    deserialize(in);
  }
}
