/*
 * Builds the tabbed instrument-characteristics panel and handles selecting, committing and
 * versioning one instrument at a time. All sub-panels share one MoSet and one MoPanelContext,
 * created in the constructor before the tabs are built. selectInstrument first checks through a
 * query that the instrument is enabled, then reloads its data into the shared set, selects it, and
 * passes it to the main, note and, when present, extended panels. If the instrument is not
 * enabled, the tabs are replaced by a warning. commit gathers changes from the main and extended
 * panels, applies them for the instrument type, runs a versioning operation, and shows any warning
 * or error messages in a status dialog.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditCommentUtils;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MessageHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentUpdateWithVersioningOperationContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * source window IN01
 * Instrument manager panel
 * 
 */
public class InstrumentDetailsPanel extends AbstractJMoPanel {
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Shared with the main-characteristics panel and every typogen-class panel, which receive it
	 * when the tabs are built; it also holds the reload functor added in the constructor.
	 */
	private final RefreshFunctor.RefreshFunctorList refreshFunctorList = new RefreshFunctor.RefreshFunctorList();
	private final MoPanelContext panelContext;

	/**
	 * The moset is created outside this panel
	 */
	InstrumentDetailsPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;

		// Must run before the context builder because it assigns moSet, which the builder takes;
		// calling it later would pass null into the context.
		loadData();

		panelContext = MoPanelContextBuilder.init(moAccess, moSet)
				.withReadOnly(isRightReadOnly)
				.withMoSelectionHandler(selectionHandler)
				.getPanelContext();

		setLayout(new BorderLayout());

