/*
 * Provides an editing panel for report delivery settings, with a delivery-type picker and a list
 * on the left and an editor for the chosen entry on the right. The constructor loads every
 * delivery-related object into one shared MoSet, and the editors, lists, validation and commit all
 * work on that set. Picking a type in the combo reaches moSelected, which rebuilds the list and
 * editor area for that type around a fresh selection handler. On commit, status checks run first,
 * then file-system and portal paths are trimmed, and then the pending changes are applied. A
 * registered listener rebases the set when mail templates or mailing lists change elsewhere, and
 * clears mail references to any that were deleted.
 */
package com.brabetor.attrib.client.panels.reporting.delivery;

import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ConfirmationDeletion;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoComponentCreationListener;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailTemplateType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailingListType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryOnTheFlyType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeLgType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Display and allow to modify all the elements from 
 * "TDeliveryType, RepDeliveryFileSystem, RepDeliveryMail, RepDeliveryPrinter,
 * RepDeliveryMailTemplate"
 */
public class DeliveryListPanel extends AbstractJMoPanel implements
		MoSelectionListener {

	/**
	 * Lower-left area. moSelected empties it and refills it with the list, plus a toolbar for the
	 * types that get one, each time a delivery type is chosen.
	 */
	private final JPanel deliveryListPanel = new JPanel(new BorderLayout());
	/**
	 * Right-hand area holding the editors for the chosen type. Its titled border is reset to that
	 * type's display name each time it is rebuilt.
	 */
	private final JPanel deliveryCharacteristicPanel = new JPanel(
			new GridBagLayout());
	/**
	 * Gives access to queries, id generation, change listeners, the description handler and
	 * applying changes.
	 */
	private final MoAccess moAccess;

	/**
	 * Selection handler of the delivery types
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Holds every loaded delivery object and all pending edits. It is assigned only in loadData
	 * and shared with every list, editor and listener built here.
	 */
	private MoSet moSet;

	/**
	 * Assigned in createDeliverySelectionPanel rather than in the constructor, so it stays null
	 * until createLayout has run.
	 */
	private MoDescriptionHandler descriptionHandler;

	/**
	 * Captured by the component creation listener when the mail editor builds its mailing-list
	 * combo. It is never cleared afterwards, so it stays non-null even after another type is
	 * shown.
	 */
	private JMoComboBox mailingListCombo;
	/**
	 * Captured the same way when the mail editor builds its template combo. The changes listener
	 * only resets template objects once this is non-null.
	 */
	private JMoComboBox templateCombo;
	/**
	 * Replaced on every call to moSelected, so each delivery type gets its own list selection.
	 * selectEntity and the frame buttons use whichever instance exists when they run.
	 */
	private MoSelectionHandler deliverySelectionHandler;

	/**
	 * Combo of the delivery type selection
	 */
	private JMoComboBox deliveryTypeCombo;

	/**
	 * If we have not the right to modify the panel
	 */
	private final boolean isRightReadOnly;

	/**
	 * Validates only the file-system, mail, printer and portal types. On-the-fly entries are not
	 * checked before commit.
	 */
	private final MoSetStatusHandler statusHandler;

	/**
	 * Registered at the end of the constructor and removed only by dispose.
	 */
	private final ChangesListener listener;

	/**
	 * Constructeur
	 * 
	 * @param moAccess
	 *            gestionnaire d'acces aux ME
	 * @param isRightReadOnly
	 *            Vrai si on ne peut pas tout faire
	 */
	DeliveryListPanel(MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean isRightReadOnly) {
		// The read-only flag must be stored first, because moSelected and the add action read it
		// later.
		this.isRightReadOnly = isRightReadOnly;
		this.moAccess = moAccess;
		this.selectionHandler = selectionHandler;
		listener= new ChangesListener();
		// Must run before createLayout, because the editor factories built there bind to moSet.
		loadData();

		// Besides building the split pane, this assigns descriptionHandler and selects the first
		// delivery type.
		createLayout();

		// Built after createLayout because it needs the descriptionHandler that createLayout
		// assigned. Earlier, that field would still be null.
		statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {
				RepDeliveryFileSystemType.INSTANCE,
				RepDeliveryMailType.INSTANCE, RepDeliveryPrinterType.INSTANCE,
				RepDeliveryBPortalType.INSTANCE }, true, descriptionHandler);
		
		// Registered last, once moSet exists, because the listener's callbacks rebase and update
		// moSet.
		moAccess.registerChangesListener(listener);
	}

	/**
	 * Builds a horizontal split: delivery selection on the left and the characteristics editor on
	 * the right.
	 */
	protected void createLayout() {
		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// A weight of 0.4 gives the left side 40% of any extra width when the pane is resized. For
		// example, 100 extra pixels add 40 on the left and 60 on the right.
		split.setResizeWeight(0.4);
		split.setOneTouchExpandable(true);
		split.setContinuousLayout(true);

		// The JSplitPane.LEFT and RIGHT constraints fix each side, so the order of these two add
		// calls does not matter.
		split.add(deliveryCharacteristicPanel, JSplitPane.RIGHT);
		split.add(createDeliverySelectionPanel(), JSplitPane.LEFT);
		// Sets the starting divider position to 250 pixels from the left edge.
		split.setDividerLocation(250);

		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	/**
	 * Create the delivery type list selection panel
	 */
	private JPanel createDeliverySelectionPanel() {
		// Stored in the field here because later panel builders, commit and the status handler all
		// use it.
		descriptionHandler = moAccess.getDescriptionHandler();
		// The last argument is false, where moSelected passes isRightReadOnly at the same
		// position. The type picker is built the same way whatever the user's rights.
		JMoEditorFactory fullAccessFactory = new JMoEditorFactory(moSet,
				selectionHandler, descriptionHandler, false);

		// The filter hides the undefined entry by comparing ID values. Any delivery type whose ID
		// equals the undefined entry's ID is left out of the combo.
		deliveryTypeCombo = fullAccessFactory
				.getSelectionComboBox(TDeliveryTypeType.NAME, mo -> {
					if (!mo.get(TDeliveryTypeType.ID).equals(
							TDeliveryTypeType.MO_UNDEFINED
									.get(TDeliveryTypeType.ID))) {
						return true;
					} else {
						return false;
					}
				}, false, new SelectionChange.Default(
						TDeliveryTypeType.INSTANCE, selectionHandler));

		// Registered before the first index is selected below, so that initial selection can reach
		// moSelected and fill both panels.
		selectionHandler.addListener(TDeliveryTypeType.INSTANCE, this);

		JPanel deliverySelectionPanel = new JPanel(new GridBagLayout());
		// Row 0 holds the label (no weight) and the combo, which has weightx 1 and takes the extra
		// width.
		deliverySelectionPanel
				.add(fullAccessFactory.getLabel(TDeliveryTypeType.NAME),
						new GridBagConstraints(0, 0, 1, 1, 0, 0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5,
										5, 5), 0, 0));
		deliverySelectionPanel.add(deliveryTypeCombo, new GridBagConstraints(1,
				0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Row 1 spans both columns with weightx and weighty of 1, so the delivery list takes all
		// remaining space.
		deliverySelectionPanel.add(deliveryListPanel, new GridBagConstraints(0,
				1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// Selects the first entry that passed the filter, which runs moSelected through the
		// selection handler.
		deliveryTypeCombo.setSelectedIndex(0);
		return deliverySelectionPanel;
	}

	/**
	 * Runs eight select-all queries in one runQueries call and adds the on-the-fly type's built-in
	 * initial objects, which come from the type rather than from a query. The result replaces
	 * moSet.
	 */
	@Override
	protected void loadData() {

		moSet = MoSetBuilder.init(moAccess.getLocale())

				.addAll(moAccess
						.runQueries(moAccess.startQuery(
								TDeliveryTypeType.INSTANCE).selectAll(),
								moAccess.startQuery(
										TDeliveryTypeLgType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryFileSystemType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryPrinterType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryMailType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryMailTemplateType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryMailingListType.INSTANCE)
										.selectAll(), moAccess.startQuery(
										RepDeliveryBPortalType.INSTANCE)
										.selectAll()))
				.addAll(RepDeliveryOnTheFlyType.INSTANCE.getInitialMos())
				.getMoSet();
	}

	@Override
	public boolean isModified() {
		// True as soon as moSet holds any pending create, update or delete.
		return moSet.containsChanges();
	}

	@Override
	public boolean commit() {
		// Refreshed first so the messages reflect the edits made since the last check.
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			// Shows the problems in a status dialog and returns false, leaving every change
			// pending in moSet so the user can correct it.
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(),
					descriptionHandler, this).get().showDialog();

			return false;
		} else {
			// Trims PATH values on created and updated entries before saving. Without this,
			// surrounding whitespace would be stored as typed.
			moSet.safeVisitChanges(new TrimPathChangeSetVisitor());
			// The result of applyChanges becomes the result of commit.
			return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
		}
	}

	/**
	 * Called when a type is selected
	 * 
	 * @param deliveryTypeMo
	 *            ManagedObject of TDeliveryType selected
	 */
	@Override
	public void moSelected(ManagedObject deliveryTypeMo) {

		// Clears both panels before rebuilding, so content from the previously chosen type never
		// remains.
		deliveryListPanel.removeAll();
		deliveryCharacteristicPanel.removeAll();
		// A new handler for each type keeps a selection made in one type's list from carrying over
		// to another type's editors.
		deliverySelectionHandler = new MoSelectionHandler();

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
				deliverySelectionHandler, moAccess.getDescriptionHandler(),
				isRightReadOnly);
		// Keeps references to the mail template and mailing list combos as the factory creates
		// them, so the changes listener can tell whether they exist.
		editorFactory.setListener(new JMoComponentCreationListener() {

			@Override
			public void newComponentCreated(Field field,
					JMoComboBox component) {
				if (field.equals(RepDeliveryMailType.MAILING_LIST_ID)) {
					mailingListCombo = component;
				} else if (field.equals(RepDeliveryMailType.MAIL_TEMPLATE_ID)) {
					templateCombo = component;
				}
			}
		});

		// Each branch compares keys with one known delivery type. A key that matches none of them,
		// such as the undefined entry, leaves both panels empty.
		if (TDeliveryTypeType.MO_FILE_SYSTEM.getKey().equals(
				deliveryTypeMo.getKey())) {
			createListPanelContent(RepDeliveryFileSystemType.INSTANCE,
					deliverySelectionHandler, editorFactory);
			createDeliveryFileSystemPanelContent(editorFactory);
		}
		if (TDeliveryTypeType.MO_MAIL.getKey()
				.equals(deliveryTypeMo.getKey())) {
			createListPanelContent(RepDeliveryMailType.INSTANCE,
					deliverySelectionHandler, editorFactory);
			createDeliveryMailPanelContent(editorFactory);
		}

		if (TDeliveryTypeType.MO_PRINTER.getKey().equals(
				deliveryTypeMo.getKey())) {
			createListPanelContent(RepDeliveryPrinterType.INSTANCE,
					deliverySelectionHandler, editorFactory);
			createDeliveryPrinterPanelContent(editorFactory);
		}

		if (TDeliveryTypeType.MO_B_PORTAL.getKey().equals(
				deliveryTypeMo.getKey())) {
			createListPanelContent(RepDeliveryBPortalType.INSTANCE,
					deliverySelectionHandler, editorFactory);
			createDeliveryBPortalPanelContent(editorFactory);
		}

		if (TDeliveryTypeType.MO_ON_THE_FLY.getKey().equals(
				deliveryTypeMo.getKey())) {
			createListPanelContent(RepDeliveryOnTheFlyType.INSTANCE,
					deliverySelectionHandler, editorFactory);
			createDeliveryOnTheFlyPanelContent(editorFactory);
		}

		// Needed after removeAll and add, so the layout is recomputed for the new components.
		revalidate();
	}

	@Override
	public void mosSelected(ManagedObject[] mos) {
		moSelected(null);

	}

	/**
	 * Create list selection panel for the deliveries
	 * 
	 * @param deliveryType
	 *            ObjectType of the delivery to list
	 * @param deliverySelectionHandler
	 * @param editorFactory
	 */
	private void createListPanelContent(ObjectType deliveryType,
			MoSelectionHandler deliverySelectionHandler,
			JMoEditorFactory editorFactory) {

		// The list shows every object of the given type in moSet. Selecting a row updates
		// deliverySelectionHandler, which the editors built by the same factory follow.
		JMoList deliveryList = JMoList.init(deliveryType, moSet,
				moAccess.getDescriptionHandler(), deliverySelectionHandler)
				.get();

		// Portal and on-the-fly entries get no add or delete toolbar, so entries of those types
		// cannot be created or removed from this panel.
		if (!RepDeliveryBPortalType.INSTANCE.equals(deliveryType)
				&& !RepDeliveryOnTheFlyType.INSTANCE.equals(deliveryType)) {
			JToolBar toolBar = new JToolBar();
			toolBar.add(createAddButton(deliveryType, editorFactory));
			toolBar.add(createDeleteButton(deliveryType,
					deliverySelectionHandler, editorFactory));
			deliveryListPanel.add(toolBar, BorderLayout.NORTH);
		}
		// Added in CENTER so the list takes the space left below the optional toolbar.
		deliveryListPanel.add(new JScrollPane(deliveryList), BorderLayout.CENTER);

	}
	
	/**
	 * Create the content to modify the "TDeliveryFileSystem" of the 
	 * selected delivery
	 * 
	 * @param editorFactory
	 */
	private void createDeliveryFileSystemPanelContent(
			JMoEditorFactory editorFactory) {
		// Fixed at 150 by 75 pixels for its minimum and preferred size, so the description area
		// never collapses to one line.
		JComponent description = editorFactory
				.getEditor(RepDeliveryFileSystemType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));

		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(editorFactory.getLabel(RepDeliveryFileSystemType.NAME),
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getEditor(RepDeliveryFileSystemType.NAME),
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getLabel(RepDeliveryFileSystemType.DESCRIPTION),
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		// The description spans rows 1 and 2 with weighty 0.5. The path field and the glue below
		// take weight 1 each, so the path area and the filler get twice the description's share of
		// extra height.
		panel.add(editorFactory.getEditor(RepDeliveryFileSystemType.DESCRIPTION),
				new GridBagConstraints(1, 1, 1, 2, 0, 0.5,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getLabel(RepDeliveryFileSystemType.PATH),
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(editorFactory.getJMoPathField(RepDeliveryFileSystemType.PATH),
				new GridBagConstraints(1, 3, 1, 2, 0.1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		// Invisible filler in rows 5 and 6 that absorbs leftover vertical space and keeps the
		// fields near the top.
		panel.add(Box.createGlue(), new GridBagConstraints(1, 5, 1, 2, 0.1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5,
						5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(panel, new GridBagConstraints(0, 0, 1,
				1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		// The border title comes from the delivery type's stringified name, not from a fixed
		// string.
		MoStringifier stringifier = descriptionHandler
				.getStringifier(TDeliveryTypeType.INSTANCE);

		String name = stringifier.toString(TDeliveryTypeType.MO_FILE_SYSTEM,
				moSet);

		deliveryCharacteristicPanel.setBorder(BorderFactory
				.createTitledBorder(name));
	}

	/**
	 * Create the content to modify the "TDeliveryBPortal" of the selected
	 * delivery
	 * 
	 * @param editorFactory
	 */
	private void createDeliveryBPortalPanelContent(
			JMoEditorFactory editorFactory) {
		
		// Every editor created while this functor is set is read-only. Here that covers the name
		// and description of portal entries.
		editorFactory.setReadOnlyFunctor(() -> true);
		JComponent description = editorFactory
				.getEditor(RepDeliveryBPortalType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));

		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(editorFactory.getLabel(RepDeliveryBPortalType.NAME),
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getEditor(RepDeliveryBPortalType.NAME,false,true),
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getLabel(RepDeliveryBPortalType.DESCRIPTION),
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(editorFactory.getEditor(RepDeliveryBPortalType.DESCRIPTION,false,true),
				new GridBagConstraints(1, 1, 1, 2, 0, 0.5,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getLabel(RepDeliveryBPortalType.PATH),
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		// Restored before the path field is created, so only the path stays editable, subject to
		// the factory's read-only flag.
		editorFactory.setReadOnlyFunctor(ReadOnlyFunctor.NULL);
		panel.add(editorFactory.getJMoPathField(RepDeliveryBPortalType.PATH),
				new GridBagConstraints(1, 3, 1, 2, 0.1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(Box.createGlue(),
				new GridBagConstraints(1, 5, 1, 2, 0.1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(panel, new GridBagConstraints(0, 0, 1,
				1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		MoStringifier stringifier = descriptionHandler
				.getStringifier(TDeliveryTypeType.INSTANCE);

		// Titles the editor area with the portal delivery type's display name.
		String name = stringifier.toString(TDeliveryTypeType.MO_B_PORTAL,
				moSet);

		deliveryCharacteristicPanel.setBorder(BorderFactory
				.createTitledBorder(name));
	}


	/**
	 * Builds a view of on-the-fly entries in which the name and description editors are created
	 * while the functor forces read-only. Unlike the file-system and portal views, it has no path
	 * row, so rows 3 and 4 stay empty above the glue.
	 */
	private void createDeliveryOnTheFlyPanelContent(
			JMoEditorFactory editorFactory) {
		
		// Makes the name and description editors read-only for on-the-fly entries.
		editorFactory.setReadOnlyFunctor(() -> true);
		JComponent description = editorFactory
				.getEditor(RepDeliveryOnTheFlyType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));

		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(editorFactory.getLabel(RepDeliveryOnTheFlyType.NAME),
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getEditor(RepDeliveryOnTheFlyType.NAME,false,true),
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5, 5), 0, 0));

		panel.add(editorFactory.getLabel(RepDeliveryOnTheFlyType.DESCRIPTION),
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		panel.add(editorFactory.getEditor(RepDeliveryOnTheFlyType.DESCRIPTION,false,true),
				new GridBagConstraints(1, 1, 1, 2, 0, 0.5,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));


		// Resets the factory's functor to ReadOnlyFunctor.NULL once the read-only editors exist,
		// so later editors from this factory are not forced read-only.
		editorFactory.setReadOnlyFunctor(ReadOnlyFunctor.NULL);
		
		panel.add(Box.createGlue(),
				new GridBagConstraints(1, 5, 1, 2, 0.1, 1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(panel, new GridBagConstraints(0, 0, 1,
				1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		MoStringifier stringifier = descriptionHandler
				.getStringifier(TDeliveryTypeType.INSTANCE);

		String name = stringifier.toString(TDeliveryTypeType.MO_ON_THE_FLY,
				moSet);

		deliveryCharacteristicPanel.setBorder(BorderFactory
				.createTitledBorder(name));
	}

	/**
	 * Create the content to modify the "TDeliveryPrinter" of the 
	 * selected delivery
	 * 
	 * @param editorFactory
	 */
	private void createDeliveryPrinterPanelContent(
			JMoEditorFactory editorFactory) {

		JComponent description = editorFactory
				.getEditor(RepDeliveryPrinterType.DESCRIPTION);
		description.setMinimumSize(new Dimension(150, 75));
		description.setPreferredSize(new Dimension(150, 75));

		// The grid builder places label and editor pairs row by row. The description is added as a
		// separate label and editor with an extra argument of 3, so it lays out differently from
		// the name and printer-name rows.
		JPanel panel = GUIGridPanelBuilder
				.init()
				.add(editorFactory, RepDeliveryPrinterType.NAME)
				.newRow()
				.add(editorFactory
						.getLabel(RepDeliveryPrinterType.DESCRIPTION))
				.add(description, 3).newRow()
				.add(editorFactory, RepDeliveryPrinterType.PRINTER_NAME)
				.newRow().getFilledPanel();

		deliveryCharacteristicPanel.add(panel, new GridBagConstraints(0, 0, 1,
				1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));

		MoStringifier stringifier = descriptionHandler
				.getStringifier(TDeliveryTypeType.INSTANCE);

		String name = stringifier
				.toString(TDeliveryTypeType.MO_PRINTER, moSet);

		deliveryCharacteristicPanel.setBorder(BorderFactory
				.createTitledBorder(name));
	}

	/**
	 * Create the content to modify the "TDeliveryMail" and the
	 * "TDeliveryMailTemplate" of the selected delivery
	 * 
	 * @param editorFactory
	 */
	private void createDeliveryMailPanelContent(JMoEditorFactory editorFactory) {

		// The mail layout is added straight to the characteristics panel, not to a nested panel.
		// It uses rows 0 and 1 here and rows 3 and 4 in the helpers, and row 2 stays empty.
		deliveryCharacteristicPanel.add(editorFactory
				.getLabel(RepDeliveryMailType.NAME), new GridBagConstraints(0,
				0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// The name editor is fixed at 250 by 22 pixels, and fill NONE keeps that size even though
		// its column has weightx 1.
		deliveryCharacteristicPanel.add(getResizedComponent(editorFactory
				.getEditor(RepDeliveryMailType.NAME), new Dimension(250, 22)),
				new GridBagConstraints(1, 0, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(editorFactory
				.getLabel(RepDeliveryMailType.DESCRIPTION),
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
		// The description editor is 250 by 80 pixels and spans columns 1 and 2. With HORIZONTAL
		// fill it can widen beyond its preferred width.
		deliveryCharacteristicPanel.add(getResizedComponent(editorFactory
				.getEditor(RepDeliveryMailType.DESCRIPTION), new Dimension(250,
				80)), new GridBagConstraints(1, 1, 2, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		// Both helpers place their components at explicit grid cells, so their call order does not
		// change the layout.
		createMailTemplateComponents(editorFactory);
		createMailingLIstComponents(editorFactory);

		MoStringifier stringifier = descriptionHandler
				.getStringifier(TDeliveryTypeType.INSTANCE);

		// Titles the editor area with the mail delivery type's display name.
		String name = stringifier.toString(TDeliveryTypeType.MO_MAIL, moSet);

		deliveryCharacteristicPanel.setBorder(BorderFactory
				.createTitledBorder(name));

	}

	/**
	 * Create the necessary component to perform the association with a
	 * MailTemplate
	 * 
	 * @param editorFactory
	 */
	private void createMailTemplateComponents(JMoEditorFactory editorFactory) {
		// Creating this editor fires newComponentCreated, which stores the combo in templateCombo
		// for the changes listener.
		JComponent mailTemplateCombo = getResizedComponent(editorFactory
				.getEditor(RepDeliveryMailType.MAIL_TEMPLATE_ID, false),
				new Dimension(250, 22));

		deliveryCharacteristicPanel.add(editorFactory.getLabel(RepDeliveryMailType.MAIL_TEMPLATE_ID),
				new GridBagConstraints(0, 3, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(mailTemplateCombo,
				new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		

		// Column 2 of row 3 holds a button that opens the mail template frame next to the combo.
		deliveryCharacteristicPanel.add(createViewMailTemplateButton(),
				new GridBagConstraints(2, 3, 1, 1, 1, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Create the necessary component to perform the association with a
	 * MailingList
	 * 
	 * @param editorFactory
	 */
	private void createMailingLIstComponents(JMoEditorFactory editorFactory) {
		// Creating this editor fires newComponentCreated, which stores the combo in
		// mailingListCombo.
		JComponent mailingLIstCombo = getResizedComponent(editorFactory
				.getEditor(RepDeliveryMailType.MAILING_LIST_ID, false),
				new Dimension(250, 22));

		deliveryCharacteristicPanel.add(editorFactory.getLabel(RepDeliveryMailType.MAILING_LIST_ID),
				new GridBagConstraints(0, 4, 1, 1, 0, 0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

		deliveryCharacteristicPanel.add(mailingLIstCombo,
				new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		// This button is the only component in the mail layout with a non-zero weighty.
		// GridBagLayout therefore gives all extra height to row 4, and the NORTHWEST anchors keep
		// the fields at the top.
		deliveryCharacteristicPanel.add(createViewMailingListButton(),
				new GridBagConstraints(2, 4, 1, 1, 1, 0.1,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 5), 0, 0));

	}

	/**
	 * Create a JMoFrameButton to open the mailing lists
	 */
	private JMoFrameButton createViewMailingListButton() {
		// Built with the deliverySelectionHandler current at creation, which is the one moSelected
		// has just created. The reporting mailing-list right is passed to the action along with
		// the icon and moAccess.
		return new JMoFrameButton(new ReportingOpenFrameAction(
				RepDeliveryMailingListType.INSTANCE,
				RepDeliveryMailingListType.ID, deliverySelectionHandler,
				IconsResource.getImageIcon("mailingList"), moAccess,
				TechUnitRightType.REPORTING_MAILING_LIST),
				RepDeliveryMailingListType.INSTANCE, deliverySelectionHandler);
	}

	/**
	 * Create a JMoFrameButton to open the mail templates
	 */
	private JMoFrameButton createViewMailTemplateButton() {
		// Same pattern as the mailing-list button, but for mail templates, using the reporting
		// mail-template right.
		return new JMoFrameButton(new ReportingOpenFrameAction(
				RepDeliveryMailTemplateType.INSTANCE,
				RepDeliveryMailTemplateType.ID, deliverySelectionHandler,
				IconsResource.getImageIcon("courriel"), moAccess,
				TechUnitRightType.REPORTING_MAIL_TEMPLATE),
				RepDeliveryMailTemplateType.INSTANCE, deliverySelectionHandler);
	}

	/**
	 * Setting maximum, minimum and preferred to one dimension keeps a fixed size under any layout.
	 * The same component is returned so calls can be nested inline.
	 */
	private JComponent getResizedComponent(JComponent component,
			Dimension dimension) {
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
		component.setPreferredSize(dimension);
		return component;
	}

	/**
	 * Create a delete button to delete the selected element
	 * 
	 * @param deliveryType
	 * @param deliverySelectionHandler
	 * @param editorFactory
	 * @return the delete button
	 */
	private JMoButton createDeleteButton(final ObjectType deliveryType,
			MoSelectionHandler deliverySelectionHandler,
			final JMoEditorFactory editorFactory) {
		// The button acts on the object selected in deliverySelectionHandler and passes it to
		// CheckDeletionFunctor, which first checks for output links that still point to it.
		return editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(deliveryType)
				.withSelectionHandler(deliverySelectionHandler)
				.withActionFunctor(new CheckDeletionFunctor(deliveryType))
				.withIcon(IconsResource.getImageIcon("button-delete"))
				.withTooltip(ATRResource.getString("button.Remove"))
				.withName("deleteDeliveryButton"));
	}

	/**
	 * Create a add button to add an element
	 * 
	 * @param deliveryType
	 * @param editorFactory
	 * 
	 * @return JButton the newButton
	 * 
	 */
	private JButton createAddButton(final ObjectType deliveryType,
			final JMoEditorFactory editorFactory) {

		// Asks for a name that is unique under the type's naming field. A null answer means the
		// user cancelled and nothing is created.
		CustomAbstractAction createAction = new CustomAbstractAction() {
			@Override
			public void actionPerformed() {
				StringField namingField = TypeStringifiers
						.getNamingField(deliveryType);
				String typeName = descriptionHandler.getName(deliveryType);
				String deliveryName = MoGuiUtils.askForANewName(
						DeliveryListPanel.this, typeName, null, moSet,
						deliveryType, namingField);

				if (deliveryName == null) {
					return;
				}
				// Draws one new id from moAccess for this type and builds a single-field key from
				// it.
				final Key key = KeyBuilder.createSingle(deliveryType, moAccess
						.getNextId(deliveryType, 1));
				// The object is created first, so the following update of its naming field has a
				// target. Both remain pending until commit.
				moSet.create(key);
				moSet.update(key, namingField, deliveryName);
			}
			
			// Combines the requested state with the rights flag, so in read-only mode the button
			// stays disabled whatever the caller passes.
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly && newValue);
			}
		};

		// The empty label makes this an icon-only button with a tooltip.
		JButton newButton = editorFactory.getJButton(JButtonBuilder.init()
				.withAbstractAction(createAction).withLabel("")
				.withIcon(IconsResource.getImageIcon("button-new"))
				.withTooltip(ATRResource.getString("button.New") + "..."));
		// Gives the button a fixed component name, as the delete button also has.
		newButton.setName("newDeliveryButton");
		return newButton;
	}

	/**
	 * Must be called when the panel is discarded, so the changes listener stops touching moSet.
	 */
	void dispose() {
		moAccess.unregisterChangesListener(listener);
	}

	/**
	 * Switches the type combo to the type matching objectType, which rebuilds the panels through
	 * moSelected, and then selects the object in the new list.
	 */
	public void selectEntity(ObjectType objectType, Integer id) {
		try {
			// Looked up before the combo changes, so a missing key stops the method before the
			// view switches.
			ManagedObject mo = moSet
					.getMo(KeyBuilder.createSingle(objectType, id));
			if (RepDeliveryFileSystemType.INSTANCE.equals(objectType)) {
				deliveryTypeCombo.getModel().setSelectedItem(
						TDeliveryTypeType.MO_FILE_SYSTEM);
			}
			if (RepDeliveryMailType.INSTANCE.equals(objectType)) {
				deliveryTypeCombo.getModel().setSelectedItem(
						TDeliveryTypeType.MO_MAIL);
			}
			if (RepDeliveryPrinterType.INSTANCE.equals(objectType)) {
				deliveryTypeCombo.getModel().setSelectedItem(
						TDeliveryTypeType.MO_PRINTER);
			}
			if (RepDeliveryBPortalType.INSTANCE.equals(objectType)) {
				deliveryTypeCombo.getModel().setSelectedItem(
						TDeliveryTypeType.MO_B_PORTAL);
			}
			if (RepDeliveryOnTheFlyType.INSTANCE.equals(objectType)) {
				deliveryTypeCombo.getModel().setSelectedItem(
						TDeliveryTypeType.MO_ON_THE_FLY);
			}
			// Read after the combo change on purpose, because moSelected has just replaced
			// deliverySelectionHandler with the instance bound to the new list. Any exception from
			// these steps is caught and the method ends without further action.
			deliverySelectionHandler.select(mo);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs when the delete button is pressed. It refuses to delete a delivery that generation
	 * output links still reference, and otherwise passes the object on for confirmed deletion.
	 */
	private class CheckDeletionFunctor implements MoFunctor {
		private final ObjectType deliveryType;
		private final Integer deliveryTypeID;
		private final IntegerField deliveryIDField;

		private CheckDeletionFunctor(ObjectType deliveryType) {
			this.deliveryType = deliveryType;
			// Maps the object type to its ID field and to the matching delivery-type ID constant.
			// The delete button exists only for file-system, mail and printer entries, so the else
			// branch handles file-system entries.
			if (RepDeliveryMailType.INSTANCE.equals(deliveryType)) {
				deliveryIDField = RepDeliveryMailType.ID;
				deliveryTypeID = TDeliveryTypeType.DELIVERY_MAIL_ID;
			} else if (RepDeliveryPrinterType.INSTANCE.equals(deliveryType)) {
				deliveryIDField = RepDeliveryPrinterType.ID;
				deliveryTypeID = TDeliveryTypeType.DELIVERY_PRINTER_ID;

			} else {
				deliveryIDField = RepDeliveryFileSystemType.ID;
				deliveryTypeID = TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID;

			}
		}

		@Override
		public void accept(ManagedObject mo) {
			try {
				// Counts the output links whose delivery id equals this object's ID and whose
				// delivery type id equals the mapped constant. Only the link ID column is
				// selected, because only the row count is used.
				List list = moAccess.startQuery(
						RepGenerationOutputLinkType.INSTANCE,
						Constraints.and(Constraints.equal(
								RepGenerationOutputLinkType.DELIVERY_ID,
								mo.get(deliveryIDField)), Constraints.equal(
								RepGenerationOutputLinkType.DELIVERY_TYPE_ID,
								deliveryTypeID)))
						.select(RepGenerationOutputLinkType.ID).execute();
				int externalLinkCount = list.size();
				// For example, two matching links produce a warning that names the delivery type,
				// the count "2" and the link type. The method then returns and nothing is deleted.
				if (externalLinkCount != 0) {
					String message = ATRResource.getMessage(
							"msg.check.deletion", new Object[] {
									descriptionHandler.getName(deliveryType),
									StringUtils.toString(externalLinkCount),
									descriptionHandler
											.getName(RepGenerationOutputLinkType.INSTANCE) });
					JOptionPane.showMessageDialog(DeliveryListPanel.this,
							message, GUIResource
									.getGuiString("moGuiUtils.WarningType"),
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// With no links left, the object is handed to ConfirmationDeletion built around a
				// DeleteMoFunctor on moSet, which asks before deleting.
				ConfirmationDeletion functor = new ConfirmationDeletion(
						new DeleteMoFunctor(moSet), DeliveryListPanel.this,
						descriptionHandler);
				functor.accept(mo);
			} catch (Exception e) {
				// Any failure, including a failed query, is shown as a warning dialog, and nothing
				// is deleted.
				JOptionPane.showMessageDialog(DeliveryListPanel.this, e
						.getLocalizedMessage(), GUIResource
						.getGuiString("moGuiUtils.WarningType"),
						JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	/**
	 * Acts as both the listener and its own filter, so only changes to mail templates and mailing
	 * lists reach changesOccured.
	 */
	private class ChangesListener implements MoChangesListener ,MoChangesListener.ChangesFilter{
		private final Set<ObjectType> requestedObjectTypes = new HashSet<>();
		
		private ChangesListener(){
			requestedObjectTypes.add(RepDeliveryMailTemplateType.INSTANCE);
			requestedObjectTypes.add(RepDeliveryMailingListType.INSTANCE);
		}
		
		@Override
		public void changesOccured(Changes changes) {
			// Rebases moSet on the external changes before the delete keys are processed, so the
			// lookups below see current data.
			moSet.rebase(changes);
			
			// Both updates run on every notification. With no deleted keys they only reset the
			// objects of the types whose combo exists.
			updateTemplatesChanges(changes.getDeleteKeys(RepDeliveryMailTemplateType.INSTANCE));
			updateMailingListChanges(changes.getDeleteKeys(RepDeliveryMailingListType.INSTANCE));
			DeliveryListPanel.this.revalidate();

		}



		@Override
		public ChangesFilter getFilter() {
			return this;
		}

		@Override
		public boolean shouldPropagate(Key key, ManagedObject initialMo) {
			// Passes a change on only when its key's object type is one of the two registered
			// types.
			return requestedObjectTypes.contains(key.getObjectType());
		}
		
		private void updateTemplatesChanges(Collection<Key> deleteKeys){
			// Skipped until the mail editor has created the template combo at least once. It then
			// resets the template objects in moSet to the set's current templates.
			if (templateCombo != null) {
				moSet.reset(
						new ObjectType[] { RepDeliveryMailTemplateType.INSTANCE },
						moSet.getAll(RepDeliveryMailTemplateType.INSTANCE));

			}
			if (deleteKeys.isEmpty()) {
				return;
			}

			// For each deleted template, every mail delivery that refers to it gets a null
			// template reference. For example, deleting template 7 clears MAIL_TEMPLATE_ID on each
			// mail whose value was 7. These updates remain pending changes in moSet.
			for (Key deleteKey : deleteKeys) {
				MoList mos = moSet.find(RepDeliveryMailType.INSTANCE,
						RepDeliveryMailType.MAIL_TEMPLATE_ID,
						deleteKey.getValue(RepDeliveryMailTemplateType.ID));

				for (ManagedObject mo : mos) {
					moSet.update(mo.getKey(), RepDeliveryMailType.MAIL_TEMPLATE_ID, null);
				}
			}
		}
		
		private void updateMailingListChanges(Collection<Key> deleteKeys){
			// Skipped until the mail editor has created the mailing-list combo. It then resets the
			// mailing-list objects in moSet the same way as for templates.
			if (mailingListCombo != null) {
				moSet.reset(
						new ObjectType[] { RepDeliveryMailingListType.INSTANCE },
						moSet.getAll(RepDeliveryMailingListType.INSTANCE));

			}
			if (deleteKeys.isEmpty()) {
				return;
			}

			// Clears MAILING_LIST_ID on each mail delivery that referenced a deleted mailing list.
			// These updates remain pending until commit.
			for (Key deleteKey : deleteKeys) {
				MoList mos = moSet.find(RepDeliveryMailType.INSTANCE,
						RepDeliveryMailType.MAILING_LIST_ID, deleteKey
								.getValue(RepDeliveryMailingListType.ID));

				for (ManagedObject mo : mos) {
					moSet.update(mo.getKey(), RepDeliveryMailType.MAILING_LIST_ID, null);
				}
			}
		}
				
	}
	
	/**
	 * Used only by commit before changes are applied. Creates and updates trim the PATH of
	 * file-system and portal entries, and deletes are ignored because no value is stored for them.
	 */
	private class TrimPathChangeSetVisitor implements ChangeSetVisitor {

		@Override
		public void visitCreate(Key moKey, FieldValueSet fieldValues,
				int changeCount) {
			trimPath(moKey);

		}

		@Override
		public void visitDelete(Key moKey) {
		}

		@Override
		public void visitUpdate(Key moKey, FieldValueSet fieldValues,
				int changeCount) {
			trimPath(moKey);
		}
		
		/**
		 * Reads the current path from moSet and writes the trimmed value back. For example, "
		 * out/reports  " becomes "out/reports". Objects of other types are left unchanged.
		 */
		private void trimPath(Key moKey) {
			if (RepDeliveryFileSystemType.INSTANCE.equals(moKey.getObjectType())) {
				String path = moSet.findMo(moKey).get(RepDeliveryFileSystemType.PATH);
				moSet.update(moKey,
						RepDeliveryFileSystemType.PATH, StringUtils.trim(path));
			}else if(RepDeliveryBPortalType.INSTANCE.equals(moKey.getObjectType())) {
				String path = moSet.findMo(moKey).get(RepDeliveryBPortalType.PATH);
				moSet.update(moKey,
						RepDeliveryBPortalType.PATH, StringUtils.trim(path));
			}
		}
	}
}
