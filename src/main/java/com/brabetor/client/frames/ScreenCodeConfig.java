/*
 * Maps each screen code name to the screen code type that identifies the screen and the unit right
 * that gates it. It also builds a menu item for an entry, keyed by the constant's name, which also
 * serves as the resource key for frame titles, icons and action labels.
 */
package com.brabetor.client.frames;

import com.brabetor.gui.menus.MenuBarBuilder;
import com.brabetor.gui.menus.MenuItemBuilder;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public enum ScreenCodeConfig {
    /**
     * Unit rights are not unique. IN00, IN01 and IN21 share INSTRUMENT_DATA, and IN20 and IN22
     * share INSTRUMENT_EXCEPTIONS, so those screens are gated by the same right.
     */
    IN00(ScreenCodesType.INSTRUMENT_MANAGEMENT, TechUnitRightType.INSTRUMENT_DATA),
    IN01(ScreenCodesType.INSTRUMENT_DATA, TechUnitRightType.INSTRUMENT_DATA),
    IN02(ScreenCodesType.INSTRUMENT_CORPORATE_ACTIONS, TechUnitRightType.INSTRUMENT_CORPORATE_ACTIONS),
    IN10(ScreenCodesType.INSTRUMENT_HOLDINGS, TechUnitRightType.INSTRUMENT_HOLDINGS),
    IN12(ScreenCodesType.INSTRUMENT_PRICES, TechUnitRightType.INSTRUMENT_QUOTE),
    IN13(ScreenCodesType.INSTRUMENT_RISK_NUMBERS, TechUnitRightType.INSTRUMENT_INDICATORS),
    IN14(ScreenCodesType.INSTRUMENT_EXTENDED_RISK_NUMBERS, TechUnitRightType.INSTRUMENT_KEYRATES),
    IN15(ScreenCodesType.INSTRUMENT_CASH_FLOWS, TechUnitRightType.CASH_FLOW),
    IN18(ScreenCodesType.INSTRUMENT_ADDITIONAL_SECURITY_CODES, TechUnitRightType.INSTRUMENT_CODES),
    IN19(ScreenCodesType.INSTRUMENT_EXTERNAL_INDICATOR, TechUnitRightType.INSTRUMENT_EXTERNAL_INDICATOR),
    IN20(ScreenCodesType.INSTRUMENT_EXCEPTIONS, TechUnitRightType.INSTRUMENT_EXCEPTIONS),
    IN21(ScreenCodesType.INSTRUMENT_MASS_UPDATE, TechUnitRightType.INSTRUMENT_DATA),
    IN22(ScreenCodesType.INSTRUMENT_MASS_UPDATE_EXCEPTIONS, TechUnitRightType.INSTRUMENT_EXCEPTIONS),
    SV01(ScreenCodesType.SOURCE_SETTINGS, TechUnitRightType.SOURCE_SETTINGS),
    SV02(ScreenCodesType.MIXED_SOURCE_MANAGEMENT, TechUnitRightType.MIXED_SOURCE_MANAGEMENT),
    AL01(ScreenCodesType.AUDIT_LOG, TechUnitRightType.AUDIT_LOG),
    AA01(ScreenCodesType.REPORTING_ASSET_ALLOCATION_CONFIGURE, TechUnitRightType.ASSET_ALLOCATION_SETTINGS),
    AA02(ScreenCodesType.REPORTING_ASSET_ALLOCATION_RUN, TechUnitRightType.LAUNCH_ASSET_ALLOCATION),
    AA03(ScreenCodesType.REPORTING_ASSET_ALLOCATION_REVIEW, TechUnitRightType.ASSET_ALLOCATION_FOLLOW_UP),
    AA04(ScreenCodesType.REPORTING_ASSET_ALLOCATION_RESULTS, TechUnitRightType.ASSET_ALLOCATION_RESULT),
    AA05(ScreenCodesType.REPORTING_ASSET_ALLOCATION_SIMULATION, TechUnitRightType.LAUNCH_ASSET_ALLOCATION_SIMULATION),
    DA01(ScreenCodesType.CATEGORY_MANAGEMENT, TechUnitRightType.TYPOLOGIES),

    FF01(ScreenCodesType.FUND_IN_FUND, TechUnitRightType.FUND_IN_FUND_SETTINGS),
    PF15(ScreenCodesType.PORTFOLIO_TRANSACTIONS, TechUnitRightType.PORTFOLIO_TRANSACTION),
    CL01(ScreenCodesType.CLASSIFICATION_CONTRUCTION, TechUnitRightType.CLASSIFICATION);

    private final ScreenCodesType.MoScreenCodeType screenCodeType;
    private final TechUnitRightType.MoTechUnitRight unitRightType;
    /**
     * Always true, since the only constructor sets it.
     */
    private final boolean hasIcon;

    ScreenCodeConfig(ScreenCodesType.MoScreenCodeType screenCodeType, TechUnitRightType.MoTechUnitRight unitRightType) {
        this.screenCodeType = screenCodeType;
        this.unitRightType = unitRightType;
        this.hasIcon = true;
    }

    public ScreenCodesType.MoScreenCodeType getScreenCodeType() {
        return screenCodeType;
    }

    public TechUnitRightType.MoTechUnitRight getUnitRightType() {
        return unitRightType;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    /**
     * Returns the builder chain unfinished, so callers can add more settings. For IN01 the item
     * uses key IN01 for its text, icon and description, has ellipse applied, and carries the
     * INSTRUMENT_DATA right and the INSTRUMENT_DATA screen code.
     */
    public MenuItemBuilder addMenuBarItem(MenuBarBuilder builder) {
        final String name = this.name();
        return builder.newMenuItem(name, null).ellipse().setIcon(name).setDesc(name)
                .setRight(this.getUnitRightType()).setScreenCode(this.getScreenCodeType());
    }
}
