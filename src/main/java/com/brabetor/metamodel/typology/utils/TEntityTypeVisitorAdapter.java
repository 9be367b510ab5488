package com.brabetor.metamodel.typology.utils;

import com.brabetor.metamodel.typology.TEntityTypeType;

/**
 * Class that provides empty implementations for all methods defined in
 * the {@link TEntityTypeType.Visitor Visitor} associated with the entity type
 * enumeration.
 * <p>
 * It can be used to only implement a sub part of the visitor used to visit
 * entity types.
 * 
 */
public abstract class TEntityTypeVisitorAdapter implements TEntityTypeType.Visitor {

    /** {@inheritDoc} */
    public void visitShareSourceHolding() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitPortfShare() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitPortfolio() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitBenchmark() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitIndex() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitComposite() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitFirm() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitCompositeThreshold() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitPortfolioLot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitBenchmarkLot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitInstrument() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitShareGroup() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitSharePerfSetting() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitTCurrency() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitCurrencyLot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitAssetAllocSetting() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitTPortfConfig() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitBenchmarkInPortfShare() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitReportAudit() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitQuote() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitInstrumentIndicators() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitKeyRates() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitAssetAllocationSlot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitTreatmentDefinition() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitClassification() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitDataImport() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitFormatedData() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitDISession() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitDIStream() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitYieldCurve() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitYieldCurveKeyPoint() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitYieldCurveLot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitTransaction() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitTransactionCash() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitSequence() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitAdditionnalProcess() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitYieldCurveType() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitIndexLot() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitGenericEntity() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitWorkflowProcess() {
        // Default implementation does nothing

    }

    /** {@inheritDoc} */
    public void visitSharedCategory() {
        // Default implementation does nothing

    }

    /** {@inheritDoc} */
    public void visitReportingTable() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitClassificationOverride() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    @Override
	public void visitOrganisation() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitPortfolioReturn() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitFirmResult() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitCommentCategoryLg() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCommentLg() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCommentCategory() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitComment() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitReportingTag() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFee() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFeeVersion() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFeeScale() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFeeAssociation() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCompositeLot() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCompositeReferenceBmk() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitOST() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitBenchmarkDefinition() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitBackEndLoad() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitBackEndLoadRate() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCalcOptionValue() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
    public void visitCalcSetting() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
    public void visitHolding() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
    public void visitNAV() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFirmPortfAssoc() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitFirmPeriodAssoc() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCompositeCurrencyAssoc() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitCrossHoldings() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitBenchmarkConfig() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitPortfolioLanguage() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitPeriod() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitEffectOverrideRule() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitEffectOverrideChange() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitDefault() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitReportingTemplate() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitBenchmarkRebalancing() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitShareBackfillSetting() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitPortfolioManager() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitPortfolioManagerAssoc() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitAssetClassLot() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitLinkedFundLot() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitDataExtractFormat() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
	public void visitDataProvider() {
		// Default implementation does nothing
	}

    /** {@inheritDoc} */
    public void visitThirdParty() {
        // Default implementation does nothing
    }

    /** {@inheritDoc} */
    public void visitInstrumentCheckRule() {
	// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitInstrumentCheckTemplate() {
	// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitCompositeStrategyRule() {
		// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitCompositeStrategyAssoc() {
		// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitCalendar() {
		// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitPortfolioValidationState() {
		// Default implementation does nothing
    }

    /** {@inheritDoc} */
	public void visitEntityType() {
		// Default implementation does nothing
	}

	/** {@inheritDoc} */
	public void visitInstrumentExternalCode() {
		// Default implementation does nothing
	}
}
