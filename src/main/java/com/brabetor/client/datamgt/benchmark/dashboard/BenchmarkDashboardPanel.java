/*
 * Builds the benchmark dashboard. It loads benchmarks and cached currency data into one MoSet and
 * shows them in a filterable table with history, type icon, name, code and currency columns, with
 * a buttons panel beside the table. The MoSet and the selection handler are shared by the table,
 * its filter, the buttons panel, the audit converter and the commit functor of the characteristics
 * frame, so changes made through any of them count in isModified and commit. The constructor must
 * run loadData before createLayout, and the layout must build the filter panel before the table,
 * because each step reads fields set by the step before it.
 */
package com.brabetor.client.datamgt.benchmark.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Implements benchmark dashboard
 */
public class BenchmarkDashboardPanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Holds the queried benchmarks plus the cached valuation point, currency and TCurrencyLgType
     * objects; the same instance is handed to the table, filter, buttons panel and functors, so
     * reassigning it after layout would leave them working on the earlier set.
     */
    private MoSet moSet;
    /**
     * Assigned in createTablePanel, which runs after createFilterPanel, so listeners created for
     * the filter fields can fire while this is still null.
     */
    private JMoTable benchTable;

    //Filter for Name,Code and Currency.
    private JTextField codeTextField;
    private JTextField nameTextField;
    private JTextField currencyTextField;
    private JCheckBox showClosingBenchmarkCheckBox;


    public BenchmarkDashboardPanel(MoAccess moAccess, boolean isRightReadOnly) {
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // Must come before createLayout, which passes moSet to the table, the filter and the
        // buttons panel.
        loadData();
        createLayout();
    }

    @Override
    protected void loadData() {
        // One benchmark query limited by BenchmarkConstraints selects only the five fields that
        // the table, filter and renderers read; the currency types are added from cache because
        // BenchmarkFilter builds its currency lookup from this set, and the currency filter would
        // reject every benchmark if they were missing.
        moSet = MoSetBuilder.init()
                .addAll(moAccess.runQueries(moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get())
                        .select(BenchmarkType.BENCH_NAME)
                        .select(BenchmarkType.BENCH_CODE)
                        .select(BenchmarkType.CURRENCY_ID)
                        .select(BenchmarkType.BENCHMARK_TYPE)
                        .select(BenchmarkType.CLOSING_DATE)
                ))
                .addAll(moAccess.getFromCache(
                        TValuationPointType.INSTANCE,
                        TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE))
                .getMoSet();
    }

    @Override
    public boolean isModified() {
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Returns false without calling applyChanges when nothing changed; otherwise returns
        // applyChanges' result, using the default audit comment.
        if (isModified()) {
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        }
        return false;
    }

    protected void createLayout() {
        setLayout(new GridBagLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        // The filter panel is built first because the table's BenchmarkFilter is constructed from
        // the text fields and check box that createFilterPanel assigns.
        mainPanel.add(createFilterPanel(), BorderLayout.NORTH);
        mainPanel.add(createTablePanel(), BorderLayout.CENTER);
        mainPanel.add(BenchmarkDashboardButtonPanel.createButtonsPanel(selectionHandler, moAccess, moSet, isRightReadOnly), BorderLayout.EAST);
        // A single grid cell with weight 1.0 in both directions and BOTH fill lets the main panel
        // stretch with this panel, keeping a 5 pixel margin on every side.
        add(mainPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    // --------------------------------------------------------------------------------------- //
    // ---------------------------------------  Filter ------------------------------------- //
    // --------------------------------------------------------------------------------------- //
    private JPanel createFilterPanel() {
        this.codeTextField = createTextField("codeFilter");
        this.nameTextField = createTextField("nameFilter");
        this.currencyTextField = createTextField("currencyFilter");
        this.showClosingBenchmarkCheckBox = createShowClosedBenchmarkCheckBox();
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(BenchmarkType.BENCH_NAME), nameTextField)
                .add(descriptionHandler.getName(BenchmarkType.BENCH_CODE), codeTextField)
                .add(ATRResource.getString("columnName.Currency"), currencyTextField)
                .newRow().insertBlank().add(showClosingBenchmarkCheckBox, 3);
        JPanel filterPanel = builder.getFilledPanel();
        //Resize components
        JComponentUtils.resizeComponent(nameTextField, new Dimension(200, (int) nameTextField.getPreferredSize().getHeight()));
        JComponentUtils.resizeComponent(codeTextField, new Dimension(200, (int) codeTextField.getPreferredSize().getHeight()));
        JComponentUtils.resizeComponent(currencyTextField, new Dimension(80, (int) currencyTextField.getPreferredSize().getHeight()));
        filterPanel.setName("filterPanel");
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
        return filterPanel;
    }

    private JCheckBox createShowClosedBenchmarkCheckBox() {
        JCheckBox showClosedBenchmarksCheckBox = new JCheckBox();
        showClosedBenchmarksCheckBox.setName("showClosedBenchmarks");
        showClosedBenchmarksCheckBox.setSelected(false);
        showClosedBenchmarksCheckBox.setText(ATRResource.getString("showClosedBenchmarks"));
        showClosedBenchmarksCheckBox.setPreferredSize(new Dimension(200, (int) showClosedBenchmarksCheckBox.getPreferredSize().getHeight()));
        // Ticking or unticking refilters the table so closed benchmarks appear or vanish; the null
        // check covers events that arrive before the table is built.
        showClosedBenchmarksCheckBox.addActionListener(e -> {
            if (benchTable != null) {
                benchTable.refresh();
            }
        });
        return showClosedBenchmarksCheckBox;
    }

    private JTextField createTextField(String name) {
        JTextField textField = new JTextField();
        textField.setName(name);
        // Each caret move, including every typed character, refilters the table through
        // BenchmarkFilter, which reads the field text live; benchTable has to be set before this
        // fires.
        textField.addCaretListener(e -> benchTable.refresh());
        return textField;
    }

    // -------------------------------------------------------------------------------------------- //
    // --------------------------------------- Benchmarks table  ----------------------------------//
    // -------------------------------------------------------------------------------------------- //


    private JScrollPane createTablePanel() {
        // One renderer instance is shared by the three colored columns, so name, code and currency
        // of a closed benchmark all render the same way.
        BenchmarkDashboardTableRendererParameters dashboardTableRendererParameters = new BenchmarkDashboardTableRendererParameters();
        // Columns are added in this order: history button, type icon, name, code, currency;
        // sortOnNextColumn is called just before the name column is added.
        benchTable = JMoTableBuilder.init(BenchmarkType.INSTANCE,
                moSet,
                selectionHandler,
                descriptionHandler,
                MoStatusProvider.NULL,
                isRightReadOnly)
                .setFilter(new BenchmarkFilter(showClosingBenchmarkCheckBox, moSet, currencyTextField, codeTextField, nameTextField))
                .addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"), new BenchmarkDashboardAuditActionConverter(this, moAccess, moSet))
                .addIconColumn("", new BenchmarkTypeIconConverter())
                .sortOnNextColumn()
                .addColorColumn(BenchmarkType.BENCH_NAME, dashboardTableRendererParameters)
                .addColorColumn(BenchmarkType.BENCH_CODE, dashboardTableRendererParameters)
                .addColorColumn(ATRResource.getString("currency"), BenchmarkType.CURRENCY_ID, dashboardTableRendererParameters)
                .getTable();
        // Counting columns in the order the builder added them, 0 is the history button, 1 the
        // type icon and 4 the currency column; reordering the builder calls means changing these
        // indexes.
        TableUtils.resizeIconColumn(benchTable, 0);
        TableUtils.resizeIconColumn(benchTable, 1);
        TableUtils.fixSizeColumn(benchTable, 4, 100);
        benchTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click with a row selected opens the frame, and the frame then
                // takes the benchmark from the shared selection handler rather than from the
                // clicked point.
                if (e.getClickCount() == 2 && BenchmarkDashboardPanel.this.benchTable.getSelectedRow() > -1) {
                    BenchmarkDashboardPanel.showBenchCharacPanel(BenchmarkDashboardPanel.this.selectionHandler, BenchmarkDashboardPanel.this.moSet);
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(benchTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Benchmarks")));
        return scrollPane;
    }

    // -------------------------------------------------------------------------------------------- //
    // ------------------------------------------ Other ----------------------------------------- //
    // -------------------------------------------------------------------------------------------- //
    public static void showBenchCharacPanel(MoSelectionHandler selectionHandler, MoSet moSet) {
        // Uses the last selected benchmark, and does nothing when there is none.
        ManagedObject benchMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
        if (benchMo != null) {
            // The frame is keyed by BENCH_ID; its functor writes the committed benchmark back into
            // the shared moSet so the dashboard shows the new values.
            ManagedObject frameMo = BenchmarkFrameType.frameMo(benchMo.get(BenchmarkType.BENCH_ID), new OnBenchmarkCharacCommitFunctor(moSet));
            FrameManager.open(frameMo);
        }
    }

    /**
     * Returns whether the given benchmark has not expired
     */
    public static boolean benchmarkIsNotClosed(ManagedObject benchMo) {
        Date benchmarkClosingDate = benchMo.get(BenchmarkType.CLOSING_DATE);
        Date today = new Date();
        // A null closing date means open; otherwise the benchmark is open only while its closing
        // date is after the current time. For example, a closing date of yesterday counts as
        // closed, so the filter hides it unless the check box is ticked and the renderer shows it
        // grey and italic.
        return benchmarkClosingDate == null || DateUtils.isAfter(benchmarkClosingDate, today);
    }

    // -------------------------------------------------------------------------------------------- //
    // ----------------------------------------- Renderers -------------------------------------- //
    // -------------------------------------------------------------------------------------------- //
    private static class BenchmarkDashboardTableRendererParameters implements RendererParameters {
        @Override
        public Style getStyle(ManagedObject benchMo) {
            // Evaluated once per getStyle call, so the returned Style keeps the closed state as of
            // that call.
            final boolean benchmarkIsClosed = !benchmarkIsNotClosed(benchMo);
            return new Style() {
                @Override
                public Color getForegroundColor(boolean isSelected) {
                    // The selection flag is ignored: closed rows are grey whether selected or not,
                    // and open rows get a null color.
                    return benchmarkIsClosed ? Color.GRAY : null;
                }

                @Override
                public Color getBackgroundColor() {
                    return null;
                }

                @Override
                public int getFontStyle() {
                    // Closed rows use italic and open rows plain; both the color and the font
                    // depend on the same flag.
                    return benchmarkIsClosed ? Font.ITALIC : Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null;
                }

                @Override
                public Border getCellSelectionBorder() {
                    return null;
                }

                @Override
                public boolean isFullyFilled() {
                    return false;
                }
            };
        }
    }

    private static class BenchmarkTypeIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(ManagedObject benchmarkMo) {
            if (benchmarkMo == null) return null;
            // Only a BENCHMARK_TYPE of 1 gets the icon; any other value returns no icon.
            if (IntegerUtils.equals(1, benchmarkMo.get(BenchmarkType.BENCHMARK_TYPE))) {
                return IconRepository.BENCHMARK_BOB_ICON;
            }
            return null;
        }

        @Override
        public MoStringifier getStringifier() {
            // Gives the icon column its text: type 1 maps to the bob resource key and every other
            // type to the standard key.
            return (mo, moSet) -> {
                if (mo == null) return null;
                boolean blendOfBlend = mo.get(BenchmarkType.BENCHMARK_TYPE).equals(1);
                return ATRResource.getString(blendOfBlend ? "benchmarkDashboardPanel.benchType.bob" : "benchmarkDashboardPanel.benchType.standard");
            };
        }
    }
}// End class BenchmarkDashboardPanel
