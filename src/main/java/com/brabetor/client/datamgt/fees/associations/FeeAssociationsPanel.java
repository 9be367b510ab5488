/*
 * Panel for editing fee-to-share-class associations of portfolios or shares, kept in one MoSet.
 * loadData fetches fee version names, loads fee associations, fees, share classes and portfolios,
 * then rebuilds AssocType objects through AssociationManager. Listeners turn each created or
 * deleted AssocType into a matching FeeAssocType creation or deletion in the same MoSet, so edits
 * made on the AssocType objects become stored rows. A fee filter at the top refreshes the
 * association panel below for the chosen fee. commit applies the MoSet changes through an impact
 * dialog.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.operations.fee.FeesNameOperationContext;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

class FeeAssociationsPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	private final FeeEntityAssociation feeEntityAssociation;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final AssocInfoProvider infoProvider;
	private MoSet moSet;
	private EntityAssociationsPanel entityFeeAssocPanel;
	private AssociationManager associationManager;
	private FeeSelectionPanel feeFilterPanel;
	private Map<Integer, String> feeVersionNameById;

	FeeAssociationsPanel(MoAccess moAccess, FeeEntityAssociation feeEntityAssociation, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		// Set before loadData so it is in place when the queries run.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.feeEntityAssociation = feeEntityAssociation;
		this.isRightReadOnly = isRightReadOnly;

		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		// loadData must come first because the info provider needs moSet and associationManager.
		loadData();
		this.infoProvider = AssocInfoProvider.Factory.get(feeEntityAssociation, moSet, moAccess, associationManager);
		createLayout();
		// Listeners are added after loadData's reset of the AssocType objects, so that reset does
		// not reach them. They are also added after createLayout, so the reset listener finds
		// entityFeeAssocPanel already set.
		registerListener();
	}

	private void registerListener() {
		moSet.addCreationChangeListener(AssocType.INSTANCE, assocMo -> {
			// Each new association gets a fresh FeeAssocType id from moAccess, then copies share
			// id, begin date and fee id from the AssocType object.
			Key key = KeyBuilder.createSingle(FeeAssocType.INSTANCE, moAccess.getNextId(FeeAssocType.INSTANCE));
			moSet.create(key);
			moSet.update(key, FeeAssocType.PORTF_SHARE_ID, assocMo.get(AssocType.SHARE_ID));
			moSet.update(key, FeeAssocType.BEGIN_DATE, assocMo.get(AssocType.BEGIN_DATE));
			moSet.update(key, FeeAssocType.FEE_ID, assocMo.get(AssocType.FEE_ID));
		});

		moSet.addDeletionChangeListener(AssocType.INSTANCE, assocMoKey -> {
			// Every FeeAssocType matching all three key fields is deleted, so duplicates all go,
			// and no match deletes nothing.
			List<ManagedObject> feeAssocMosToDelete = moSet.getAll(FeeAssocType.INSTANCE,
					new AndFilter(new MoFieldFilter(FeeAssocType.PORTF_SHARE_ID, assocMoKey.getValue(AssocType.SHARE_ID)),
							new MoFieldFilter(FeeAssocType.BEGIN_DATE, assocMoKey.getValue(AssocType.BEGIN_DATE)),
							new MoFieldFilter(FeeAssocType.FEE_ID, assocMoKey.getValue(AssocType.FEE_ID))));
			for (ManagedObject feeAssocMo : feeAssocMosToDelete) {
				moSet.delete(feeAssocMo.getKey());
			}
		});

		moSet.addResetChangeListener(AssocType.INSTANCE, modifiedType -> entityFeeAssocPanel.updateIconActions());
	}

	@Override
	protected void loadData() {
		FeesNameOperationContext context = new FeesNameOperationContext(MoOperationErrorCallback.NULL);
		moAccess.runOperation(context);

		// Maps fee id to version name; it feeds both the AssociationManager and the fee selection
		// panel.
		feeVersionNameById = context.getResult();
		// Share classes must also have PORTF_SHARE_ID greater than -1, so ids of -1 and below are
		// left out. The TFeeType initial objects are added next to the queried rows.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moAccess.startQuery(FeeAssocType.INSTANCE).selectAll(),
				moAccess.startQuery(FeeType.INSTANCE).selectAll(),
				moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints.and(getShareConstraint(), Constraints.strictlyGreaterThan(new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID))))
						.select(PortfolioShareClassType.NAME)
						.select(PortfolioShareClassType.PSH_CODE)
						.select(PortfolioShareClassType.PORTF_ID)
						.select(PortfolioShareClassType.PORTF_SHARE_ID),
				moAccess.startQuery(PortfolioType.INSTANCE, getPortfolioConstraint()).select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CODE)
						.select(PortfolioType.NAME)))
				.addAll(TFeeTypeType.INSTANCE.getInitialMos())
				.getMoSet();
		associationManager = new AssociationManager(moSet, feeVersionNameById);
		associationManager.resetOnlyLastFeeVersions();

		List<ManagedObject> shareMos = moSet.getAll(PortfolioShareClassType.INSTANCE);
		Collection<ManagedObject> assocMos = associationManager.createAssocMos(shareMos, false, Collections.emptySet());
		// Replaces all AssocType objects in the set with those built from the loaded share
		// classes.
		moSet.reset(new ObjectType[]{AssocType.INSTANCE}, assocMos);
	}

	private Constraint getPortfolioConstraint() {
		// Limits portfolios to those owning a share class that a fee association refers to.
		return Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID));
	}

	private Constraint getShareConstraint() {
		// For shares, keeps share classes used by a fee association whose portfolio type is not 2.
		// For portfolios, only default share classes used by a fee association are kept.
		if (FeeEntityAssociation.SHARE == feeEntityAssociation) {
			return Constraints.and(
					Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID),
					Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
					Constraints.notEqual(
							PortfolioType.PORTFOLIO_TYPE,
							2
					));
		}
		return Constraints.and(Constraints.equal(PortfolioShareClassType.IS_DEFAULT, true), Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, FeeAssocType.PORTF_SHARE_ID));
	}

	protected void createLayout() {
		setLayout(new BorderLayout());

		entityFeeAssocPanel = createEntityAssocPanel();

		FeeSelectionPanel.FeeTypeSelectionFunctor feeTypeSelectionFunctor = feeId -> {
			// Choosing a fee in the filter narrows the association panel to that fee id.
			entityFeeAssocPanel.refresh(feeId);
		};
		feeFilterPanel = new FeeSelectionPanel(feeTypeSelectionFunctor, selectionHandler, descriptionHandler, moSet, moAccess, feeVersionNameById);

		add(feeFilterPanel, BorderLayout.NORTH);
		entityFeeAssocPanel.setBorder(BorderFactory.createTitledBorder(""));
		entityFeeAssocPanel.setName("associationsPanel");
		add(entityFeeAssocPanel, BorderLayout.CENTER);

	}

	private EntityAssociationsPanel createEntityAssocPanel() {
		return new EntityAssociationsPanel(moSet, moAccess, selectionHandler, associationManager, infoProvider, isRightReadOnly);
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		if (isModified()) {
			// When the last selected fee type id is 2, a warning is shown, but the commit still
			// goes ahead.
			if (IntegerUtils.equals(2, selectionHandler.getLastSelectedMo(TFeeTypeType.INSTANCE).get(TFeeTypeType.ID))) {
				MessageDialog.showMessageWarningDialog(this, ATRResource.getString("warning"), ATRResource.getString("msg.feeAssoc.feeScale.notSupported"));
			}

			// The dialog runs applyChanges itself and its result becomes the commit result, with
			// FeeAssocImpactRetriever reading the same MoSet.
			return ResultImpactTriggerDialog.init(
					moAccess,
					this,
					() -> moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, AssocType.INSTANCE),
					IATriggerDialogType.Mode.SCREEN_DATA_CHANGES
			)
					.withImpactRetriever(new FeeAssocImpactRetriever(moSet))
					.showDialog(false);
		}
		// No changes counts as a successful commit.
		return true;
	}

	public void initialiseSelection(Integer feeId) {
		ManagedObject feeMo = moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, feeId));
		// An unknown fee id leaves the filter panel as it was.
		if (feeMo != null) {
			feeFilterPanel.initWith(feeMo, true, true);
		}
	}
}