		// The instrument id is read when the functor runs, not when it is registered, so a refresh
		// always reloads whichever instrument was selected last.
		refreshFunctorList.addRefreshFunctor(() -> {
			Integer selectedInstrumentId = panelContext.getSelectionHandler().getLastSelectedMo(ATTRInstrumentType.INSTANCE).get(ATTRInstrumentType.ID);
			InstrumentMoSetUtils.reloadInstrumentDataMos(selectedInstrumentId, panelContext);
		});
		// Runs after panelContext is set, because every sub-panel is constructed with it.
		createLayout();
	}

	ManagedObject getSelectedAttrInstrumentMo() {
		return selectionHandler.getLastSelectedMo(ATTRInstrumentType.INSTANCE);
	}

	private MoSet moSet;

	private InstrumentMainCharacPanel instrumentMainCharacPanel;

	private InstrumentNotePanel instrumentNotePanel;
	private InstrumentExtendedModelPanel extendedModelPanel;
	/**
	 * The last id given to selectInstrument; commit passes it to the versioning operation and uses
	 * it to find the instrument object.
	 */
	private Integer instrumentId;

	/**
	 * Selects and displays the given instrument, or shows a warning when the
	 * instrument is not enabled.
	 * 
	 * @return whether the instrument is enabled
	 */
	public boolean selectInstrument(Integer instrumentId) {
		// Stored even when the instrument turns out to be disabled.
		this.instrumentId = instrumentId;
		boolean isInstrumentEnabled = checkInstrumentEnabled(instrumentId);
		if (isInstrumentEnabled) {
			// The reload must come before the find so that the shared set holds this instrument;
			// if the find still fails, getFirstOrNull returns null and that null is passed to the
			// selection handler and the panels.
			InstrumentMoSetUtils.reloadInstrumentDataMos(this.instrumentId, panelContext);
			ManagedObject attrInstrumentMo = moSet
					.find(ATTRInstrumentType.INSTANCE,
							ATTRInstrumentType.ID,
							instrumentId)
					.getFirstOrNull();
			selectionHandler.select(attrInstrumentMo);
			selectionHandler.select(TDataProviderType.MO_UNDEFINED);
			instrumentMainCharacPanel.displayInstrument(attrInstrumentMo);
			instrumentNotePanel.displayInstrument(attrInstrumentMo);
			// The extended panel exists only if the same check was true when the layout was built.
			if (hasExtAttrInstrument()) {
				extendedModelPanel.setSelectedInstrument(attrInstrumentMo);
			}
		} else {
			// Drops the tabbed pane and centres a single warning label; a GridBagLayout with
			// default constraints places its only child in the middle.
			removeAll();
			//display a not enabled message
			AlertLabel alertLabel = new AlertLabel();
			alertLabel.warningByKey("IN01.detailpanel.instrument.not.enabled");
			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(alertLabel, new GridBagConstraints());
			panel.setName("disabledInstrumentPanel");
			add(panel, BorderLayout.CENTER);
		}
		return isInstrumentEnabled;
	}

	/**
	 * An instrument is enabled when a query combining its id with the enabled constraint returns
	 * at least one row.
	 */
	private boolean checkInstrumentEnabled(Integer instrumentId) {
		return panelContext.getMoAccess()
				.startQuery(ATTRInstrumentType.INSTANCE, Constraints.and(
						Constraints.equal(ATTRInstrumentType.ID, instrumentId),
						ATTRInstrumentType.getInstrumentEnabledConstraint()))
				.execute().isNotEmpty();
	}

	@Override
	protected void loadData() {
		moSet = InstrumentMoSetUtils.getMoSet(moAccess);
	}

	protected void createLayout() {
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setName("tabbedPane");
		tabbedPane.add(ATRResource.getString("IN01.tab.maincharac"), createMainCharacPanel());

		tabbedPane.add(ATRResource.getString("IN01.tab.sectors"), createSectorsPanel());
		tabbedPane.add(ATRResource.getString("IN01.tab.ratings"), createRatingsPanel());
		tabbedPane.add(ATRResource.getString("IN01.tab.additionalCharac"), createAdditionnalCharactericsPanel());

		// When no extended type is registered, extendedModelPanel stays null, so every later use
		// is guarded by the same check.
		if (hasExtAttrInstrument()) {
			tabbedPane.add(ATRResource.getString("IN01.tab.extended"), createExtendedModelPanel());
		}
		tabbedPane.add(ATRResource.getString("IN01.tab.notes"), createNotePanel());

		add(tabbedPane, BorderLayout.CENTER);
	}

	private boolean hasExtAttrInstrument() {
		return ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE) != null;
	}

	private InstrumentExtendedModelPanel createExtendedModelPanel() {
		extendedModelPanel = new InstrumentExtendedModelPanel(panelContext);
		return extendedModelPanel;
	}

	private JScrollPane createAdditionnalCharactericsPanel() {
		// typogen classes under parent class -4, except class -41
		return new JScrollPane(new InstrumentByTypogenClassPanel(panelContext, new AndFilter(new MoFilter[] {
				new MoFieldFilter(TTypogenClassType.PARENT_CLASS, Integer.valueOf(-4)),
				new NotInMoFilter(TTypogenClassType.ID, new Integer[] {
						Integer.valueOf(-41)
				})}), refreshFunctorList));
	}

	private JScrollPane createRatingsPanel() {
		// Ratings and sectors pass a single class id to the typogen-class panel, while the
		// additional-characteristics tab passes a filter.
		return new JScrollPane(new InstrumentByTypogenClassPanel(panelContext, -2, refreshFunctorList));
	}

	private JScrollPane createSectorsPanel() {
		return new JScrollPane(new InstrumentByTypogenClassPanel(panelContext, -3, refreshFunctorList));
	}

	private JPanel createNotePanel() {
		instrumentNotePanel = new InstrumentNotePanel(panelContext);
		return instrumentNotePanel;
	}

	private JPanel createMainCharacPanel() {
		instrumentMainCharacPanel = new InstrumentMainCharacPanel(panelContext, refreshFunctorList);
		return instrumentMainCharacPanel;
	}

	@Override
	public boolean isModified() {
		boolean hasChange = instrumentMainCharacPanel.commit();
		if (hasExtAttrInstrument() && extendedModelPanel.isModified()) {
			// The extended commit is written before the || so that it still runs when the main
			// panel has already reported a change.
			hasChange = extendedModelPanel.commit() || hasChange;
		}
		return hasChange;
	}

	@Override
	public boolean commit() {
		boolean hasChange = instrumentMainCharacPanel.commit();
		if (hasExtAttrInstrument() && extendedModelPanel.isModified()) {
			hasChange = extendedModelPanel.commit() || hasChange;
		}
		if (hasChange) {
			return createEventsAndLaunchVersioning();
		}
		return false;

	}

	private boolean createEventsAndLaunchVersioning() {
		// Only instrument-type objects are applied. If applying fails, versioning is skipped, and
		// the result of this step is what commit returns.
		boolean applyChanges = moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[] {ATTRInstrumentType.INSTANCE});
		if (applyChanges) {
			// The context carries the current instrument id, an audit comment obtained for this
			// panel, an error-callback dialog parented on this panel, and an empty set.
			InstrumentUpdateWithVersioningOperationContext versioningOperationContext = InstrumentUpdateWithVersioningOperationContext
					.create(instrumentId, AuditCommentUtils.getAuditCommentIfNeeded(moAccess, this), new MoOperationErrorCallbackDialog(this),
							Collections.emptySet());
			moAccess.runOperation(versioningOperationContext);
			// The instrument is looked up again so that the operation messages can be keyed to its
			// object; if it is absent, no messages are shown.
			final ManagedObject attrInstrumentMo = moSet
					.find(ATTRInstrumentType.INSTANCE,
							ATTRInstrumentType.ID,
							instrumentId)
					.getFirstOrNull();
			if (attrInstrumentMo != null) {
				MessageHandler messageHandler = new MessageHandler();
				// Only WARNING and ERROR messages are kept, and each is attached to the
				// instrument's key.
				versioningOperationContext.getMessages().stream()
						.filter(message -> Message.WARNING.equals(message.getLevel())
								|| Message.ERROR.equals(message.getLevel()))
						.forEach(msg -> messageHandler.addMessage(attrInstrumentMo.getKey(), msg));
				if (messageHandler.hasErrors() || messageHandler.hasWarnings()) {
					//don't need to reload moset because already saved
					JMoStatusTableDialog.init(moSet, messageHandler.getMessages(), panelContext.getDescriptionHandler(), this).get().showDialog();
				}
			}
		}
		return applyChanges;
	}

	HelpContextIDProvider getHelpIDProvider() {
		// Help context for this screen, built from the instrument-characteristics module name, the
		// "Charac" id and the instrument-data screen code.
		return new ScreenBasedHelpContext(HelpModule.INSTRUMENT_CHARACTERISTICS.getModuleName(), "Charac",
				ScreenCodesType.INSTRUMENT_DATA.getCode());
	}

}
