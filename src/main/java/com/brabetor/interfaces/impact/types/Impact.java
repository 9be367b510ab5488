/*
 * Base impact: a key plus the kind of change. It can be visited, and it is serialized by hand: the
 * private serialization hooks call serialize and deserialize, which subclasses override and chain.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Impact implements Serializable, ImpactVisitorElement{
  /**
   * Shared repository passed to KeySerializer so that the key's object type can be resolved while
   * reading.
   */
  private static final ObjectTypesRepository TYPES_REPOSITORY = BrabetorTypesRepository.get();

  private Key key;
  private ChangeType changeType;

  public Impact(Key key, ChangeType changeType) {
    this.key = key;
    this.changeType = changeType;
  }

  public ChangeType getChangeType() {
    return changeType;
  }

  public Key getKey() {
    return key;
  }

  void serialize(ObjectOutputStream out) throws IOException {
    KeySerializer.write(key, out);
    // The change type is stored by constant name, so renaming a constant makes older streams
    // unreadable.
    out.writeObject(changeType.name());
  }

  void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException{
    try {
      this.key = KeySerializer.read(in, TYPES_REPOSITORY);
    } catch (Exception e) {
      // Any failure while reading the key becomes an IOException that carries only the message,
      // not the cause.
      throw new IOException(e.getMessage());
    }
    // valueOf throws IllegalArgumentException if the stored name matches no constant.
    this.changeType = ChangeType.valueOf(in.readObject().toString());
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    serialize(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    deserialize(in);
  }

  @Override
  public void visit(ImpactVisitor visitor) {
    visitor.visit(this);
  }
}
