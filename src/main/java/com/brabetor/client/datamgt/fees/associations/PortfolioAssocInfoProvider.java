/*
 * Supplies the portfolio side of the fee association screens, in a composite or a non-composite
 * variant chosen by whether the FeeEntityAssociation is COMPOSITE. It gives open-frame actions for
 * the selected source and destination association rows, and code and name stringifiers that follow
 * AssocType.PORTFOLIO_ID. It also gives a table filter on portfolio type and the list label. The
 * nested DialogFilteringFunctor drives the entity filtering dialog. It limits which portfolios can
 * be searched and lists the filter fields. On apply, it loads the chosen portfolios' default or
 * GIPS share classes, resets moSet and rebuilds the association rows through the
 * AssociationManager.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.dialogs.EntityFilteringDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

class PortfolioAssocInfoProvider extends AssocInfoProvider {

	private final PortfolioCharacteristicsAction.Builder builder;
  private final boolean isComposite;

  PortfolioAssocInfoProvider(MoSet moSet,
      MoAccess moAccess, AssociationManager associationManager,
      FeeEntityAssociation feeEntityAssociation) {
		// The composite flag is computed through the static helper because the instance field
		// can't be used before super returns.
		super(associationManager, new DialogFilteringFunctor(isComposite(feeEntityAssociation), associationManager, moSet, moAccess) , moAccess, moSet, feeEntityAssociation);
    isComposite = FeeEntityAssociation.COMPOSITE == feeEntityAssociation;
		// One builder is shared by both open-frame actions; each sets its own functor just before
		// getAction.
		builder = PortfolioCharacteristicsAction.Builder.initialise(moAccess).forComposite(isComposite).withNoLabel().
			needMoSetRebasedOnApply(moSet);
		
	}

  private static boolean isComposite(FeeEntityAssociation feeEntityAssociation) {
    return FeeEntityAssociation.COMPOSITE == feeEntityAssociation;
  }

	@Override
	public MoOpenFrameAction getSourceEntityOpenFrameAction(
			final EntityAssociationsPanel entityAssociationsPanel) {
		// Resolves, each time it is called, the portfolio of the selected source association row
		// from moSet; returns null when no row is selected.
		PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor functor = () -> {
      ManagedObject assocMo = entityAssociationsPanel.getSourceSelectedAssocMo();
      if (assocMo == null)
        return null;
      return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, assocMo.get(AssocType.PORTFOLIO_ID)));
    };
		return builder.withFunctor(functor).getAction();
	}
	
	@Override
	public MoOpenFrameAction getDestinationEntityOpenFrameAction(
			final EntityAssociationsPanel entityAssociationsPanel) {
		// Same lookup as the source action but reads the destination panel's selected row.
		PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor functor = () -> {
      ManagedObject assocMo = entityAssociationsPanel.getDestinationSelectedAssocMo();
      if (assocMo == null)
        return null;
      return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, assocMo.get(AssocType.PORTFOLIO_ID)));
    };
		return builder.forComposite(isComposite).withFunctor(functor).getAction();
	}
	
	@Override
	MoStringifier getCodeStringifier() {
	  // Renders the code column by following PORTFOLIO_ID to the portfolio and using the portfolio
	  // CODE stringifier.
	  return new MoLinkStringifier(AssocType.PORTFOLIO_ID, moAccess.getDescriptionHandler().getStringifier(PortfolioType.CODE));
	}
	
	@Override
	public MoStringifier getNameStringifier() {
	  return new MoLinkStringifier(AssocType.PORTFOLIO_ID, moAccess.getDescriptionHandler().getStringifier(PortfolioType.INSTANCE));
	}

  @Override
  public MoFilter getTableFilter() {
    // Composite mode keeps rows whose PORTFOLIO_TYPE is 2; the other mode keeps rows with 1 or 0.
    // The two modes therefore never show the same rows.
    return isComposite ? new MoFieldFilter(AssocType.PORTFOLIO_TYPE, Integer.valueOf(2)) :
      new OrFilter(new MoFilter[] {
          new MoFieldFilter(AssocType.PORTFOLIO_TYPE, Integer.valueOf(1)),
          new MoFieldFilter(AssocType.PORTFOLIO_TYPE, Integer.valueOf(0))});
  }

  @Override
  public String getDualTableListLabel() {
    // Label names the GIPS composite type in composite mode, else the portfolio type.
    return moAccess.getDescriptionHandler().getName(isComposite ? GipsCompositeType.INSTANCE : PortfolioType.INSTANCE);
  }

  /**
   * Static, with its dependencies passed in, because it is built in the outer constructor's super
   * call before the outer instance exists.
   */
  private static class DialogFilteringFunctor implements EntityFilteringDialog.Functor {

    private final boolean isComposite;
    private final AssociationManager associationManager;
    private final MoSet moSet;
    private final MoAccess moAccess;

    DialogFilteringFunctor(boolean isComposite, AssociationManager associationManager, MoSet moSet,
                                  MoAccess moAccess) {
        this.isComposite = isComposite;
        this.associationManager = associationManager;
        this.moSet = moSet;
        this.moAccess = moAccess;
    }

    @Override
		public Constraint getAdditionalConstraint() {
			// ANDs three parts. The first is the portfolio kind: a GIPS composite, or else
			// standard OR aggregated. The second, for composites only, equates PortfolioType.ID
			// with GipsCompositeType.ID, and is NULL_CONSTRAINT otherwise. The third is the
			// alive-without-all-portfolio constraint.
			return Constraints.and(
					isComposite ? PortfolioConstraints.getGipsCompositeConstraint(false) :
							Constraints.or(PortfolioConstraints.getStandardConstraint(), PortfolioConstraints.getAggregatedConstraint()),
					isComposite ? Constraints.equal(PortfolioType.ID, GipsCompositeType.ID) : Constraint.NULL_CONSTRAINT,
					PortfolioConstraints.getAliveWithoutAllPortfolioConstraint()
					);
		}

    @Override
		public void apply(List<ManagedObject> portfMos) {
      List<Integer> portfIds = MoUtils.getValues(portfMos, PortfolioType.ID);
      final BooleanField isGipsOrIsDefaultField = isComposite ? PortfolioShareClassType.IS_GIPS : PortfolioShareClassType.IS_DEFAULT;
      // Fetches the alive share classes of the chosen portfolios that are flagged IS_GIPS in
      // composite mode or IS_DEFAULT otherwise, loading only the listed columns.
      List<ManagedObject> defaultShareMos = moAccess.startQuery(PortfolioShareClassType.INSTANCE,
          Constraints.and(
              Constraints.in(PortfolioShareClassType.PORTF_ID, portfIds),
              Constraints.equal(isGipsOrIsDefaultField, true),
				      Constraints.equal(PortfolioShareClassType.IS_ALIVE, true)
          ))
          .select(PortfolioShareClassType.NAME)
          .select(PortfolioShareClassType.PSH_CODE)
          .select(PortfolioShareClassType.IS_ALIVE)
          .select(PortfolioShareClassType.PORTF_ID)
          .select(PortfolioShareClassType.IS_GIPS)
          .execute();
      // shareIds is taken before the loop below, so it holds only the queried shares, not those
      // added from existing associations.
      Set<Integer> shareIds = MoUtils.getDistinctValues(defaultShareMos, PortfolioShareClassType.PORTF_SHARE_ID);
      List<ManagedObject> mosToReload = new ArrayList<>();
      mosToReload.addAll(portfMos);
      mosToReload.addAll(defaultShareMos);
      // For each fee association already in moSet, its share class and that share's portfolio go
      // into the reload list. The share is also appended to defaultShareMos so createAssocMos
      // builds a row for it.
      List<ManagedObject> feeAssocMos = moSet.getAll(FeeAssocType.INSTANCE);
      for (ManagedObject feeAssocMo : feeAssocMos) {
        Integer portfShareId = feeAssocMo.get(FeeAssocType.PORTF_SHARE_ID);
        ManagedObject shareMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, portfShareId));
        if (shareMo != null) {
          mosToReload.add(shareMo);
          defaultShareMos.add(shareMo);
          Integer ptfId = shareMo.get(PortfolioShareClassType.PORTF_ID);
          ManagedObject ptfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
          if (ptfMo != null) {
            mosToReload.add(ptfMo);
          }
        }
      }
      // Portfolio and share class types are reset with the collected objects first; the
      // association type is reset afterwards with rows built from those shares.
      moSet.reset(new ObjectType[]{PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE}, mosToReload);
      Collection<ManagedObject> assocMos = associationManager.createAssocMos(defaultShareMos, true, shareIds);
      moSet.reset(new ObjectType[] {AssocType.INSTANCE}, assocMos);
    }
    @Override
    public ObjectType getEntityObjectType() {
      // The dialog searches portfolios in both modes.
      return PortfolioType.INSTANCE;
    }
    
    @Override
    public List<Field> getAvailableFilteringFields() {
      // Composite mode offers a short list that mixes portfolio fields with GipsCompositeType firm
      // and date fields; the other mode offers only portfolio fields.
      if (isComposite) {
      	return Arrays.asList(
    				PortfolioType.NAME,
    				PortfolioType.CODE,
    				PortfolioType.CURRENCY_ID,
    				PortfolioType.GIPS_FEES_METHOD,
    				PortfolioType.GIPS_FEES_MANAGEMENT,
    				PortfolioType.CHIEF_MANAGER_ID,
            GipsCompositeType.FIRM_ID,
            GipsCompositeType.START_DATE,
            GipsCompositeType.END_DATE
      	);
      }
      return Arrays.asList(
				PortfolioType.FREQUENCY_ID,
				PortfolioType.VALUATION_DAY_ID,
				PortfolioType.AGREEMENT_DATE,
				PortfolioType.LOCKING_DATE,
				PortfolioType.INSTR_DATA_PROVIDER_ID,
				PortfolioType.CUR_DATA_PROVIDER_ID,
				PortfolioType.JURIDICAL_FORM_TYPE_ID,
				PortfolioType.SHARE_NAV_VALUATION_TYPE_ID,
				PortfolioType.MAIN_MANAGER_ID,
				PortfolioType.CODE,
				PortfolioType.COB_CATEGORY_TYPE_ID,
				PortfolioType.CURRENCY_ID,
				PortfolioType.MODIF_DATE,
				PortfolioType.NAME,
				PortfolioType.PORTF_GUARANTEE_END_DATE,
				PortfolioType.GUARANTEE_TYPE_ID,
				PortfolioType.VALORISATOR_T_ID,
				PortfolioType.CUSTODIAN_ID,
				PortfolioType.AUDITOR_ID,
				PortfolioType.MANAGE_T_ID,
				PortfolioType.FREE_DATE_1,
				PortfolioType.FREE_DATE_2,
				PortfolioType.FREE_DATE_3,
				PortfolioType.FREE_DATE_4,
				PortfolioType.FREE_DATE_5,
				PortfolioType.FREE_CARAC_1,
				PortfolioType.FREE_CARAC_2,
				PortfolioType.FREE_CARAC_3,
				PortfolioType.FREE_CARAC_4,
				PortfolioType.FREE_CARAC_5,
				PortfolioType.COUNTRY_ID,
				PortfolioType.PORTF_CLOSING_DATE,
				PortfolioType.JURIDICAL_RIGHT_ID,
				PortfolioType.PORTF_END_INVEST_DATE,
				PortfolioType.MANAGE_FORM_ID,
				PortfolioType.MANAGEMENT_PROCESS_ID,
				PortfolioType.MANAG_STYLE_ID,
				PortfolioType.MANAGEMENT_TYPE_ID,
				PortfolioType.PORTF_DEPOSIT_DATE,
				PortfolioType.FUND_TYPE_ID,
				PortfolioType.PORTF_CREATION_DATE,
				PortfolioType.CHIEF_MANAGER_ID,
				PortfolioType.CLIENT_TYPE_ID,
				PortfolioType.JURIDICAL_TYPE_ID,
				PortfolioType.CLI_T_ID,
				PortfolioType.PRESIDENT_ID,
				PortfolioType.MASTER_PORTF_ID,
				PortfolioType.FUND_MANAGER_ID2,
				PortfolioType.FUND_MANAGER_ID3,
				PortfolioType.REPORT_ANALYST_ID,
				PortfolioType.GIPS_FEES_METHOD,
				PortfolioType.GLOBAL_FEES_MANAGEMENT
        );
    }
    @Override
    public List<Field> getFieldsToLoad() {
      // Same fields loaded for each found portfolio in both modes; they include NAME and CODE,
      // which the stringifiers display.
      return Arrays.asList(
					PortfolioType.NAME,
					PortfolioType.CODE,
					PortfolioType.IS_ALIVE,
					PortfolioType.PORTFOLIO_TYPE,
          PortfolioType.TECH_ENTITY_ID
      );
    }
  }
}
