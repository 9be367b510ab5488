/*
 * Holds the arguments of one asset allocation operation and turns them into a byte array and back:
 * portfolio id, date, config id, an optional report component setting MO, a language code and a
 * recalculation flag. The byte-array constructor reads the fields in exactly the order serialise
 * writes them: ptfId, date, configId, the setting MO, lgCode, then the boolean.
 * getReportComponentToProcess uses the setting MO to choose the work. ManagedObject.NULL means
 * nothing to do, null means every component of the template, and any other MO means just that one
 * component.
 */
package com.brabetor.interfaces.assetallocation.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportComponentSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.ComponentSetting;
import com.brabetor.interfaces.assetallocation.tools.AssetAllocationSettingsUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings.HoldingClassificationInstrument;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * 
 * Serialisable class that wraps the asset allocation template operation arguments.
 * NOTE: serialization must always use this class,DO NOT serialise directly, otherwise change in the argument order might not always be handled 
 *
 */
public class AssetAllocationArguments implements HoldingClassificationInstrument {
	private Integer ptfId;
	private Integer configId;
	private ManagedObject reportComponentSetting;
	private Boolean remakeCalculation;
	private String lgCode;
	private Date date;
	
	/**
	 * Each read must match the matching write in serialise. Reordering either side misaligns the
	 * stream, so a cast fails or a field gets another field's value.
	 */
	public AssetAllocationArguments(byte[] pArgs) throws InvalidDataException {
		SerializationUtils.deserializeFromByteArray(pArgs, ois -> {
		    this.ptfId = (Integer)ois.readObject();
		    this.date = (Date)ois.readObject();
		    this.configId = (Integer)ois.readObject();
		    // The MO is rebuilt against the global types repository. It may come back as null or
		    // the NULL sentinel, and getReportComponentToProcess relies on that difference.
		    this.reportComponentSetting = MoSerializer.deserializeOneMo(ois, BrabetorTypesRepository.get());
		    this.lgCode = (String)ois.readObject();
		    // readBoolean reads the primitive written by writeBoolean, and the value is autoboxed
		    // into the Boolean field.
		    this.remakeCalculation = ois.readBoolean();
		});
	}
	
	/**
	 * Leaves lgCode null. remakeCalculation comes from a primitive, so it is never null here.
	 */
	public AssetAllocationArguments(Integer pPtfId, ManagedObject pReportComponentSetting, Integer pConfigId, 
			Date pDate, boolean pRemakeCalculation) {
		this.ptfId = pPtfId;
		this.reportComponentSetting = pReportComponentSetting;
		this.configId = pConfigId;
		this.date = pDate;
		this.remakeCalculation = pRemakeCalculation;
	}
	
	public AssetAllocationArguments(Integer pPtfId,
	        ManagedObject pReportComponentSetting, Integer pConfigId, Date pDate, String pLgCode) {
		// Chains to the other constructor with remakeCalculation fixed to false, then adds the
		// language code.
		this(pPtfId, pReportComponentSetting, pConfigId, pDate, false);
		this.lgCode = pLgCode;
	}

	/**
	 * Returns the list of reports components to process
	 */
	@NotNull
	public Collection<AssetAllocationReportComponentSetting> getReportComponentToProcess(TechnicalContext pTechnicalContext, Supplier<ManagedObject> pConfigMoSupplier) {
		final ManagedObject reportComponents = this.getReportComponentSettingMo();
		// This identity check against the NULL sentinel has to come before the null test. The
		// sentinel means no component, not all components, and yields an empty set.
		if (reportComponents == ManagedObject.NULL) {
			return Collections.emptySet();
		}
		
		// The config supplier is only called in this branch, so callers with an explicit component
		// never pay for loading the template.
		if (reportComponents == null) {
			// this is a global operation. Fetch all report components to process, i.e. those contained in the asset allocation template
			AssetAllocationReportSetting templateSettings = AssetAllocationSettingsUtils.retrieveAssetAllocationReportSetting(pConfigMoSupplier.get(), pTechnicalContext);
			
			// The set removes duplicates, so a component code listed twice in the template is
			// looked up and returned once.
			final Set<String> reportsComponentsToProcess = new HashSet<>();
			for (ComponentSetting componentSetting : templateSettings.getAssetAllocationReportComponentSettings()) {
				reportsComponentsToProcess.add(componentSetting.getCode());
			}
			
			return AssetAllocationSettingsUtils.retrieveAssetAllocationReportComponentSettings(pTechnicalContext.getDb(), reportsComponentsToProcess, pTechnicalContext.getMessageHandler());
		} else {
			// this is an operation with a given report component
			return Collections.singleton(AssetAllocationSettingsUtils.getAssetAllocationReportComponentSetting(reportComponents));
		}
	}

	public Integer getConfigId() {
		return this.configId;
	}

	public Date getDate() {
		return this.date;
	}

	public Integer getPtfId() {
		return this.ptfId;
	}

	public ManagedObject getReportComponentSettingMo() {
		return reportComponentSetting;
	}
	
	public Boolean getRemakeCalculation() {
		return this.remakeCalculation;
	}
	
	public String getLgCode() {
		return this.lgCode;
	}

	/**
	 * A null argument is ignored and the current date is kept, so callers can pass an optional
	 * lookup result directly.
	 */
	public void updateBeginDate(Date pNearestBeginDate) {
		if (pNearestBeginDate != null) {
			this.date = pNearestBeginDate;
		}
	}
	
	/**
	 * Shows only the three identifying values; the setting MO, language and recalculation flag are
	 * left out.
	 */
	@Override
	public String toString() {
		return "AssetAllocationArguments{" +
				"ptfId=" + ptfId +
				", date=" + date +
				", configId=" + configId +
				'}';
	}

	/**
	 * Package-private, so only classes in this package produce the bytes that the byte-array
	 * constructor reads.
	 */
	byte[] serialise() throws InvalidDataException {
	    return SerializationUtils.serializeInByteArray(oos -> {
	        oos.writeObject(this.ptfId);
            oos.writeObject(this.date);
            oos.writeObject(this.configId);
            // Written with the report component setting type so that deserializeOneMo in the
            // constructor can rebuild it.
            MoSerializer.serializeOneMo(oos, AssetAllocationReportComponentSettingType.INSTANCE,
                    this.reportComponentSetting, true);
            oos.writeObject(this.lgCode);
            // Unboxes remakeCalculation. All three constructors assign it from a primitive, so a
            // value is always present.
            oos.writeBoolean(this.remakeCalculation);
        });
	}
}
