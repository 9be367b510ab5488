/*
 * Builds a short code for one multi-factor risk factor by visiting its factor type. The
 * constructor resolves the risk-factor object through the result's RISK_FACTOR_ID, the caller then
 * triggers one visit method through TRiskFactorTypeType.RiskFactorTypeVisitor, and getName()
 * returns the string that visit stored. Currency, duration and inflation-surprise factors yield
 * the currency label. Government and swap curves yield a tenor label, and systematic spread yields
 * the raw maturity. Specific spread and paydown yield the instrument label, and unknown types
 * yield an empty string.
 */
package com.brabetor.metamodel.results.riskmultifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.utils.KeyRatePoint;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;

public final class CodeMultiRiskFactorTypeVisitor implements TRiskFactorTypeType.RiskFactorTypeVisitor {

    private final ReadOnlyMoSet moSet;
    /**
     * Starts empty, so getName() called before any visit returns an empty string.
     */
    private String code = "";
    private final ManagedObject riskFactorMo;

    CodeMultiRiskFactorTypeVisitor(ManagedObject riskFactorResultMo, ReadOnlyMoSet moSet) {
        this.moSet = moSet;
        Integer factorId = riskFactorResultMo.get(RiskMultiFactorResultType.RISK_FACTOR_ID);
        // The risk-factor object is looked up once here and shared by every visit method and
        // helper.
        this.riskFactorMo = moSet.findMo(KeyBuilder.createSingle(RiskFactorType.INSTANCE, factorId));
    }

    @Override
    public void visitCurrency() {
        code = getCurrencyCode();
    }

    @Override
    public void visitDuration() {
        code = getCurrencyCode();
    }

    @Override
    public void visitGovCurve() {
        code = getMaturityLabel(riskFactorMo);
    }

    @Override
    public void visitSwapCurve() {
        code = getMaturityLabel(riskFactorMo);
    }

    /**
     * Uses Double.toString instead of getMaturityLabel, so the value is never replaced by a tenor
     * label; a null maturity gives an empty code.
     */
    @Override
    public void visitSystematicSpread() {
        Double maturity = riskFactorMo.get(RiskFactorType.MATURITY);
        if (maturity == null) {
            this.code = "";
            return;
        }
        this.code = maturity.toString();
    }

    @Override
    public void visitSpecificSpread() {
        code = getInstrCode();
    }

    @Override
    public void visitPaydown() {
        code = getInstrCode();
    }

    @Override
    public void visitInflationSurprise() {
        code = getCurrencyCode();
    }

    @Override
    public void visitUnknown() {
        this.code = "";
    }

    String getName() {
        return code;
    }

    /**
     * Resolves INSTR_ID to an ATTRInstrRefType object and formats it with that type's registered
     * stringifier; a null id gives an empty string without a lookup.
     */
    private String getInstrCode() {
        Integer instrId = riskFactorMo.get(RiskFactorType.INSTR_ID);
        if (instrId != null) {
            ManagedObject instrMo = moSet.findMo(KeyBuilder.createSingle(ATTRInstrRefType.INSTANCE, instrId));
            return TypeStringifiers.getStringifier(ATTRInstrRefType.INSTANCE).toString(instrMo, moSet);
        } else {
            return "";
        }
    }

    /**
     * Same pattern as getInstrCode, but it resolves CURRENCY_ID against TCurrencyType.
     */
    private String getCurrencyCode() {
        Integer currencyId =  riskFactorMo.get(RiskFactorType.CURRENCY_ID);
        if (currencyId != null) {
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            return TypeStringifiers.getStringifier(TCurrencyType.INSTANCE).toString(currencyMo, moSet);
        } else {
            return "";
        }
    }

    /**
     * Static so it can label a risk factor without a visitor. The default label is the maturity
     * formatted by DoubleUtils.toString with argument 2. It is then compared with each
     * KeyRatePoint tenor through DoubleUtils.equals, and the first match swaps in the short
     * resource text. For example, a maturity equal to TENOR_POINT_MATURITY_5Y returns the
     * maturity.short.5y text, while a maturity between tenors keeps its formatted number.
     */
    public static String getMaturityLabel(ManagedObject riskFactorMo) {
        Double maturity =  riskFactorMo.get(RiskFactorType.MATURITY);
        String label = DoubleUtils.toString(maturity, 2);

        if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_6M)) {
            label = ATRResource.getString("maturity.short.6m");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_1Y)) {
            label = ATRResource.getString("maturity.short.1y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_2Y)) {
            label = ATRResource.getString("maturity.short.2y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_3Y)) {
            label = ATRResource.getString("maturity.short.3y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_4Y)) {
            label = ATRResource.getString("maturity.short.4y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_5Y)) {
            label = ATRResource.getString("maturity.short.5y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_7Y)) {
            label = ATRResource.getString("maturity.short.7y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_10Y)) {
            label = ATRResource.getString("maturity.short.10y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_15Y)) {
            label = ATRResource.getString("maturity.short.15y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_20Y)) {
            label = ATRResource.getString("maturity.short.20y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_25Y)) {
            label = ATRResource.getString("maturity.short.25y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_30Y)) {
            label = ATRResource.getString("maturity.short.30y");
        }
        else if (DoubleUtils.equals(maturity, KeyRatePoint.TENOR_POINT_MATURITY_50Y)) {
            label = ATRResource.getString("maturity.short.50y");
        }
        // Reached with the numeric label when no tenor constant matched.
        return label;
    }
}
