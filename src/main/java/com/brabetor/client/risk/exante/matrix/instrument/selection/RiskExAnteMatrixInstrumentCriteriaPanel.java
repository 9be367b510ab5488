/*
 * Edits the criteria for choosing instruments and shows the classified instruments they produce.
 * The top half has a universe combo box (portfolio, benchmark, or both, defaulting to both), a
 * choice between portfolio classification and a user classification by up to three typology
 * descriptions, and a View button. The bottom half is replaced by a fresh instrument tree on every
 * View press. On construction it loads typology type records from the cache and queries the
 * typology descriptions tied to an instrument column, dropping shared categories. Everything goes
 * into one MoSet that feeds the editors and the tree. View fetches its data through the injected
 * InstrClassifiedMoProvider, while the owner reads back the filter, classification mode,
 * typologies, chosen codes and a summary text.
 */
package com.brabetor.client.risk.exante.matrix.instrument.selection;

import com.brabetor.attrib.client.resources.ATRResource;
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
import com.brabetor.interfaces.risk.operations.exante.InstrumentFilter;
import com.brabetor.metamodel.segmentation.ClassificationDefinition;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;

public class RiskExAnteMatrixInstrumentCriteriaPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final JPanel parentPanel;
    private InstrClassifiedMoProvider instrClassifiedMoProvider;
    /**
     * One set is shared by the editor factory, the typology list and every tree panel; loadData
     * builds it, and the constructor calls loadData before createLayout.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    private JMoEditorFactory editorFactory;
    /**
     * Also serves as the source of both the typology count in the summary and
     * getSelectedTypoDescrMos.
     */
    private JMoSelectedElementList typoDescrList;
    private JRadioButton portfolioClassificationRadioBtn;
    private JRadioButton userClassificationRadioBtn;
    private JPanel instrListPanel;
    /**
     * Null until View is first pressed; getSelectedInstrCodes relies on that to return an empty
     * list.
     */
    private InstrumentsClassifiedTreePanel instrTreePanel;
    private static final int MAX_CATEGORIES = 3;
    private JComboBox universeComboBox;
    /**
     * These labels are both the combo items and the keys the isXxxSelected checks compare with
     * equals, so they must differ; if two resources gave the same text, the earlier check would
     * win.
     */
    public static final String PORTFOLIO_UNIVERSE = ATRResource.getString("ptf.instr");
    public static final String BENCHMARK_UNIVERSE = ATRResource.getString("bench.instr");
    public static final String PORTF_BENCH_UNIVERSE = ATRResource.getString("ptf.and.bench.instr");

    public RiskExAnteMatrixInstrumentCriteriaPanel(final MoAccess moAccess, final JPanel parentPanel) {
        this.moAccess = moAccess;
        this.parentPanel = parentPanel;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // The order matters: createLayout passes moSet to the editor factory and the typology
        // list, so building the layout first would hand them null.
        loadData();
        createLayout();
    }

    protected void createLayout() {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        setLayout(new BorderLayout());
        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.add(createCriteriaMainPanel(), JSplitPane.TOP);
        splitPane.add(createInstrumentsClassifiedPanel(), JSplitPane.BOTTOM);
        // Places the divider 265 pixels from the top, which gives the criteria area that height.
        splitPane.setDividerLocation(265);
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createCriteriaMainPanel() {
        // Three rows: universe, classification, and the View button anchored right in a cell
        // spanning two columns.
        final JPanel criteriaMainPanel = GUIGridPanelBuilder.init()
                .add(createInstrumentPanel())
                .newRow()
                .add(createClassificationPanel())
                .newRow()
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewInstrButton()).getFilledPanel(), 2)
                .getFilledPanel();
        criteriaMainPanel.setName("criteriaMainPanel");
        return criteriaMainPanel;
    }

    private JPanel createClassificationPanel() {
        final JPanel userClassifPanel = createUserClassificationPanel();
        final GUIGridRadioButtonPanelBuilder classifGuiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .enableDisableAllSubComponents();
        final JPanel classifPanel = classifGuiGridRadioButtonPanelBuilder
                .addRadioButton(ATRResource.getString("ptf.classif"),
                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                            @Override
                            public void select(final boolean isSelected) {
                                // Selecting portfolio classification disables the user typology
                                // panel, and deselecting it enables the panel again.
                                JComponentUtils.enableAllComponents(!isSelected, userClassifPanel);
                            }
                        }
                )
                .newRow()
                .addRadioButton(ATRResource.getString("user.classif"), userClassifPanel,
                        new GUIGridRadioButtonPanelBuilder.RadioSelection() {
                            @Override
                            public void select(final boolean isSelected) {
                            }
                        }, true)
                .getPanel(0);
        // Indexes follow the addRadioButton calls: 0 is the portfolio choice and 1 is the user
        // choice.
        portfolioClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(0);
        portfolioClassificationRadioBtn.setName("portfolioClassificationRadioBtn");
        userClassificationRadioBtn = classifGuiGridRadioButtonPanelBuilder.getRadioButton(1);
        userClassificationRadioBtn.setName("userClassificationRadioBtn");
        classifPanel.setName("classifPanel");
        classifPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Classification")));
        return classifPanel;
    }

    private JPanel createInstrumentPanel() {
        String[] items = {PORTFOLIO_UNIVERSE, BENCHMARK_UNIVERSE, PORTF_BENCH_UNIVERSE};
        universeComboBox = new JComboBox<>(items);
        universeComboBox.setName("universeComboBox");
        final JPanel instrPanel = GUIGridPanelBuilder.init()
                .add(universeComboBox)
                .getFilledPanel();
        instrPanel.setName("instrumentPanel");
        // The combined portfolio-and-benchmark universe is the default, matching the BOTH fallback
        // in getInstrumentFilter.
        universeComboBox.setSelectedItem(PORTF_BENCH_UNIVERSE);
        instrPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("instr.universe")));
        return instrPanel;
    }

    private JButton createViewInstrButton() {
        final JButton viewInstrBtn = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewInstrBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Each press queries again and replaces the tree, so any ticks in the previous
                // tree are lost.
                getClassifiedInstrMos();
            }
        });
        viewInstrBtn.setToolTipText(ATRResource.getString("view.instr.classified"));
        return viewInstrBtn;
    }

    public String getResumeText() {
        // Built from resource strings, for example the "ptf.and.bench.instr" text, the
        // "risk.matrix.universe" text, the "with" text, then the user classification label, the
        // "Classification" text and "(2 " followed by the "typologies.label" text and ")".
        return getResumeUniverse() + " " + ATRResource.getString("with") + " " + getResumeClassification();
    }

    private String getResumeClassification() {
        final String textClassif;
        final String categories;
        if (portfolioClassificationRadioBtn.isSelected()) {
            textClassif = portfolioClassificationRadioBtn.getText();
            categories = "";
        } else {
            textClassif = userClassificationRadioBtn.getText();
            int size = typoDescrList.getSelectedMos().size();
            // One typology uses the singular "Category" label, while 0, 2 or 3 use the plural
            // label; the portfolio branch leaves categories empty, so the text then ends with a
            // space.
            if (size == 1) {
                categories = "(" + size + " " + ATRResource.getString("Category") + ")";
            } else {
                categories = "(" + size + " " + ATRResource.getString("typologies.label") + ")";
            }
        }
        return textClassif + " " + ATRResource.getString("Classification") + " " + categories;
    }

    private String getResumeUniverse() {
        final String resume;
        if (isPortfolioUniverseSelected()) {
            resume = PORTFOLIO_UNIVERSE;
        } else if (isBenchmarkUniverseSelected()) {
            resume = BENCHMARK_UNIVERSE;
        } else {
            resume = PORTF_BENCH_UNIVERSE;
        }
        return resume + " " + ATRResource.getString("risk.matrix.universe");
    }

    private boolean isPortfolioUniverseSelected() {
        return PORTFOLIO_UNIVERSE.equals(universeComboBox.getSelectedItem());
    }

    private boolean isBenchmarkUniverseSelected() {
        return BENCHMARK_UNIVERSE.equals(universeComboBox.getSelectedItem());
    }

    public void setInstrClassifiedMoProvider(final InstrClassifiedMoProvider instrClassifiedMoProvider) {
        this.instrClassifiedMoProvider = instrClassifiedMoProvider;
    }

    private void getClassifiedInstrMos() {
        // The provider must have been set by then, or the call fails with a NullPointerException.
        creatreTreePanel(instrClassifiedMoProvider.getMos());
    }

    private void creatreTreePanel(final List<ManagedObject> classifiedInstrMos) {
        // The new tree gets the same moSet and selection handler as the criteria editors.
        instrTreePanel = new InstrumentsClassifiedTreePanel(
                classifiedInstrMos, moSet, selectionHandler, descriptionHandler, parentPanel);
        // Clears the old tree before adding the new one, and revalidate makes the container lay
        // out its new child.
        instrListPanel.removeAll();
        instrListPanel.add(instrTreePanel, BorderLayout.CENTER);
        instrListPanel.revalidate();
    }

    /**
     * Benchmark maps to REFERENCE_ONLY; as in getResumeUniverse, any selection other than the two
     * named universes yields BOTH.
     */
    public InstrumentFilter getInstrumentFilter() {
        if (isPortfolioUniverseSelected()) {
            return InstrumentFilter.PORTFOLIO_ONLY;
        } else if (isBenchmarkUniverseSelected()) {
            return InstrumentFilter.REFERENCE_ONLY;
        } else {
            return InstrumentFilter.BOTH;
        }
    }

    public boolean isPortfolioClassification() {
        return portfolioClassificationRadioBtn.isSelected();
    }

    public List<ManagedObject> getSelectedTypoDescrMos() {
        return typoDescrList.getSelectedMos();
    }

    private JPanel createUserClassificationPanel() {
        // No "all" entry is offered, and at most MAX_CATEGORIES typologies can be picked; every
        // entry shows the same typology icon.
        typoDescrList = JMoSelectedElementListBuilder.init(TypologyDescriptionType.TYPOLOGY_TABLE_NAME, descriptionHandler, moSet)
                .setTitle(ATRResource.getString("select.filter.to.classify.instr"))
                .withoutAllItem()
                .setMaxElements(MAX_CATEGORIES)
                .setIconProvider(new IconProvider() {
                    public Icon getIcon(final ManagedObject typoDescrMo) {
                        return ClassificationIcons.TYPOLOGY_ICON;
                    }
                })
                .getJMoSelectedElementList();
        return GUIGridPanelBuilder.init().add(typoDescrList).getFilledPanel();
    }

    private JPanel createInstrumentsClassifiedPanel() {
        instrListPanel = new JPanel();
        instrListPanel.setLayout(new BorderLayout());
        instrListPanel.setName("instrumentListPanel");
        return instrListPanel;
    }


    @Override
    protected void loadData() {
        // The set starts with the cached typology type records and their language records, built
        // for the user's locale.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{
                        TTypogenTypeType.INSTANCE,
                        TTypogenTypeLgType.INSTANCE
                }))
                .getMoSet();
        loadTypologyDescriptions();
    }

    private void loadTypologyDescriptions() {
        final List<ManagedObject> typoDescMos = moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(TypologyDescriptionType.INSTANCE, getConstraintsForClassificationType()).selectAll()
        });
        // The set holds all queried descriptions while ClassificationDefinition is created from
        // it; the reset below then swaps in the filtered list.
        moSet.reset(new ObjectType[]{TypologyDescriptionType.INSTANCE}, typoDescMos);
        final ClassificationDefinition classificationDefinition = ClassificationDefinition.create(moSet);
        // shared categories cannot be used to classify instruments
        final List<ManagedObject> filteredTypoDescrMos = MoUtils.filter(typoDescMos, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject mo) {
                // Null entries are dropped along with shared categories.
                return mo != null &&
                        !classificationDefinition.isSharedCategory(mo.get(TypologyDescriptionType.TYPOLOGY_DESCR_ID))
                        ;
            }
        });
        moSet.reset(new ObjectType[]{TypologyDescriptionType.INSTANCE}, filteredTypoDescrMos);
    }

    private Constraint getConstraintsForClassificationType() {
        // A description qualifies when either of its instrument column attributes is set.
        return Constraints.or(
                Constraints.isNotNull(TypologyDescriptionType.ATTR_INSTRUMENT_COLUMN_NAME),
                Constraints.isNotNull(TypologyDescriptionType.INSTRUMENT_COLUMN_NAME)
        );
    }

    /**
     * Always reports no pending changes; the owner reads the results through the getters instead
     * of a commit.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Always returns false and stores nothing.
     */
    public boolean commit() {
        return false;
    }

    public List<String> getSelectedInstrCodes() {
        // An empty list is returned both before View has been pressed and when nothing is ticked
        // in the tree.
        if (instrTreePanel == null) {
            return Collections.<String>emptyList();
        }
        final List<ManagedObject> instrClassifMos = instrTreePanel.getSelectedInstrClassifMos();
        if (instrClassifMos.isEmpty()) {
            return Collections.<String>emptyList();
        }
        // keep only the instrument nodes, not the classification nodes
        final List<ManagedObject> selectedInstrMos = MoUtils.filter(instrClassifMos, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject instrClassifMo) {
                // Null entries are skipped as well.
                return instrClassifMo != null && instrClassifMo.get(InstrumentClassificationType.INSTR_ID) != null;
            }
        });
        // Returns the CODE attribute of each remaining instrument row.
        return MoUtils.getValues(selectedInstrMos, InstrumentClassificationType.CODE);
    }


    /**
     * The dialog's SimpleInstrClassifiedMoProvider implements this; getMos is called on each View
     * press.
     */
    interface InstrClassifiedMoProvider {
        List<ManagedObject> getMos();
    }


}
