/*
 * JAXB-bound settings for one asset allocation report component, marshalled as the root element
 * "setting". Most scalar attributes are stored in the wrapped MO through moBuilder. The four child
 * lists, the simulation setting, the database id and the external flag live in plain fields
 * instead. The classification code is kept in both. Setters for enum and Boolean options replace a
 * null argument with a default before writing to the MO; the code, name, lookthrough code and
 * bucket count are stored as given. dbID and external are @XmlTransient and never appear in XML.
 */
package com.brabetor.interfaces.assetallocation.settings.pojo;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationRebaseMode;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationWeighingMode;
import com.brabetor.interfaces.assetallocation.settings.type.IndexWeightingOptionType;
import com.brabetor.interfaces.assetallocation.settings.type.ValuationType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.settings.CodeReference;
import com.brabetor.metamodel.settings.XmlMoWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * With property access JAXB goes through the getters and setters. The annotations therefore sit on
 * the getters, and the setters' null defaults also run while unmarshalling.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "setting")
public class AssetAllocationReportComponentSetting extends XmlMoWrapper implements CodeReference {
	/**
	 * The lists start empty, so the getters return non-null until a setter replaces them. The
	 * setters keep the given list itself, null included.
	 */
	private List<IndicatorSetting> indicatorSettings = new ArrayList<>();
	private List<RatingSetting> ratingSettings = new ArrayList<>();
	private List<BucketSetting> bucketSettings = new ArrayList<>();
	private List<FavoriteBucketSetting> favoriteBucketSettings = new ArrayList<>();
	
	/**
	 * Interne OperationServer, not an business attribute! 
	 */
	private Integer dbID = null;
    /**
     * A copy of the value written to CLASSIFICATION_SETTING_CODE. getClassificationSetting reads
     * this field, not the MO.
     */
    private String classificationSettingCode;
	
	/**
	 * Simulation settings.
	 */
	private SimulationSetting simulationSetting = null; 
	
	/**
	 * Internal OperationServer, not an business attribute!
	 */
	private boolean external;
	
	private IndexWeightingOptionType indexWeightingOption;
	
	/**
	 * Default constructor.
	 */
	public AssetAllocationReportComponentSetting() {
		// The XML type defines the MO attributes that the getters and setters below read and
		// write.
		super(AssetAllocationReportComponentSettingXmlType.INSTANCE);
	}

	@XmlTransient
	public Integer getDbID() {
		return dbID;
	}
	
	public void setDbID(Integer pID) {
		this.dbID = pID;
	}
	
