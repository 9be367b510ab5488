/*
 * Declares ASSET_CLASS_LOT_COMPO, a compo-lot table that ties an asset class lot to a user-defined
 * group for a portfolio and a portfolio configuration. The key spans all four links, so the same
 * group can appear in one lot under different portfolios or configurations.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class AssetClassLotCompoType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetClassLotCompo").setAsCompoLot()
      .setTableName("ASSET_CLASS_LOT_COMPO");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField ASSET_CLASS_LOT_ID = FieldFactory.init(builder, "assetClassLotId", "ASSET_CLASS_LOT_ID")
      .asLink(AssetClassLotType.INSTANCE);
  public static final LinkField UD_GROUP_ID =
      FieldFactory.init(builder, "udGroupId", "USER_DEFINED_GROUP_ID").asLink(UdGroupType.INSTANCE);
  /**
   * Defaults to 1 and is a key part, so rows created without a configuration all share the key
   * value 1 for this part.
   */
  public static final LinkField PORTF_CONFIG_ID =
      FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setDefaultValue(1).asLink(TPortfConfigType.INSTANCE);
  public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTF_ID").asLink(PortfolioType.INSTANCE);

  static {
    builder.addKey(ASSET_CLASS_LOT_ID);
    builder.addKey(PORTFOLIO_ID);
    builder.addKey(PORTF_CONFIG_ID);
    builder.addKey(UD_GROUP_ID);
    builder.createIndexFromPk();
    // UD_GROUP_ID is the last key part, so the primary-key index does not cover group-only
    // lookups; this separate index does.
    builder.createIndex("ASSET_CLASS_LOT_COMPO_IDX").add(UD_GROUP_ID);
  }
}
