/*
 * Declares the link type, in table ASSET_ALLOCATION_SETTING_TOPTF, that pairs an asset-breakdown
 * setting with a portfolio.
 */
package com.brabetor.metamodel.functions.assetbreakdown;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class AssetBreakdownSettingToPortfolioType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AssetBreakdownSettingToPortfolio").setTableName("ASSET_ALLOCATION_SETTING_TOPTF");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField SETTING = FieldFactory.init(builder, "setting", "ASSET_ALLOCATION_SETTING_ID")
            .asLink(AssetBreakdownSettingType.INSTANCE);

    public static final LinkField PORTFOLIO = FieldFactory.init(builder, "portfolio", "ATPTF_ID")
            .asLink(PortfolioType.INSTANCE);

    static {
        // Both links together form the key, so a setting and portfolio pair is keyed once, and the
        // index is built from that two-column key.
        builder.addKey(SETTING);
        builder.addKey(PORTFOLIO);
        builder.createIndexFromPk();
    }

}
