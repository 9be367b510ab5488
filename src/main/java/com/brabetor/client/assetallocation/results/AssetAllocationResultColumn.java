/*
 * Turns metamodel fields of the asset-allocation results table into table columns. Each column
 * wraps one Field and a display precision. It reads optional DynamicInfo attached to the field
 * under MODEL_ID for its group and column labels. Visibility and export check a set of hidden
 * column identifiers that the column holds by reference, so the owner of that set can hide or show
 * columns after they are built.
 */
package com.brabetor.client.assetallocation.results;

import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.utils.TableModels;

import java.util.Set;

public class AssetAllocationResultColumn implements TechColumnInterface {

    /**
     * Labels attached to a dynamic field; columnIdentifier is the key matched against the
     * hidden-column set.
     */
    static class DynamicInfo {
        static final KeyInfo<DynamicInfo> MODEL_ID = TypeKeyInfoGenerator.createKey();

        static final KeyInfo<Boolean> IS_BMK_FIELD = TypeKeyInfoGenerator.createKey();

        static final KeyInfo<Boolean> IS_PARENTHOOD_FIELD = TypeKeyInfoGenerator.createKey();

        static final KeyInfo<Boolean> IS_HOLDING_CHARACTERISTICS = TypeKeyInfoGenerator.createKey();
        private final String groupLocalized;
        private final String columnLocalized;
        private final String columnIdentifier;

        /**
         * Builds the identifier from both labels, e.g. group "Risk" and column "Vol" give "Risk /
         * Vol  " with two trailing spaces, so hidden-set entries must match that exact form.
         */
        DynamicInfo(String groupLocalized, String columnLocalized) {
            this(groupLocalized, columnLocalized, groupLocalized + " / " + columnLocalized + "  ");
        }

        DynamicInfo(String groupLocalized, String columnLocalized, String columnIdentifier) {
            this.groupLocalized = groupLocalized;
            this.columnLocalized = columnLocalized;
            this.columnIdentifier = columnIdentifier;
        }

        String getGroupLocalized() {
            return groupLocalized;
        }

        String getColumnLocalized() {
            return columnLocalized;
        }

        String getColumnIdentifier() {
            return columnIdentifier;
        }
    }

    private final Field field;
    private final int precision;
    private final Set<String> hiddenIndicatorColumns;

    /**
     * The hidden set is stored as given, so later changes to it by its owner change what isVisible
     * and isExport return.
     */
    AssetAllocationResultColumn(Field field, int precision, Set<String> hiddenIndicatorColumns) {
        this.field = field;
        this.precision = precision;
        this.hiddenIndicatorColumns = hiddenIndicatorColumns;
    }

    @Override
    public Field getColumnField() {
        return field;
    }

    public TableModels.Accessor getColumnAccessor() {
        return TableModels.getAccessor(field);
    }

    @Override
    public String getGroupCode() {
        DynamicInfo additionalData = getAdditionalData(field);
        if (additionalData != null) {
            return additionalData.getGroupLocalized();
        } else {
            return null;
        }
    }

    /**
     * lgCode is ignored because the stored group label is already localized; null for fields
     * without DynamicInfo.
     */
    public String getGroupLocalizedName(String lgCode) {
        return getGroupCode();
    }

    /**
     * Fields in HIDDEN_FIELD are never visible. Otherwise a dynamic field is hidden only when its
     * identifier is in the shared set, and a field without DynamicInfo is shown.
     */
    public boolean isVisible() {
        if (DynamicAssetAllocationResultTableType.HIDDEN_FIELD.contains(field)) {
            return false;
        }

        DynamicInfo additionalData = getAdditionalData(field);
        if (additionalData != null) {
            return !hiddenIndicatorColumns.contains(additionalData.getColumnIdentifier());
        }
        return true;
    }

    /**
     * Callers treat a null result as a field without DynamicInfo.
     */
    public static DynamicInfo getAdditionalData(Field field) {
        return (DynamicInfo) field.getAdditionalData(DynamicInfo.MODEL_ID);
    }

    /**
     * Unlike isVisible, this skips the HIDDEN_FIELD check, so such a field is still exported
     * unless its identifier is in the hidden set.
     */
    public boolean isExport() {
        DynamicInfo additionalData = getAdditionalData(field);
        if (additionalData != null) {
            return !hiddenIndicatorColumns.contains(additionalData.getColumnIdentifier());
        }
        return true;
    }

    /**
     * One precision drives both on-screen and export formatting.
     */
    public int getVisibleFormat() {
        return precision;
    }

    public int getExportFormat() {
        return precision;
    }

    public int getOrder() {
        return 0;
    }

    public String getUserColumnName() {
        DynamicInfo additionalData = getAdditionalData(field);
        if (additionalData != null) {
            return additionalData.getColumnLocalized();
        } else {
            return null;
        }
    }

    /**
     * lgCode is ignored; the column label is already localized.
     */
    public String getUserLocalizedColumnName(String lgCode) {
        return getUserColumnName();
    }
}
