/*
 * Swing dashboard that lists fees in a filterable table and offers actions to open, create, delete
 * and audit them. One shared MoSet is filled from cached reference data, database queries on fees
 * and fee associations, and static fee-type rows. A display row of FeeGraphicalType is then
 * derived per fee, with a name fetched by an operation. Combos and text fields on the filter panel
 * drive FeeMoFilter: combo selections reach the table through the selection handler, and key
 * releases in the text fields refresh it directly. Deletions are recorded in the MoSet and written
 * by commit, while creation events from elsewhere reload the fee rows and rebuild the display
 * rows.
 */
package com.brabetor.client.datamgt.fees;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.datamgt.fees.audit.FeeAuditPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeAssociationsFrameType;
import com.brabetor.client.framemanager.types.FeeCharactericticsFrameType;
import com.brabetor.client.framemanager.types.FeeEntityAssociation;
import com.brabetor.client.framemanager.types.FeeEntityTypeVisitor;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.fee.FeesNameOperationContext;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.fee.TOfficeLgType;
import com.brabetor.metamodel.fee.TOfficeType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FeesDashboardPanel extends AbstractJMoPanel {

	/**
	 * Source of the MoSet, queries, operations, access rights and the locale; it is also handed to
	 * the dialogs and converters opened from here.
	 */
	private final MoAccess moAccess;

	/**
	 * Shared object set holding reference data, fee rows and the derived display rows; the editor
	 * factory, the table and the dialogs all work on this one instance.
	 */
	private MoSet moSet;

	private JTextField nameField;

	private JTextField codeField;

	private JMoTable feesTable;

	/**
	 * Carries selections from the combos, the table and the frame buttons; the table refreshes,
	 * the button states and the delete target all depend on it.
	 */
	private final MoSelectionHandler selectionHandler;

	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Passed to the editor factory and the table builder so that editors and the table follow the
	 * caller's read-only right.
	 */
	private final boolean isRightReadOnly;

	private JMoEditorFactory editorFactory;

	private JMoComboBox feeTypeCombo;

	private JMoComboBox currenyCombo;

	private JMoComboBox officeCombo;

	/**
	 * Base for table actions on one display row: it shows the busy cursor around processForGui and
	 * reports any exception in a dialog.
	 */
	abstract class DashboardFunctor implements MoFunctor {

		abstract void processForGui(ManagedObject graphicalFeeMo);

		@Override
		public final void accept(final ManagedObject mo) {
			try {
				// The busy cursor is turned off on both paths, so a failure in processForGui does
				// not leave the panel marked busy.
				GUIUtils.busyOn(FeesDashboardPanel.this);
				processForGui(mo);
				GUIUtils.busyOff(FeesDashboardPanel.this);
			} catch (final Exception ex) {
				GUIUtils.busyOff(FeesDashboardPanel.this);
				ExceptionDialog.showException(ex);
			}
		}
	}

	/**
	 * Package-private constructor used by the owning frame; the read-only flag is fixed for the
	 * panel's lifetime.
	 */
	FeesDashboardPanel(final MoAccess moAccess, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;

		// Data is loaded first because createLayout hands moSet to the editor factory and the
		// table builder. Layout must come before addListener, whose change listener calls
		// feesTable directly.
		loadData();
		createLayout();
		addListener();
		// init
		feesTable.refresh();
	}

	/**
	 * Returns true when there is nothing to save; otherwise it returns the result of applyChanges,
	 * which refreshes the table through the callback it is given.
	 */
	public boolean commit() {
		if (isModified()) {
			return moAccess.applyChanges(moSet, () -> feesTable.refresh(), FeeGraphicalType.INSTANCE);
		}
		return true;
	}

	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * The grid puts the filter panel across two columns on row 0, and the table in column 0
	 * spanning rows 1 and 2 with all extra space. The actions and associations panels are stacked
	 * in column 1 and take extra height only.
	 */
	protected void createLayout() {

		setLayout(new GridBagLayout());
		// MO editors factory
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		// The filter panel must be built before the table panel, because createTablePanel
		// registers key listeners on nameField and codeField and FeeMoFilter reads the combos.
		final JPanel filterPanel = createFilterCriteriaPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
		add(filterPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(createTablePanel(), new GridBagConstraints(0, 1, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		final JPanel actionsButtonPanel = createActionsButtonsPanel();
		actionsButtonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("dashboard.Actions")));
		add(actionsButtonPanel, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		final JPanel associationsButtonPanel = createAssociationsButtonsPanel();
		associationsButtonPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("associations")));
		add(associationsButtonPanel, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Selecting a fee type, currency or office in a combo publishes the row through the selection
	 * handler, and these listeners re-run the table filter.
	 */
	private void addListener() {

		selectionHandler.addListener(TFeeTypeType.INSTANCE, (MoSingleSelectionListener) feeTypeMo -> refreshTable());

		selectionHandler.addListener(TCurrencyType.INSTANCE, (MoSingleSelectionListener) currencyMo -> refreshTable());

		selectionHandler.addListener(TOfficeType.INSTANCE, (MoSingleSelectionListener) officeMo -> refreshTable());

		moAccess.registerChangesListener(new FrameActionChangesListener(FeeType.INSTANCE, moSet, MoFilter.ALL));
		moAccess.registerChangesListener(new FrameActionChangesListener(FeeVersionType.INSTANCE, moSet, MoFilter.ALL));
		// Only creations of fees, versions, scales or fee associations trigger a reload; updates
		// and deletions reported here leave the set as it is.
		moAccess.registerChangesListener(new MoChangesListener() {

			@Override
			public ChangesFilter getFilter() {
				return ChangesFilter.NO_FILTER;
			}

			@Override
			public void changesOccured(final Changes changes) {
				// The collection returned for fees is extended in place with the keys of the other
				// three types, so a single emptiness test covers all four.
				final Collection<Key> feeKeys = changes.getCreationKeys(FeeType.INSTANCE);
				feeKeys.addAll(changes.getCreationKeys(FeeVersionType.INSTANCE));
				feeKeys.addAll(changes.getCreationKeys(FeeScaleType.INSTANCE));
				feeKeys.addAll(changes.getCreationKeys(FeeAssocType.INSTANCE));

				if (!feeKeys.isEmpty()) {
					// The fee rows are reloaded from the database before the display rows are
					// rebuilt, because createGraphicalMos reads the fee rows from moSet.
					resetFeeDatas();
					createGraphicalMos();
					feesTable.refresh();
				}
			}
		});
	}

	/**
	 * Replaces the rows of the four fee-related types with a fresh load. That load returns fees
	 * and fee associations, so the version and scale types get no rows from it.
	 */
	private void resetFeeDatas() {

		moSet.reset(new ObjectType[] { FeeType.INSTANCE, FeeVersionType.INSTANCE, FeeScaleType.INSTANCE, FeeAssocType.INSTANCE }, loadMosFromBdd(moAccess));
	}

	/**
	 * Skips the refresh when the table has not been built yet.
	 */
	private void refreshTable() {
		if (feesTable != null) {
			feesTable.refresh();
		}
	}

	/**
	 * Builds the set and then the display rows, which need the fee rows already in the set.
	 */
	@Override
	protected void loadData() {
		moSet = builMoSet(moAccess);
		createGraphicalMos();
	}

	/**
	 * The name operation yields a map from fee id to fee name. Each fee row is copied into a
	 * display row with the same id, code, currency, office and type. A fee missing from the map
	 * gets a null name, and such a row then fails any non-empty name filter.
	 */
	private void createGraphicalMos() {

		final FeesNameOperationContext context = new FeesNameOperationContext(MoOperationErrorCallback.NULL);
		moAccess.runOperation(context);

		final Map<Integer, String> lastFeeNameByFeeId = context.getResult();

		final MoList graphicalFeeMos = new MoList();

		final MoList feeMos = moSet.getAll(FeeType.INSTANCE);
		for (final ManagedObject feeMo : feeMos) {
			graphicalFeeMos.add(ManagedObjectBuilder.init(FeeGraphicalType.INSTANCE)
					.set(FeeGraphicalType.ID, feeMo.get(FeeType.ID))
					.set(FeeGraphicalType.CODE, feeMo.get(FeeType.CODE))
					.set(FeeGraphicalType.CURRENCY_ID, feeMo.get(FeeType.CURRENCY_ID))
					.set(FeeGraphicalType.OFFICE_ID, feeMo.get(FeeType.OFFICE_ID))
					.set(FeeGraphicalType.TYPE_ID, feeMo.get(FeeType.TYPE_ID))
					.set(FeeGraphicalType.NAME, lastFeeNameByFeeId.get(feeMo.get(FeeType.ID)))
					.getMo());
		}

		// The display rows are replaced as a whole, so rows left over from a previous build do not
		// remain alongside the new ones.
		moSet.reset(FeeGraphicalType.INSTANCE, graphicalFeeMos);
	}

	/**
	 * Combines three sources into one set for the user's locale: cached currency, valuation point,
	 * office and user rows, fee and fee-association rows queried from the database, and the static
	 * fee-type rows.
	 */
	public static MoSet builMoSet(final MoAccess moAccess) {
		return MoSetBuilder.init(moAccess.getLocale())
				// From cache
				.addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TValuationPointType.INSTANCE, TOfficeType.INSTANCE, TOfficeLgType.INSTANCE,
						TechUserType.INSTANCE))
				// From base
				.addAll(loadMosFromBdd(moAccess))
				// Static
				.addAll(TFeeTypeType.INSTANCE.getInitialMos()).getMoSet();

	}

	/**
	 * Runs two queries together: fees with their type, office, currency and code, and fee
	 * associations with the fee they belong to. Versions and scales are not loaded here and are
	 * queried on demand by the delete and audit paths.
	 */
	private static List<ManagedObject> loadMosFromBdd(final MoAccess moAccess) {

		return moAccess.runQueries(
				moAccess.startQuery(FeeType.INSTANCE)
						.select(FeeType.TYPE_ID)
						.select(FeeType.OFFICE_ID)
						.select(FeeType.CURRENCY_ID)
						.select(FeeType.CODE),
				moAccess.startQuery(FeeAssocType.INSTANCE)
						.select(FeeAssocType.FEE_ID));
	}

	/**
	 * The combos are created through editorFactory, which createLayout sets before calling this
	 * method. Each text field and combo is also kept in a field that FeeMoFilter reads.
	 */
	private JPanel createFilterCriteriaPanel() {
		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init().add(descriptionHandler.getName(FeeVersionType.NAME), createNameField()).add(descriptionHandler.getName(FeeType.CODE), createCodeField()).newRow()
				.add(descriptionHandler.getName(FeeType.TYPE_ID), createFeeTypeCombo()).add(descriptionHandler.getName(FeeType.CURRENCY_ID), createCurrencyCombo()).newRow()
				.add(descriptionHandler.getName(FeeType.OFFICE_ID), createOfficeCombo());

		final JPanel filterCriteriaPanel = builder.getFilledPanel();
		// The name, code, currency and fee-type editors are given a common preferred size of 250
		// by 20 pixels.
		final Dimension dim = new Dimension(250, 20);
		JComponentUtils.resizeComponent(nameField, dim);

		JComponentUtils.resizeComponent(codeField, dim);
		JComponentUtils.resizeComponent(currenyCombo, dim);
		JComponentUtils.resizeComponent(feeTypeCombo, dim);
		filterCriteriaPanel.setName("filterCriteriaPanel");
		return filterCriteriaPanel;
	}

	private JMoComboBox createOfficeCombo() {
		officeCombo = createCombo(TOfficeType.EXT_CODE);
		return officeCombo;
	}

	/**
	 * Builds a selection combo over the object type of the given external-code field.
	 * SelectionChange.Default forwards the chosen row to the selection handler under that type,
	 * which is what the listeners in addListener react to.
	 */
	private JMoComboBox createCombo(final StringField extCode) {
		return editorFactory.getSelectionComboBox(extCode, MoFilter.ALL, true, new SelectionChange.Default(extCode.getObjectType(), selectionHandler));
	}

	private JMoComboBox createCurrencyCombo() {
		// The currency combo accepts an empty choice, which FeeMoFilter treats as no currency
		// filter, and forwards its selection to the same selection handler.
		currenyCombo = CurrencyComboBuilder.init(editorFactory).withNullAllowed().withIsoCodeOnlyStringifier().withSelectionChange(selectionHandler).getSelectionComboBox();
		return currenyCombo;
	}

	private JMoComboBox createFeeTypeCombo() {
		feeTypeCombo = createCombo(TFeeTypeType.EXT_CODE);
		return feeTypeCombo;
	}

	private JTextField createCodeField() {
		codeField = new JTextField();
		codeField.setName("CodeFilter");
		return codeField;
	}

	private JTextField createNameField() {
		nameField = new JTextField();
		nameField.setName("NameFilter");
		return nameField;
	}

	/**
	 * A double click on a selected row opens the fee's characteristics frame, provided the user
	 * holds the dashboard right. The cast relies on the model returning the row object in column
	 * 0.
	 */
	private JComponent createTablePanel() {
		createFeesTable();

		feesTable.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (doubleClick(e) && feesTable.getSelectedRow() > -1)
					new DashboardFunctor() {

						@Override
						void processForGui(final ManagedObject feeGraphicalEntityMo) {
							if (isOpenButtonAccessible())
								openCharacteristicsFeeFrame(feeGraphicalEntityMo);
						}
					}.accept((ManagedObject) feesTable.getModel().getValueAt(feesTable.getSelectedRow(), 0));
			};
		});
		// Columns 0 and 1 are the fee-type icon column and the audit button column, which are
		// narrowed to icon width.
		TableUtils.resizeIconColumn(feesTable, 0);
		TableUtils.resizeIconColumn(feesTable, 1);
		// Typing in the name or code field refreshes the table on each key release, which
		// re-applies FeeMoFilter with the current text.
		registerTableFilterField(feesTable, nameField);
		registerTableFilterField(feesTable, codeField);
		return new JScrollPane(feesTable);
	}

	/**
	 * The table shows display rows only. Its first column is an icon for the fee type, and the
	 * second is an audit button per row that opens the history dialog through
	 * FeeGraphicalAuditActionConverter.
	 */
	private void createFeesTable() {
		final IconConverter feeTypeIconConverter = new FeeGraphicalTypeIconConverter();
		feesTable = JMoTableBuilder.init(FeeGraphicalType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
				.addIconColumn("", feeTypeIconConverter)
				.setCurrentColumnHeaderToolTip(descriptionHandler.getName(FeeType.TYPE_ID))
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new FeeGraphicalAuditActionConverter(moSet, moAccess, this))
				.addColumn(FeeGraphicalType.NAME)
				.addColumn(FeeGraphicalType.CODE)
				.addColumn(FeeGraphicalType.CURRENCY_ID)
				.addColumn(FeeGraphicalType.OFFICE_ID)
				.setFilter(new FeeMoFilter())
				.getTable();
	}

	private boolean doubleClick(final MouseEvent e) {
		return e.getClickCount() == 2;
	}

	/**
	 * Creation du panel d'actions pour les frais.
	 */
	private JPanel createActionsButtonsPanel() {
		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
				.add(createCharacteristicsButton()).newRow()
				.add(createNewButton()).newRow()
				.add(createDeleteButton()).newRow();

		final JPanel actionPanel = builder.getFilledPanel();
		actionPanel.setName("actionPanel");
		return actionPanel;
	}

	/**
	 * Creation du panel d'associations
	 */
	private JPanel createAssociationsButtonsPanel() {
		final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()

				.add(createAssociationButton(FeeEntityAssociation.PORTFOLIO)).newRow()

				.add(createAssociationButton(FeeEntityAssociation.COMPOSITE)).newRow()

				.add(createAssociationButton(FeeEntityAssociation.SHARE)).newRow();

		final JPanel asoociationsPanel = builder.getFilledPanel();
		asoociationsPanel.setName("associationsPanel");
		return asoociationsPanel;
	}

	/**
	 * Creation des boutons d'associations.
	 */
	private JButton createAssociationButton(final FeeEntityAssociation feeEntityAssociation) {
		// The button follows display-row selections, and the action receives the selected row
		// through moSelected.
		final JMoFrameButton assocButton = new JMoFrameButton(new OpenFeeAssocAction(feeEntityAssociation), FeeGraphicalType.INSTANCE, selectionHandler);
		assocButton.setName("assocButton" + feeEntityAssociation);
		assocButton.setHorizontalAlignment(SwingConstants.LEFT);
		return assocButton;
	}

	/**
	 * The creation dialog works on the shared moSet. The busy cursor is released in the finally
	 * block even if building or showing the dialog fails.
	 */
	private JButton createNewButton() {
		final AbstractAction newFeeAction = new AbstractAction(ATRResource.getStringWithEllipse("dashboard.Create"),
				IconsResource.getImageIcon("button-new")) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				GUIUtils.busyOn(FeesDashboardPanel.this);
				try {
					final FeeCreationDialog dialog = new FeeCreationDialog(moSet, moAccess, FeesDashboardPanel.this);
					dialog.setVisible(true);
				} finally {
					GUIUtils.busyOff(FeesDashboardPanel.this);
				}
			}
		};
		final JButton createFeeBtn = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(newFeeAction).withName("newButton"));
		createFeeBtn.setHorizontalAlignment(SwingConstants.LEFT);
		return createFeeBtn;
	}

	private JButton createDeleteButton() {
		// The delete button is bound to display-row selections and runs DeleteFeeFunctor with the
		// selected row.
		final JButton deleteFeeBtn = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(new ObjectType[] { FeeGraphicalType.INSTANCE }).withIcon(IconsResource.getImageIcon("button-delete"))
				.withLabel(ATRResource.getString("dashboard.Delete")).withSelectionHandler(selectionHandler).withActionFunctor(new DeleteFeeFunctor()).withName("deleteButton"));
		deleteFeeBtn.setHorizontalAlignment(SwingConstants.LEFT);

		return deleteFeeBtn;
	}

	private JButton createCharacteristicsButton() {
		final JMoFrameButton characsButton = new JMoFrameButton(new OpenFeeCharacAction(), FeeGraphicalType.INSTANCE, selectionHandler);
		characsButton.setName("characsButton");
		characsButton.setHorizontalAlignment(SwingConstants.LEFT);
		// The button icon follows the type of the selected fee; it starts with the empty icon
		// before anything is selected.
		selectionHandler.addListener(FeeGraphicalType.INSTANCE, (MoSingleSelectionListener) graphicalFeeMo -> characsButton.setIcon(getGraphicalFeeIcon(graphicalFeeMo)));
		characsButton.setIcon(getGraphicalFeeIcon(null));
		return characsButton;

	}

	/**
	 * The display row carries the same id as its fee row, so the fee row is found by a single key
	 * built from that id and type.
	 */
	private void openCharacteristicsFeeFrame(final ManagedObject feeGraphicalEntityMo) {

		final ManagedObject feeMo = moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, feeGraphicalEntityMo.get(FeeGraphicalType.ID)));
		final ManagedObject frameMo = FeeCharactericticsFrameType.frameMoForEdition(feeMo.get(FeeType.ID));
		FrameManager.open(frameMo);
	}

	private static void registerTableFilterField(final JMoTable table, final JTextField textField) {
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				table.refresh();
			}
		});
	}

	/**
	 * Opens the characteristics of the selected fee, subject to the fees dashboard right; the
	 * selection arrives through moSelected and does nothing while it is null.
	 */
	private class OpenFeeCharacAction extends MoOpenFrameAction {

		private ManagedObject feeMo;

		private OpenFeeCharacAction() {
			putValue(Action.NAME, ATRResource.getStringWithEllipse("dashboard.Characteristics"));
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FEES_DASHBOARD));
		}

		@Override
		public void actionPerformed() {
			if (feeMo == null)
				return;
			openCharacteristicsFeeFrame(feeMo);
		}

		@Override
		public void moSelected(final ManagedObject feeMo) {
			this.feeMo = feeMo;
		}
	}

	/**
	 * Opens the association frame of one kind (portfolio, composite or share) for the selected
	 * fee; the visitor sets the icon and label for that kind, and access depends on the fees
	 * association right.
	 */
	private class OpenFeeAssocAction extends MoOpenFrameAction {

		private ManagedObject feeMo;

		private final FeeEntityAssociation feeEntityAssociation;

		private OpenFeeAssocAction(final FeeEntityAssociation feeEntityAssociation) {
			this.feeEntityAssociation = feeEntityAssociation;

			FeeEntityAssociation.visit(feeEntityAssociation, new FeeEntityTypeVisitor() {

				@Override
				public void visitPortfolio() {
					putValue(Action.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
					putValue(Action.NAME, ATRResource.getString("key.Portfolios") + "...");
				}

				@Override
				public void visitComposite() {
					putValue(Action.SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
					putValue(Action.NAME, ATRResource.getString("gips.composites") + "...");
				}

				@Override
				public void visitShare() {
					putValue(Action.SMALL_ICON, IconRepository.PORTF_SHARE_ICON);
					putValue(Action.NAME, ATRResource.getString("shares") + "...");
				}
			});
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FEES_ASSOCIATION));
		}

		@Override
		public void actionPerformed() {
			if (feeMo == null)
				return;
			// The display row's id is passed to the frame as the fee id, since both ids are equal.
			final ManagedObject frameMo = FeeAssociationsFrameType.frameMo(feeMo.get(FeeGraphicalType.ID), feeEntityAssociation, null);
			FrameManager.open(frameMo);
		}

		@Override
		public void moSelected(final ManagedObject feeMo) {
			this.feeMo = feeMo;
		}
	}

	/**
	 * The row passed to accept is not used; the target is the last display row selected in the
	 * selection handler.
	 */
	private class DeleteFeeFunctor implements MoFunctor {

		@Override
		public void accept(final ManagedObject mo) {
			final ManagedObject grahicalFeeMo = selectionHandler.getLastSelectedMo(FeeGraphicalType.INSTANCE);

			final ManagedObject feeSelectedMo = moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, grahicalFeeMo.get(FeeGraphicalType.ID)));

			String message;
			// Builds a prompt that ends with the fee code in quotes, e.g. a fee with code MGT1
			// gives a message ending in 'MGT1' ?.
			message = ATRResource.getString("objectType.deletionConfirm") + " " + descriptionHandler.getName(FeeType.INSTANCE) + " '" + feeSelectedMo.get(FeeType.CODE)
					+ "' ?";
			final int ret = javax.swing.JOptionPane.showConfirmDialog(FeesDashboardPanel.this, message, ATRResource.getString("Dialog.deletion"),
					javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);
			if (ret == javax.swing.JOptionPane.YES_OPTION) {
				// The fee and its dependants are deleted first, then its display row is removed so
				// it disappears from the table. All deletions stay pending in moSet until commit
				// applies them.
				deleteFee(feeSelectedMo);
				moSet.delete(grahicalFeeMo.getKey());
			}
		}

		/**
		 * Dependants are deleted before the fee itself: associations, then scales, then versions.
		 * Associations come from moSet because they were loaded at start, while scales and
		 * versions are queried because the initial load does not contain them.
		 */
		private void deleteFee(final ManagedObject feeSelectedMo) {
			deleteFeeAssoc(feeSelectedMo);
			loadAndDelete(feeSelectedMo, FeeScaleType.INSTANCE, FeeScaleType.FEE_ID);
			loadAndDelete(feeSelectedMo, FeeVersionType.INSTANCE, FeeVersionType.FEE_ID);

			moSet.delete(feeSelectedMo.getKey());
		}

		private void deleteFeeAssoc(final ManagedObject feeSelectedMo) {

			// Removes every association row in moSet whose fee id equals the deleted fee's id; no
			// association matching means nothing is deleted.
			final List<ManagedObject> mosToDelete = moSet.getAll(FeeAssocType.INSTANCE, new MoFieldFilter(FeeAssocType.FEE_ID, feeSelectedMo.get(FeeType.ID)));

			for (final ManagedObject mo : mosToDelete)
				moSet.delete(mo.getKey());
		}

		private void loadAndDelete(final ManagedObject feeSelectedMo, final ObjectType objectType, final LinkField feeIdField) {
			// The version or scale rows of this fee are read and marked deleted by key. Resetting
			// the type in moSet would drop the deletions pending for a fee deleted earlier.
			final List<ManagedObject> mosToDelete = moAccess.startQuery(objectType, Constraints.equal(feeIdField, feeSelectedMo.get(FeeType.ID))).select(feeIdField).execute();

			for (final ManagedObject mo : mosToDelete)
				moSet.delete(mo.getKey());
		}
	}

	/**
	 * Returns the empty icon for no selection or for a row without a fee type; otherwise the type
	 * visitor chooses the TER, scale or empty icon.
	 */
	private ImageIcon getGraphicalFeeIcon(final ManagedObject graphicalFeeMo) {
		if (graphicalFeeMo == null)
			return IconRepository.EMPTY_ICON;
		final Integer typeId = graphicalFeeMo.get(FeeGraphicalType.TYPE_ID);
		if (typeId == null)
			return IconRepository.EMPTY_ICON;
		final IconFeeTypeVisitor iconFeeTypeVisitor = new IconFeeTypeVisitor();
		TFeeTypeType.visit(typeId, iconFeeTypeVisitor);
		return iconFeeTypeVisitor.icon;
	}

	/**
	 * Collects the icon chosen by TFeeTypeType.visit; the field stays null if no visit method is
	 * called.
	 */
	private static class IconFeeTypeVisitor implements TFeeTypeType.Visitor {

		ImageIcon icon;

		@Override
		public void visitTer() {
			icon = IconRepository.FEE_TER_ICON;
		}

		@Override
		public void visitFeeScales() {
			icon = IconRepository.FEE_SCALE_ICON;
		}

		@Override
		public void visitUndefined() {
			icon = IconRepository.EMPTY_ICON;
		}
	}

	private class FeeGraphicalTypeIconConverter implements IconConverter {

		@Override
		public ImageIcon toIcon(final ManagedObject graphicalFeeMo) {
			return getGraphicalFeeIcon(graphicalFeeMo);
		}

		@Override
		public MoStringifier getStringifier() {
			// Text form of the icon column: an empty string for a null row, the fee scale type's
			// name for scale fees, and the "ter" resource string for any other type.
			return (feeMo, moSet) -> {
				if (feeMo == null)
					return "";

				if (TFeeTypeType.isFeeScale(feeMo.get(FeeGraphicalType.TYPE_ID)))
					return descriptionHandler.getName(FeeScaleType.INSTANCE);

				return ATRResource.getString("ter");
			};
		}
	}

	/**
	 * A row is shown only when it passes all five criteria: name, code, currency, fee type and
	 * office.
	 */
	private class FeeMoFilter implements MoFilter {

		@Override
		public boolean accept(final ManagedObject graphicalFeeMo) {
			return acceptGraphicalMo(graphicalFeeMo, FeeGraphicalType.NAME, nameField) && acceptGraphicalMo(graphicalFeeMo, FeeGraphicalType.CODE, codeField)
					&& acceptGraphicalMo(graphicalFeeMo, FeeGraphicalType.CURRENCY_ID, currenyCombo) && acceptGraphicalMo(graphicalFeeMo, FeeGraphicalType.TYPE_ID, feeTypeCombo)
					&& acceptGraphicalMo(graphicalFeeMo, FeeGraphicalType.OFFICE_ID, officeCombo);
		}

		/**
		 * An empty combo or a null row passes. Otherwise the row's link value must be set and
		 * equal the id of the selected row; e.g. a fee with currency id 3 passes only when the
		 * selected currency's id is 3.
		 */
		private boolean acceptGraphicalMo(final ManagedObject graphicalFeeMo, final LinkField linkField, final JMoComboBox combo) {
			final ManagedObject targetMo = (ManagedObject) combo.getSelectedItem();
			if (targetMo == null)
				return true;

			if (graphicalFeeMo == null)
				return true;

			final Integer valueFiltered = graphicalFeeMo.get(linkField);

			return valueFiltered != null && valueFiltered.equals(targetMo.get(linkField.getTargetType().getIdField()));
		}

		/**
		 * Empty filter text passes every row. Otherwise the field must be non-empty and contain
		 * the text, ignoring case; e.g. filter "abc" keeps a fee named "XABCY" but drops one with
		 * no name.
		 */
		private boolean acceptGraphicalMo(final ManagedObject graphicalFeeMo, final StringField field, final JTextField textField) {
			final String expectedText = textField.getText();
			if (StringUtils.isEmptyString(expectedText))
				return true;

			final String value = graphicalFeeMo.get(field);

			return !StringUtils.isEmptyString(value) && value.toUpperCase().contains(expectedText.toUpperCase());
		}
	}

	/**
	 * Audit button behaviour for each table row: the button is shown and enabled for every row,
	 * has no tooltip and a fixed icon, and its text form is the constant "TRUE".
	 */
	private static class FeeGraphicalAuditActionConverter implements ActionConverter {

		private final JComponent parentPanel;

		private final MoAccess moAccess;

		private final MoSet moSet;

		private FeeGraphicalAuditActionConverter(final MoSet moSet, final MoAccess moAccess, final JComponent parentPanel) {
			this.parentPanel = parentPanel;
			this.moAccess = moAccess;
			this.moSet = moSet;
		}

		@Override
		public void process(final ManagedObject feeGraphicalEntityMo) {

			if (feeGraphicalEntityMo == null)
				return;

			// Affiche le sablier
			GUIUtils.busyOn(parentPanel);
			try {

				// The fee row is looked up by the display row's id, which equals the fee id.
				final ManagedObject feeEntityMo = moSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, feeGraphicalEntityMo.get(FeeGraphicalType.ID)));

				// The versions and scales of this fee are loaded with all columns into the shared
				// moSet, replacing the rows of those types already there, so that the audit panel
				// can read them.
				moSet.reset(FeeVersionType.INSTANCE, moAccess.startQuery(FeeVersionType.INSTANCE, Constraints.equal(FeeVersionType.FEE_ID, feeEntityMo.get(FeeType.ID))).selectAll().execute());
				moSet.reset(FeeScaleType.INSTANCE, moAccess.startQuery(FeeScaleType.INSTANCE, Constraints.equal(FeeScaleType.FEE_ID, feeEntityMo.get(FeeType.ID))).selectAll().execute());

				final FeeAuditPanel feeAuditPanel = new FeeAuditPanel(moAccess, feeEntityMo, FeeType.ID, moSet);
				new DefaultAuditDialog(feeEntityMo.getKey(), feeAuditPanel, parentPanel, moSet).setVisible(true);

			} finally {
				GUIUtils.busyOff(parentPanel);
			}
		}

		@Override
		public boolean hasAction(final ManagedObject feeGraphicalEntityMo) {
			return true;
		}

		@Override
		public boolean isEnabled(final ManagedObject feeGraphicalEntityMo) {
			return true;
		}

		@Override
		public boolean isVisible(final ManagedObject feeGraphicalEntityMo) {
			// toujours afficher le bouton
			return true;
		}

		@Override
		public String getToolTip(final ManagedObject feeGraphicalEntityMo) {
			return null;
		}

		@Override
		public ImageIcon toIcon(final ManagedObject feeGraphicalEntityMo) {
			return IconsResource.getImageIcon("audit.blue.12");
		}

		@Override
		public MoStringifier getStringifier() {
			return (feeGraphicalEntityMo, set) -> "TRUE";
		}
	}

	private boolean isOpenButtonAccessible() {
		return moAccess.isAccessible(TechUnitRightType.FEES_DASHBOARD);
	}
}