	@XmlAttribute
	public String getCode() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.CODE);
	}
	
	public void setCode(String pCode) {
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.CODE, pCode);
	}
	
	@XmlAttribute
	public String getName() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.NAME);
	}
	
	public void setName(String pName) {
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.NAME, pName);
	}

	/**
	 * Marked required for the XML schema. The setter still falls back to NORMAL_WEIGHT when given
	 * null.
	 */
	@XmlAttribute(required = true)
	public AssetAllocationWeighingMode getWeightingMode() {
		return this.getMo().get(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE);
	}
	
	public void setWeightingMode(AssetAllocationWeighingMode pWeightingMode) {
		// For example, setWeightingMode(null) stores NORMAL_WEIGHT, so the getter returns that
		// value instead of null.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.WEIGHTING_MODE, Optional.ofNullable(pWeightingMode).orElse(AssetAllocationWeighingMode.NORMAL_WEIGHT));
	}
	
	@XmlAttribute
	public AssetAllocationRebaseMode getRebaseMode() {
		return this.getMo().get(AssetAllocationReportComponentSettingXmlType.REBASE_MODE);
	}
	
	public void setRebaseMode(AssetAllocationRebaseMode pRebaseMode) {
		// A null rebase mode is stored as ROOT_LEVEL.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.REBASE_MODE, Optional.ofNullable(pRebaseMode).orElse(AssetAllocationRebaseMode.ROOT_LEVEL));
	}
	
	@XmlAttribute
	public ValuationType getValuationType() {
		return this.getMo().get(AssetAllocationReportComponentSettingXmlType.VALORIZATION_MODE);
	}
	
	public void setValuationType(ValuationType pValuationType) {
		// Written under the VALORIZATION_MODE attribute; a null argument is stored as
		// MARKET_VALUE.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.VALORIZATION_MODE, Optional.ofNullable(pValuationType).orElse(ValuationType.MARKET_VALUE));
	}
	
	@XmlAttribute
	public IndexWeightingOptionType getIndexWeightingOption() {
		return this.getMo().get(AssetAllocationReportComponentSettingXmlType.INDEX_WEIGHTING_OPTION);
	}
	
	public void setIndexWeightingOption(IndexWeightingOptionType indexWeightOption) {
		// A null option is stored as WEIGHT.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.INDEX_WEIGHTING_OPTION, Optional.ofNullable(indexWeightOption).orElse(IndexWeightingOptionType.WEIGHT));
	}
	
	@XmlAttribute
	public String getLookthroughSetting() {
		return this.getMo().get(AssetAllocationReportComponentSettingXmlType.LOOKTHROUGH_SETTING_CODE);
	}

	public void setLookthroughSetting(String pLookthroughSetting) {
		// No default here, so a null lookthrough code stays null in the MO.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.LOOKTHROUGH_SETTING_CODE, pLookthroughSetting);
	}
	
	@XmlAttribute
	public String getClassificationSetting() {
		return this.classificationSettingCode;
	}

	public void setClassificationSetting(String pUdSegmentTypeCode) {
        // With a null code, the EXT_CODE of the undefined segment type is used instead. The field
        // and the MO are then set to the same value, so both stay in step.
        final ManagedObject defaultUdSegmentType = UdSegmentType.MO_UNDEFINED;
        this.classificationSettingCode = Optional.ofNullable(pUdSegmentTypeCode)
                .orElse(defaultUdSegmentType.get(UdSegmentType.EXT_CODE));   
        
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.CLASSIFICATION_SETTING_CODE, this.classificationSettingCode);
	}

	/**
	 * Marshalled as an indicatorSettings element that wraps one indicatorSetting element per
	 * entry; the other three lists follow the same pattern.
	 */
	@XmlElementWrapper(name = "indicatorSettings")
	@XmlElement(name = "indicatorSetting")
	public List<IndicatorSetting> getIndicatorSettings() {
		return indicatorSettings;
	}

	public void setIndicatorSettings(List<IndicatorSetting> indicatorSettings) {
		this.indicatorSettings = indicatorSettings;
	}

	@XmlElementWrapper(name = "ratingSettings")
	@XmlElement(name = "ratingSetting")
	public List<RatingSetting> getRatingSettings() {
		return ratingSettings;
	}

	public void setRatingSettings(List<RatingSetting> ratingSettings) {
		this.ratingSettings = ratingSettings;
	}

	@XmlElementWrapper(name = "bucketSettings")
	@XmlElement(name = "bucketSetting")
	public List<BucketSetting> getBucketSettings() {
		return bucketSettings;
	}

	public void setBucketSettings(List<BucketSetting> bucketSettings) {
		this.bucketSettings = bucketSettings;
	}

	@XmlElementWrapper(name = "favoriteBucketSettings")
	@XmlElement(name = "favoriteBucketSetting")
	public List<FavoriteBucketSetting> getFavoriteBucketSettings() {
		return favoriteBucketSettings;
	}

	public void setFavoriteBucketSettings(List<FavoriteBucketSetting> favoriteBucketSettings) {
		this.favoriteBucketSettings = favoriteBucketSettings;
	}

	@XmlAttribute
	public Boolean getInstrumentAggregation() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.INSTRUMENT_AGGREGATION);
	}
	
	public void setInstrumentAggregation(Boolean pInstrumentAggregation) {
		// Unlike the other Boolean options, a null argument turns instrument aggregation on
		// (true).
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.INSTRUMENT_AGGREGATION, Optional.ofNullable(pInstrumentAggregation).orElse(true));
	}
	
	@XmlAttribute
	public Boolean getDoNotStoreInstrumentLevel() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.DO_NOT_STORE_INSTRUMENT_LEVEL);
	}
	
	public void setDoNotStoreInstrumentLevel(Boolean pDoNotStoreInstrumentLevel) {
		// A null argument is stored as false.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.DO_NOT_STORE_INSTRUMENT_LEVEL, Optional.ofNullable(pDoNotStoreInstrumentLevel).orElse(false));
	}
	
	@XmlAttribute
	public Integer getNumberOfBuckets() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.NUMBER_OF_BUCKETS);
	}
	
	public void setNumberOfBuckets(Integer pNumberOfBuckets) {
		// Stored as given with no default or range check, so null or any integer reaches the MO.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.NUMBER_OF_BUCKETS, pNumberOfBuckets);
	}
	
	@Override
	public String toString() {
		// Concatenating with "" gives the text "null" when no code is set, instead of throwing.
		return "" + getCode();
	}
	
	/**
	 * @return the simulationSetting
	 */
	@XmlElement
	public SimulationSetting getSimulationSetting() {
		// Held in a plain field, not in the MO, and marshalled as a nested element.
		return this.simulationSetting;
	}
	
	/**
	 * @param pSimulationSetting the simulationSetting to set
	 */
	public void setSimulationSetting(SimulationSetting pSimulationSetting) {
		this.simulationSetting = pSimulationSetting;
	}
	
	/**
	 * @return the external
	 */
	@XmlTransient
	public boolean isExternal() {
		return external;
	}
	
	/**
	 * @param pExternal the external to set
	 */
	public void setExternal(boolean pExternal) {
		this.external = pExternal;
	}
	
	@XmlAttribute
	public Boolean getHedgeShareOption() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.HEDGE_SHARE_ENABLED);
	}
	
	public void setHedgeShareOption(Boolean pInstrumentAggregation) {
		// Writes HEDGE_SHARE_ENABLED; a null argument is stored as false.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.HEDGE_SHARE_ENABLED, Optional.ofNullable(pInstrumentAggregation).orElse(false));
	}
	
	@XmlAttribute
	public Boolean getWithAdjustedWeight() {
		return this.moBuilder.getMo().get(AssetAllocationReportComponentSettingXmlType.WITH_ADJUSTED_WEIGHT);
	}
	
	public void setWithAdjustedWeight(Boolean pAdjustedWeight) {
		// A null argument is stored as false.
		this.moBuilder.set(AssetAllocationReportComponentSettingXmlType.WITH_ADJUSTED_WEIGHT, Optional.ofNullable(pAdjustedWeight).orElse(false));
	}
}
