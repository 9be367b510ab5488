/*
 * Typology entry that adds three integer ids to the usual id, external code and external name: a
 * category type, a system type and a hedged-asset status. Constructors leave these ids at their
 * defaults, while of overwrites every field from a ManagedObject.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TInstrumentType extends AbstractTypologyLg {

    /**
     * Starts at -1 only for objects made by a constructor; of replaces it with whatever mo.get
     * returns, which may be null.
     */
    private Integer instrCategoryTypeId = -1;

    /**
     * Null until it is set by of or the setter.
     */
    private Integer sysInstrTypeId;
    
    private Integer hedgedAssetStatusId;

    public TInstrumentType() {

    }

    public TInstrumentType(Integer id, String extCode, String extName) {
        super(id, extCode, extName);
    }

    /**
     * Copies all six TInstrumentTypeType keys in turn, so the -1 default of instrCategoryTypeId
     * never survives this path.
     */
    public static TInstrumentType of (ManagedObject mo) {
        TInstrumentType dto = new TInstrumentType();
        dto.id = mo.get(TInstrumentTypeType.ID);
        dto.extCode = mo.get(TInstrumentTypeType.EXT_CODE);
        dto.extName = mo.get(TInstrumentTypeType.EXT_NAME);
        dto.instrCategoryTypeId = mo.get(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID);
        dto.sysInstrTypeId = mo.get(TInstrumentTypeType.SYS_INSTR_TYPE_ID);
        dto.hedgedAssetStatusId = mo.get(TInstrumentTypeType.HEDGED_ASSET_STATUS_ID);
        return dto;
    }

    public Integer getInstrCategoryTypeId() {
        return instrCategoryTypeId;
    }

    public void setInstrCategoryTypeId(Integer instrCategoryTypeId) {
        this.instrCategoryTypeId = instrCategoryTypeId;
    }

    public Integer getSysInstrTypeId() {
        return sysInstrTypeId;
    }

    public void setSysInstrTypeId(Integer sysInstrTypeId) {
        this.sysInstrTypeId = sysInstrTypeId;
    }
    
    public Integer getHedgedAssetStatusId() {
        return hedgedAssetStatusId;
    }

    public void setHedgedAssetStatusId(Integer hedgedAssetStatusId) {
        this.hedgedAssetStatusId = hedgedAssetStatusId;
    }
}
