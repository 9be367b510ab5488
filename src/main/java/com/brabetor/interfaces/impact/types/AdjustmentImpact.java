/*
 * Holds an adjustment change for a key, with the base impact data and modification dates from
 * ModificationDateImpact, plus an attribution flag and lot resolution data. Java serialization
 * enters through the private hooks, and these delegate to serialize and deserialize, which add
 * this class's two fields after the superclass's.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.Key;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class AdjustmentImpact extends ModificationDateImpact {

  private boolean attribUsed;
  private PortfolioLotResolutionData portfolioLotResolutionData;

  public AdjustmentImpact(Key key, ChangeType changeType, Date modificationDate, boolean attribUsed) {
    super(key, changeType, modificationDate);
    this.attribUsed = attribUsed;
    // Defaults to NOT_A_LOT so isGroup has an object to delegate to when no lot data is given.
    portfolioLotResolutionData = PortfolioLotResolutionData.NOT_A_LOT;
  }

  public AdjustmentImpact(Key key, ChangeType changeType, Date modificationDate, Date modificationEndDate, boolean attribUsed, PortfolioLotResolutionData portfolioLotResolutionData) {
    super(key, changeType, modificationDate, modificationEndDate);
    this.attribUsed = attribUsed;
    this.portfolioLotResolutionData = portfolioLotResolutionData;
  }

  public boolean isAttribUsed() {
    return attribUsed;
  }

  public boolean isGroup() {
    return portfolioLotResolutionData.isGroup();
  }

  public PortfolioLotResolutionData getPortfolioLotResolutionData() {
    return portfolioLotResolutionData;
  }

  @Override
  public void visit(ImpactVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  void serialize(ObjectOutputStream out) throws IOException {
    // These fields follow the superclass's, and deserialize must read them back in this same
    // order.
    super.serialize(out);
    out.writeBoolean(attribUsed);
    out.writeObject(portfolioLotResolutionData);
  }

  @Override
  void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException{
    super.deserialize(in);
    this.attribUsed = in.readBoolean();
    this.portfolioLotResolutionData = (PortfolioLotResolutionData) in.readObject();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    serialize(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    deserialize(in);
  }

}
