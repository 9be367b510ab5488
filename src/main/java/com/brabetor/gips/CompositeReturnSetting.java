/*
 * Holds one immutable return setting of a composite and turns it into builders for
 * CompositeAndSettingType objects. A setting is built either from a CompositeReturnSettingXmlType
 * object or value by value. The fake factories build one with a fixed code and name, zero gross
 * and net methods, and no fee data. getSettingMoBuilders applies compositeReturnSettingToBuilder
 * to one shared initial builder once per setting, yielding one builder per setting. Equality
 * compares id, code, name, return type, both method codes, fee methodology, and the excess-return
 * and return-series methods; hashing uses only id and code.
 */
package com.brabetor.gips;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.gips.CompositeReturnSettingXmlType;
import com.brabetor.metamodel.gips.TGipsReturnTypeType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CompositeReturnSetting {
    private final Integer id;
    private final String code;
    private final String name;
    private final int returnType;
    private final int grossMethod;
    private final int netMethod;
    private final Integer feeMethodology;
    private final Integer feeCategory;
    private final Integer excessReturnMethod;
    private final Integer returnSeriesMethod;

    /**
     * Reads the id and every method value from settingMo. Code and name come from the caller, not
     * from settingMo.
     */
    public CompositeReturnSetting(String settingCode, String settingName, ManagedObject settingMo) {
        this(
                settingMo.get(CompositeReturnSettingXmlType.ID),
                settingCode,
                settingName,
                settingMo.get(CompositeReturnSettingXmlType.RETURN_TYPE),
                settingMo.get(CompositeReturnSettingXmlType.GROSS_METHOD),
                settingMo.get(CompositeReturnSettingXmlType.NET_METHOD),
                settingMo.get(CompositeReturnSettingXmlType.FEE_METHODOLOGY),
                settingMo.get(CompositeReturnSettingXmlType.FEE_CATEGORY),
                settingMo.get(CompositeReturnSettingXmlType.EXCESS_RETURN_METHOD),
                settingMo.get(CompositeReturnSettingXmlType.RETURN_SERIES_METHOD)
        );
    }

    public CompositeReturnSetting(Integer id, String code, String name, int returnType, int grossMethod, int netMethod, Integer feeMethodologyId, Integer feeCategoryId, Integer excessReturnMethod, Integer returnSeriesMethod) {
        this.id = id;
        this.name = name;
        this.returnType = returnType;
        this.grossMethod = grossMethod;
        this.netMethod = netMethod;
        this.feeMethodology = feeMethodologyId;
        this.feeCategory = feeCategoryId;
        this.excessReturnMethod = excessReturnMethod;
        this.returnSeriesMethod = returnSeriesMethod;
        this.code = code;
    }

    /**
     * Returns builders in the same order as compositeReturnSettings, and an empty list gives an
     * empty result. The same initialBuilder is handed to every conversion, and each conversion
     * writes to builder.duplicate() rather than to the builder passed in.
     */
    static List<ManagedObjectBuilder> getSettingMoBuilders(ManagedObjectBuilder initialBuilder, List<CompositeReturnSetting> compositeReturnSettings) {
        List<ManagedObjectBuilder> compositeAndSettingMoBuilders = new ArrayList<>();
        for (CompositeReturnSetting compositeReturnSetting : compositeReturnSettings) {
            compositeAndSettingMoBuilders.add(compositeReturnSetting.compositeReturnSettingToBuilder(initialBuilder));
        }
        return compositeAndSettingMoBuilders;
    }

    @NotNull
    public static CompositeReturnSetting fakeCompositeReturnSetting(Integer returnSettingId, boolean isNetReturn) {
        return fakeCompositeReturnSetting(returnSettingId, isNetReturn, null, null);
    }

    /**
     * The return type comes from TGipsReturnTypeType.getReturnTypeId(isNetReturn). Gross and net
     * methods are 0, so isGrossUp and isNetDown are both false, and fee methodology and fee
     * category are null.
     */
    public static CompositeReturnSetting fakeCompositeReturnSetting(Integer returnSettingId, boolean isNetReturn, Integer statisticsExcessReturnTypeId, Integer logarithmicReturnSerieTypeId) {
        return new CompositeReturnSetting(
                returnSettingId,
                "SettingCode",
                "",
                TGipsReturnTypeType.getReturnTypeId(isNetReturn),
                0, 0, null, null, statisticsExcessReturnTypeId, logarithmicReturnSerieTypeId
        );
    }

    /**
     * Writes every setting value onto builder.duplicate() and returns that copy. The two flags are
     * derived values: for example, grossMethod 1 and netMethod 0 give GROSS_UP true and NET_DOWN
     * false. Code and name are never written to the builder.
     */
    ManagedObjectBuilder compositeReturnSettingToBuilder(ManagedObjectBuilder builder) {
        ManagedObjectBuilder duplicateBuilder = builder.duplicate();
        duplicateBuilder.set(CompositeAndSettingType.RETURN_SETTING_ID, id);
        duplicateBuilder.set(CompositeAndSettingType.IS_NET_RETURN, getReturnType());
        duplicateBuilder.set(CompositeAndSettingType.GROSS_UP, getGrossMethod() == 1);
        duplicateBuilder.set(CompositeAndSettingType.NET_DOWN, getNetMethod() == 2);
        duplicateBuilder.set(CompositeAndSettingType.GROSS_METHOD, getGrossMethod());
        duplicateBuilder.set(CompositeAndSettingType.NET_METHOD, getNetMethod());
        duplicateBuilder.set(CompositeAndSettingType.FEE_METHODOLOGY, getFeeMethodology());
        duplicateBuilder.set(CompositeAndSettingType.FEE_CATEGORY, getFeeCategory());
        duplicateBuilder.set(CompositeAndSettingType.RETURN_SERIES_METHOD, returnSeriesMethod);
        duplicateBuilder.set(CompositeAndSettingType.EXCESS_RETURN_METHOD, excessReturnMethod);
        return duplicateBuilder;
    }

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getReturnType() {
        return returnType;
    }

    public int getGrossMethod() {
        return grossMethod;
    }

    public int getNetMethod() {
        return netMethod;
    }

    public Integer getFeeMethodology() {
        return feeMethodology;
    }

    public Integer getFeeCategory() {
        return feeCategory;
    }

    public Integer getExcessReturnMethod() {
        return excessReturnMethod;
    }

    public Integer getReturnSeriesMethod() {
        return returnSeriesMethod;
    }

    /**
     * Uses the same value 1 that compositeReturnSettingToBuilder tests when setting GROSS_UP.
     */
    public boolean isGrossUp() {
        return grossMethod == 1;
    }

    /**
     * Uses the same value 2 that compositeReturnSettingToBuilder tests when setting NET_DOWN.
     */
    public boolean isNetDown() {
        return netMethod == 2;
    }

    @Override
    public String toString() {
        return "CompositeReturnSetting{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", returnType=" + returnType +
                ", grossMethod=" + grossMethod +
                ", netMethod=" + netMethod +
                ", feeMethodology=" + feeMethodology +
                ", feeCategory=" + feeCategory +
                ", excessReturnMethod=" + excessReturnMethod +
                ", returnSeriesMethod=" + returnSeriesMethod +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern binds that only when o is a CompositeReturnSetting, so null and objects of
        // other types return false.
        if (!(o instanceof CompositeReturnSetting that)) return false;

        if (grossMethod != that.grossMethod) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (netMethod != that.netMethod) return false;
        if (returnType != that.returnType) return false;
        // code and name are compared directly, while the nullable Integer fields use the
        // null-aware form.
        if (!code.equals(that.code)) return false;
        if (excessReturnMethod != null ? !excessReturnMethod.equals(that.excessReturnMethod) : that.excessReturnMethod != null)
            return false;
        if (feeMethodology != null ? !feeMethodology.equals(that.feeMethodology) : that.feeMethodology != null)
            return false;
        if (!name.equals(that.name)) return false;
        return returnSeriesMethod != null ? returnSeriesMethod.equals(that.returnSeriesMethod) : that.returnSeriesMethod == null;
    }

    @Override
    public int hashCode() {
        // Starts from id, or -1 when id is null, then mixes in code. For example, id 5 and code
        // "A" give 31*5+65 = 220. Objects equal under equals share id and code, so their hashes
        // match.
        int result = id == null ? -1 : id;
        result = 31 * result + code.hashCode();
        return result;
    }
}
