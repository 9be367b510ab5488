/*
 * A Swing panel for choosing how instruments are classified for an ex-ante risk view: by portfolio
 * classification or by up to three typology descriptions the user picks. Construction first loads
 * typology data into one shared MoSet, then builds a vertical split with the criteria on top and
 * an empty result area below. Pressing View asks an externally supplied provider for classified
 * instrument objects and rebuilds a tree in the lower area from them. Callers then read the chosen
 * mode, the selected typology descriptions and the instrument ids picked in the tree. The provider
 * must be set with setInstrClassifiedMoProvider before View is pressed.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.risk.exante.matrix.instrument.selection.InstrumentsClassifiedTreePanel;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.IconProvider;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.interfaces.risk.operations.exante.InstrumentClassificationType;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

public class RiskExAnteInstrumentCriteriaPanel extends AbstractJMoPanel
{
	private final MoAccess moAccess;
	private final JPanel parentPanel;
	/**
	 * Supplies the classified instrument objects each time View is pressed; it is called directly,
	 * with no null check.
	 */
	private InstrClassifiedMoProvider instrClassifiedMoProvider;
	/**
	 * Shared by the editor factory, the typology list and every tree panel built later; it is
	 * created in loadData.
	 */
	private MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private JMoEditorFactory editorFactory;
	private JMoSelectedElementList typoDescrList;
	private JRadioButton portfolioClassificationRadioBtn;
	private JPanel instrListPanel;
	/**
	 * Stays null until the first View click, and getSelectedInstrIds returns an empty set while it
	 * is null.
	 */
	private InstrumentsClassifiedTreePanel instrTreePanel;

	/**
	 * Caps how many typology descriptions the user may pick for the classification.
	 */
	private static final int MAX_CATEGORIES = 3;

	/**
	 * Implemented by the caller, which decides which classified instruments match the current
	 * criteria.
	 */
	interface InstrClassifiedMoProvider {
		List<ManagedObject> getMos();
	}

	public RiskExAnteInstrumentCriteriaPanel(MoAccess moAccess, JPanel parentPanel) {
		this.moAccess = moAccess;
		this.parentPanel = parentPanel;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		// Data must load first because createLayout hands moSet to the editor factory and the
		// typology list; with the order reversed they would receive null.
		loadData();
		createLayout();
	}

	protected void createLayout() {
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(createCriteriaMainPanel(), JSplitPane.TOP);
		splitPane.add(createInstrumentsClassifiedPanel(), JSplitPane.BOTTOM);
		// Places the divider 265 pixels from the top, leaving the criteria area that tall.
		splitPane.setDividerLocation(265);

		add(splitPane, BorderLayout.CENTER);
	}

	private JPanel createCriteriaMainPanel() {
		JPanel criteriaMainPanel = GUIGridPanelBuilder.init()
			.add(createClassificationPanel())
			.newRow()
			.add(GUIGridPanelBuilder.initAnchorRight().add(createViewInstrButton()).getFilledPanel(), 2)
			.getFilledPanel();
		criteriaMainPanel.setName("criteriaMainPanel");
		return criteriaMainPanel;
	}

	private JPanel createClassificationPanel() {
		final JPanel userClassifPanel = createUserClassificationPanel();
		GUIGridRadioButtonPanelBuilder classifGuiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
			.enableDisableAllSubComponents();
		JPanel classifPanel = classifGuiGridRadioButtonPanelBuilder
			.addRadioButton(
				ATRResource.getString("ptf.classif"),
				new GUIGridRadioButtonPanelBuilder.RadioSelection() {
					@Override
					public void select(boolean isSelected) {
						// Selecting the portfolio option disables the user classification list,
						// and deselecting it re-enables the list, so that list is editable only in
						// user mode.
						JComponentUtils.enableAllComponents(!isSelected, userClassifPanel);
					}
				})
			.newRow()
			.addRadioButton(ATRResource.getString("user.classif"), userClassifPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {
				// Left empty because the portfolio button's callback already switches the user
				// panel on and off.
				@Override
				public void select(boolean isSelected) {
				}
			}, true)
			.getPanel(0);

		// Indices 0 and 1 follow the order in which the two radio buttons were added above.
		portfolioClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(0);
		portfolioClassificationRadioBtn.setName("portfolioClassificationRadioBtn");
		JRadioButton userClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(1);
		userClassificationRadioBtn.setName("userClassificationRadioBtn");
		classifPanel.setName("classifPanel");
		classifPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Classification")));
		return classifPanel;
	}

	private JButton createViewInstrButton() {
		JButton viewInstrBtn = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewInstrBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getClassifiedInstrMos();
			}
		});
		viewInstrBtn.setToolTipText(ATRResource.getString("view.instr.classified"));
		return viewInstrBtn;
	}

	public void setInstrClassifiedMoProvider(InstrClassifiedMoProvider instrClassifiedMoProvider) {
		this.instrClassifiedMoProvider = instrClassifiedMoProvider;
	}

	private void getClassifiedInstrMos() {
		// Each click fetches fresh objects from the provider and rebuilds the tree, so earlier
		// tree selections are lost.
		creatreTreePanel(instrClassifiedMoProvider.getMos());
	}

	/**
	 * Replaces any previous tree in the lower area; revalidate makes Swing redo the layout so the
	 * new tree appears.
	 */
	private void creatreTreePanel(List<ManagedObject> classifiedInstrMos) {
		instrTreePanel = new InstrumentsClassifiedTreePanel(classifiedInstrMos, moSet, selectionHandler, descriptionHandler, parentPanel);
		instrListPanel.removeAll();
		instrListPanel.add(instrTreePanel, BorderLayout.CENTER);
		instrListPanel.revalidate();
	}

	public boolean isPortfolioClassification() {
		return portfolioClassificationRadioBtn.isSelected();
	}

	public List<ManagedObject> getSelectedTypoDescrMos() {
		return typoDescrList.getSelectedMos();
	}

	private JPanel createUserClassificationPanel() {
		// Lists the typology descriptions held in moSet, which loadTypologyDescriptions has
		// already stripped of shared categories; no "all" entry is offered, and at most
		// MAX_CATEGORIES can be chosen.
		typoDescrList = JMoSelectedElementListBuilder.init(TypologyDescriptionType.TYPOLOGY_TABLE_NAME, descriptionHandler, moSet)
			.setTitle(ATRResource.getString("select.filter.to.classify.instr"))
			.withoutAllItem()
			.setMaxElements(MAX_CATEGORIES)
			.setIconProvider(new IconProvider() {
				@Override
				public Icon getIcon(ManagedObject typoDescrMo) {
					// Every entry gets the same typology icon, whatever description it shows.
					return ClassificationIcons.TYPOLOGY_ICON;
				}

			})
			.getJMoSelectedElementList();

		return GUIGridPanelBuilder.init()
			.add(typoDescrList)
			.getFilledPanel();
	}

	private JPanel createInstrumentsClassifiedPanel() {
		instrListPanel = new JPanel();
		instrListPanel.setLayout(new BorderLayout());
		instrListPanel.setName("instrumentListPanel");
		return instrListPanel;
	}

	@Override
	protected void loadData() {
		// Starts the set with the cached generic typology type rows for the current locale;
		// typology descriptions are added next.
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(moAccess.getFromCache(new ObjectType[] { TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE }))
			.getMoSet();
		loadTypologyDescriptions();
	}

	private void loadTypologyDescriptions() {
		// Fetches only descriptions that map to an instrument column, using the OR constraint
		// below.
		List<ManagedObject> typoDescMos = moAccess.runQueries(new MoQuery[] {
			moAccess.startQuery(TypologyDescriptionType.INSTANCE, getConstraintsForClassificationType()).selectAll() });
		// The unfiltered result is put into moSet first because ClassificationDefinition.create
		// reads from moSet; the second reset below then replaces it with the filtered list.
		moSet.reset(new ObjectType[] { TypologyDescriptionType.INSTANCE }, typoDescMos);

		final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);

		// shared categories are excluded from the selectable typology descriptions
		List<ManagedObject> filteredTypoDescrMos = MoUtils.filter(typoDescMos, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				// Null entries are dropped as well as shared categories.
				return mo != null && !classificationDefinition.isSharedCategory(mo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID));
			}
		});
		moSet.reset(new ObjectType[] { TypologyDescriptionType.INSTANCE }, filteredTypoDescrMos);
	}

	private Constraint getConstraintsForClassificationType() {
		// A description qualifies when either instrument column name is set, for example one with
		// only INSTRUMENT_COLUMN_NAME filled.
		return Constraints.or(
			Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
			Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME));
	}

	/**
	 * Always false: this panel only collects criteria for callers to read and holds nothing to
	 * save.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Always false for the same reason; nothing is written back.
	 */
	public boolean commit() {
		return false;
	}

	public Set<Integer> getSelectedInstrIds() {
		// No tree exists before the first View click, so there are no selected ids yet.
		if (instrTreePanel == null) {
			return Collections.emptySet();
		}
		List<ManagedObject> instrClassifMos = instrTreePanel.getSelectedInstrClassifMos();
		if (instrClassifMos.isEmpty()) {
			return Collections.emptySet();
		}

		// Keeps only classification rows that carry an instrument id; rows without one cannot
		// contribute an id.
		List<ManagedObject> selectedInstrMos = MoUtils.filter(instrClassifMos, new MoFilter() {
			@Override
			public boolean accept(ManagedObject instrClassifMo) {
				return instrClassifMo != null && instrClassifMo.get(InstrumentClassificationType.INSTR_ID) != null;
			}
		});

		// The HashSet removes duplicates, so two selected rows that both carry instrument id 7
		// give a set holding 7 once.
		return new HashSet<Integer>(MoUtils.getValues(selectedInstrMos, InstrumentClassificationType.INSTR_ID));
	}
}
