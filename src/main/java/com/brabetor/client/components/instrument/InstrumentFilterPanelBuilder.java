/*
 * Assembles a grid panel of instrument filter controls in one of two layouts, chosen by the
 * factory method used. Both layouts share a name text field that triggers a refresh on every key
 * release. The instrument-types layout adds category and system-type combos and also listens for
 * data-control rule selections, calling update then refresh. The additional-filters layout adds a
 * single instrument-type combo. Every combo refreshes when its selection changes. Callers may
 * append more rows through add and newRow, then call getPanel to get the sized panel. The getters
 * expose the controls so callers can read the filter values inside their refresh.
 */
package com.brabetor.client.components.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InstrumentFilterPanelBuilder {

	/**
	 * A refresh callback that can also receive the data-control rule MO that was selected. The
	 * rule selection listener calls update before refresh.
	 */
	public interface RefreshFunctorWithUpdateMo extends RefreshFunctor {

		void update(ManagedObject dataControlGenericRuleMo);

		/**
		 * A no-op implementation for callers that need no refresh behavior.
		 */
		public static final RefreshFunctorWithUpdateMo NOTHING = new RefreshFunctorWithUpdateMo() {
			@Override
			public void update(ManagedObject dataControlGenericRuleMo) {}

			@Override
			public void refresh() {}
		};
	}

	private final JMoEditorFactory editorFactory;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final RefreshFunctorWithUpdateMo refreshFunctor;
	/**
	 * Chooses both the controls that are built and the title and height used in getPanel.
	 */
	private final boolean forInstrumentTypes;
	/**
	 * The category and system-type combos are created only in instrument-types mode, and the
	 * instrument-type combo only in additional-filters mode. The getter for a combo not built in
	 * the current mode returns null.
	 */
	private JMoComboBox instrCategoryComboBox;
	private JMoComboBox sysInstrTypeComboBox;
	private JMoComboBox instrTypeComboBox;
	private final JTextField instrNameTextField = new JTextField();

	private final GUIGridPanelBuilder builder;
	/**
	 * Set only in getPanel: 100 for the titled layout, 70 otherwise.
	 */
	private int height;

	public static InstrumentFilterPanelBuilder initForInstrumentTypes(JMoEditorFactory editorFactory, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, RefreshFunctorWithUpdateMo refreshFunctor) {
		return new InstrumentFilterPanelBuilder(editorFactory, descriptionHandler, selectionHandler, refreshFunctor, true);
	}

	public static InstrumentFilterPanelBuilder initForAdditionnalFilters(JMoEditorFactory editorFactory, MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, RefreshFunctorWithUpdateMo refreshFunctor) {
		return new InstrumentFilterPanelBuilder(editorFactory, descriptionHandler, selectionHandler, refreshFunctor, false);
	}

	private InstrumentFilterPanelBuilder(JMoEditorFactory editorFactory, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler,
			RefreshFunctorWithUpdateMo refreshFunctor, boolean forInstrumentTypes) {
		this.editorFactory = editorFactory;
		this.descriptionHandler = descriptionHandler;
		this.selectionHandler = selectionHandler;
		this.refreshFunctor = refreshFunctor;
		this.forInstrumentTypes = forInstrumentTypes;
		builder = GUIGridPanelBuilder.init();
		// The controls are added to the builder during construction, before any caller rows from
		// add or newRow.
		if (forInstrumentTypes) {
			addForInstrumentTypes();
		} else {
			addForAdditionnalFilters();
		}
	}

	public JMoComboBox getInstrCategoryComboBox() {
		return instrCategoryComboBox;
	}

	public JMoComboBox getSysInstrTypeComboBox() {
		return sysInstrTypeComboBox;
	}

	public JMoComboBox getInstrTypeComboBox() {
		return instrTypeComboBox;
	}

	public JTextField getInstrNameTextField() {
		return instrNameTextField;
	}

	public JPanel getPanel() {
		JPanel instrumentFilterPanel;
		if (forInstrumentTypes) {
			// The titled panel uses the localized "instrumentFilters" string. The two-row layout
			// needs 100 pixels, while the untitled single-row layout fits in 70.
			instrumentFilterPanel = builder.getFilledPanel(ATRResource.getString("instrumentFilters"));
			height = 100;
		} else {
			instrumentFilterPanel = builder.getFilledPanel();
			height = 70;
		}
		// The width is fixed at 600 in both modes.
		JComponentUtils.resizeComponent(instrumentFilterPanel, new Dimension(600, height));
		return instrumentFilterPanel;
	}

	public InstrumentFilterPanelBuilder add(String label, JComponent component) {
		// Returns this, so calls can be chained while the labeled component is appended to the
		// current row.
		builder.add(label, component);
		return this;
	}

	public GUIGridPanelBuilder newRow() {
		// Returns the underlying grid builder rather than this, so calls chained after it go
		// directly to the grid.
		return builder.newRow();
	}

	private void addForInstrumentTypes() {
		// The selection listener is attached before the combos are created. It exists only in this
		// mode.
		initKeyListener();
		refreshWhenDataChange();
		instrCategoryComboBox = createCombo(editorFactory, TInstrCategoryTypeType.ID, "instrCategoryComboBox", refreshFunctor);
		sysInstrTypeComboBox = createCombo(editorFactory, TSysInstrTypeType.ID, "sysInstrTypeComboBox", refreshFunctor);
		// Produces three rows: category, then system type, then name. Labels come from the field
		// names held by the description handler.
		builder.add(descriptionHandler.getName(TInstrumentTypeType.INSTR_CATEGORY_TYPE_ID), instrCategoryComboBox).newRow()
				.add(descriptionHandler.getName(TInstrumentTypeType.SYS_INSTR_TYPE_ID), sysInstrTypeComboBox)
				.newRow().add(descriptionHandler.getName(TInstrumentTypeType.EXT_NAME), instrNameTextField);
	}

	private void addForAdditionnalFilters() {
		initKeyListener();
		instrTypeComboBox = createCombo(editorFactory, TInstrumentTypeType.ID, "instrTypeComboBox", refreshFunctor);
		// Both controls share one row, because newRow is not called between them.
		builder.add(descriptionHandler.getName(ATTRInstrumentType.INSTR_TYPE_ID), instrTypeComboBox)
				.add(descriptionHandler.getName(TInstrumentTypeType.EXT_NAME), instrNameTextField);
	}

	private void initKeyListener() {
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Fires on every key release, including keys that do not change the text, so each
				// one causes a refresh.
				refreshFunctor.refresh();
			}
		};
		instrNameTextField.addKeyListener(keyListener);
		instrNameTextField.setName("instrNameTextField");
	}

	private void refreshWhenDataChange() {
		selectionHandler.addListener(DataControlGenericRuleType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject dataControlGenericRuleMo) {
				// A null selection, such as a cleared selection, is ignored, so the last rule
				// passed to update stays in effect.
				if (dataControlGenericRuleMo != null) {
					// Runs update before refresh so the refresh already sees the new rule.
					refreshFunctor.update(dataControlGenericRuleMo);
					refreshFunctor.refresh();
				}
			}
		});
	}

	private static JMoComboBox createCombo(JMoEditorFactory editorFactory, IntegerField field, String name, RefreshFunctorWithUpdateMo refreshFunctor) {
		// Offers every MO through MoFilter.ALL. Any selection change refreshes the view through
		// the lambda, and setName lets the component be looked up by name.
		JMoComboBox combo = editorFactory.getSelectionComboBox(field, MoFilter.ALL, true, mo -> refreshFunctor.refresh());
		combo.setName(name);
		return combo;
	}

}
