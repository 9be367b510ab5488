/*
 * Client-side context of the asset allocation operation. A Builder creates it, it sends its
 * arguments as AssetAllocationArguments bytes (recalculation flag always false), and it reads the
 * result bytes back into a private MoSet and a message list. processOperationResult must run
 * before getAssetAllocationResultMos, getMessages or resetMoset return anything. Each call
 * discards the previous result first. resetMoset then copies every type listed in deserializeOrder
 * from the local set into a caller's set, replacing what that set held for those types.
 */
package com.brabetor.interfaces.assetallocation.operations;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetImpl;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenhoodLinkType;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenthoodIndicatorType;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenthoodType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.lookthrough.FundInFundParenthoodType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asset allocation template operation context used to transfer data between the client and the server (via the operation server) 
 */
public class AssetAllocationOperationContext extends AbstractMoOperationContext {
//  @formatter:off
	public static final com.brabetor.core.metamodel.ObjectType[] deserializeOrder = new com.brabetor.core.metamodel.ObjectType[] {
			AssetAllocationReportResultType.INSTANCE,
			AssetAllocationReportIndicatorResultType.INSTANCE,
			ATTRInstrRefType.INSTANCE,
			TIndicatorTypeType.INSTANCE,
			TTypogenValueType.INSTANCE,
			TTypogenValueLgType.INSTANCE,
			FundInFundParenthoodType.INSTANCE,
			AssetAllocationParenthoodIndicatorType.INSTANCE,
			AssetAllocationParenthoodType.INSTANCE,
			AssetAllocationParenhoodLinkType.INSTANCE};
//  @formatter:on
	
	private final Integer ptfId;
	private final ManagedObject reportComponentSettingMo;
	private final Integer configId;
	private final Date date;
	private final String lgCode;
	
	/**
	 * getMessages hands out this same list, so callers see its contents replaced when the next
	 * result is processed.
	 */
	private final List<Message> messages = new ArrayList<>();
	/**
	 * Holds only the MOs of the last processed result, grouped by the types in deserializeOrder.
	 */
	private final MoSet localMoset = new MoSetImpl();

	private AssetAllocationOperationContext(Integer pProtefolioId, ManagedObject pReportComponentSettingCode, Integer pConfigId, Date pDate, String pLgCode, MoOperationErrorCallback pErrorCallback) {
		// The ASSET_ALLOCATION constant identifies the operation to the parent class, together
		// with the error callback.
		super(OperationConstants.ASSET_ALLOCATION, pErrorCallback);
		this.ptfId = pProtefolioId;
		this.reportComponentSettingMo = pReportComponentSettingCode;
		this.configId = pConfigId;
		this.date = pDate;
		this.lgCode = pLgCode;
	}

	@Override
	protected byte[] getArgumentsImpl() {
		// Goes through the five-argument AssetAllocationArguments constructor, so
		// remakeCalculation is always serialized as false from this context.
		return serializeArguments(this.ptfId, this.reportComponentSettingMo, this.configId, this.date, this.lgCode);
	}
	
	public ManagedObject getReportComponentSettingMo() { 
		return reportComponentSettingMo;
	}
	
	public void processOperationResult(byte[] pResult) {
		// Both holders are cleared before reading, so a second result never mixes with the first.
		this.localMoset.clean();
		this.messages.clear();
		SerializationUtils.deserializeFromByteArray(pResult, ois -> {
		    // Reads the MOs of the listed types into localMoset first. The message list that
		    // follows them in the same stream is read after.
		    MoSerializer.deserialize(ois, deserializeOrder, localMoset);
		    messages.addAll((List<Message>)ois.readObject());
		});
	}

	public MoList getAssetAllocationResultMos() {
	    // Returns only the report result MOs. The other deserialized types stay reachable through
	    // resetMoset.
	    return this.localMoset.getAll(AssetAllocationReportResultType.INSTANCE);
	}
	
	public List<Message> getMessages() {
	    return this.messages;
	}
	
	private static byte[] serializeArguments(Integer pProtefolioCod, ManagedObject pReportComponentSettingCode, Integer pConfigId, Date pDate, String pLgCode) {
		return new AssetAllocationArguments(pProtefolioCod, pReportComponentSettingCode, pConfigId, pDate, pLgCode).serialise();
	}

	public void resetMoset(MoSet pClientMoSet) {
		
		// Only types in deserializeOrder are reset. Other types in the client set are left
		// untouched, while a listed type with no local MOs is reset with an empty list.
		for (ObjectType objectType: deserializeOrder) {
			pClientMoSet.reset(objectType, this.localMoset.getAll(objectType));
		}
	}

	/**
	 * Same value as getReportComponentSettingMo.
	 */
	public ManagedObject getArgumentImp() {
		return getReportComponentSettingMo();
	}

	/**
	 * The required values go to init and the component setting is optional. Left unset it stays
	 * null, which AssetAllocationArguments.getReportComponentToProcess treats as every component
	 * of the template.
	 */
	public static class Builder {
		private final Integer ptfId;
		private final Integer configId;
		private final Date date;
		private final String lang;

		private final MoOperationErrorCallback errorCallback;
		private ManagedObject reportComponentSettingMo;

		/**
		 * init takes (ptfId, date, lang, callback, configId) but the private constructor expects
		 * (ptfId, date, configId, lang, callback). The call reorders them, so keep both in step
		 * when adding parameters.
		 */
		public static Builder init(Integer ptfId, Date date, String lang, MoOperationErrorCallback pErrorCallback, Integer pConfigId) {
			return new Builder(ptfId, date, pConfigId, lang, pErrorCallback);
		}

		private Builder(Integer pPtfId, Date pDate, Integer pConfigId, String lang, MoOperationErrorCallback pErrorCallback) {
			this.ptfId = pPtfId;
			this.date = pDate;
			this.configId = pConfigId;
			this.lang = lang;
			this.errorCallback = pErrorCallback;
		}

		public Builder withComponentSetting(ManagedObject pMo) {
			this.reportComponentSettingMo = pMo;
			return this;
		}

		/**
		 * Every call builds a new context from the current builder values, so one builder can
		 * produce several contexts.
		 */
		public AssetAllocationOperationContext get() {
			return new AssetAllocationOperationContext(this.ptfId, this.reportComponentSettingMo, this.configId, this.date, this.lang, this.errorCallback);
		}
	}
}
