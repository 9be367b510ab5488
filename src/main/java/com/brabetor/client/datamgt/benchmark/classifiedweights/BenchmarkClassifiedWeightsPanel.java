/*
 * Lets the user pick a classification, a date and a sharing option for one benchmark, then runs an
 * official-numbers operation on a worker thread and shows the aggregated weights as a tree table.
 * The constructor first loads all reference objects into one shared MoSet, then builds the
 * selection widgets bound to that set, then presets them. The calculation button reads the last
 * choices recorded in the selection handler. Results replace the aggregated-data objects in the
 * MoSet on the Swing thread, and the tree is rebuilt from that set. Groups linked to the matched
 * calculation definition show in blue, and in bold in the weight column.
 */
package com.brabetor.client.datamgt.benchmark.classifiedweights;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.classification.GroupOrderSorter;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.interfaces.eqafia.operations.AggregatedBenchmarkDataType;
import com.brabetor.interfaces.eqafia.operations.BenchmarkOfficialNumbersOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.internaltypology.TOptionOfficialNumbersType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class BenchmarkClassifiedWeightsPanel extends JPanel {

    private static final Log LOG = LogFactory.getLog(BenchmarkClassifiedWeightsPanel.class);
   
    /**
     * Text colour for associated groups, used by both the tree labels and the weight column.
     */
    private static final Color BLUE_COLOR=new Color(56,150,255);
       
    private final Integer benchId;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Single store shared by the combos, the tree table and the Excel export; loadWeights swaps
     * only its aggregated-data objects.
     */
    private MoSet moSet;
    private GUIDateComboBox dateSelectionCombo;
    private JMoComboBox classificationComboBox;
    private JMoComboBox optionComboBox;
    private final JPanel weightTreePanel = new JPanel(new BorderLayout());
    private InfiniteProgressPanel glassPane;
    /**
     * Calculation date returned by the last operation that produced results; it stays null until
     * then and feeds the table's border title.
     */
    private Date calculDate;
    /**
     * Starts empty so renderers can call isGroupAssociated before any calculation; it is written
     * on the worker thread and read by renderers on the Swing thread.
     */
    private Set<Integer> associatedGroupIds=Collections.emptySet();
    
    BenchmarkClassifiedWeightsPanel(Integer benchId, MoAccess moAccess) {
        this.benchId = benchId;
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        // The order matters: createLayout builds its combos from moSet, and initComponentSelection
        // selects items in combos that createLayout creates.
        loadData();
        createLayout();
        initComponentSelection();
    }

    private void loadData() {
        //Chargement des paramètres de classification du benchmark
        MoList paramMos = moAccess.startQuery(BenchmarkUdGroupParamType.INSTANCE, Constraints.equal(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId)).selectAll().execute();
        List<Integer> classifIds = MoUtils.getValues(paramMos, BenchmarkUdGroupParamType.UD_SEGMENT_ID);
        // The set holds the initial option types, the benchmark's parameter rows, its
        // classifications with their names in the locale's language, its calculation definitions
        // for later date matching, and the benchmark row that getBenchMo reads.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(TOptionOfficialNumbersType.INSTANCE.getInitialMos()) // --Chargement des types d'options possible de partage
                .addAll(paramMos)
                //--Chargement des classifications associées au bench
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.in(UdSegmentType.ID, classifIds)).selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(Constraints.in(UdSegmentLgType.UD_SEGMENT_ID, classifIds), Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE,moAccess.getLocale().getLanguage()))).selectAll(),
                        // --Chargement des date de la definition de calcul
                        moAccess.startQuery(BenchmarkDefinitionType.INSTANCE, Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId)).select(BenchmarkDefinitionType.END_DATE),
                        moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId)).selectAll()
                )).getMoSet();
    }

    /**
     * Création du layout (combo des classifications + date + tree des poids)
     */
    private void createLayout() {
        setLayout(new BorderLayout());
        

        // The factory binds each combo to moSet and to selectionHandler, so picking an item
        // records it as the last selected object of its type for the view button to read.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        Locale locale = moAccess.getLocale();

        //Création combo date des poids à afficher
        dateSelectionCombo = new GUIDateComboBox(locale);
        dateSelectionCombo.setName("Date");
        
        //Création de la combo des classifications
        classificationComboBox = editorFactory.getSelectionComboBox(UdSegmentType.EXT_NAME, MoFilter.ALL, false, new SelectionChange.Default(UdSegmentType.INSTANCE, selectionHandler));
        //Création de la combo des types d'options de partage
        optionComboBox = editorFactory.getSelectionComboBox(TOptionOfficialNumbersType.EXT_CODE, MoFilter.ALL, false, new SelectionChange.Default(TOptionOfficialNumbersType.INSTANCE, selectionHandler));

        JPanel selectionPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(UdSegmentType.INSTANCE), classificationComboBox)
                .add(ATRResource.getString("Date"), dateSelectionCombo).newRow()
                .add(descriptionHandler.getName(TOptionOfficialNumbersType.INSTANCE), optionComboBox)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel(),3)
                .resizeAllComboBox()
                .getFilledPanel();

        selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString( "Selection.Criteria")));
        add(selectionPanel, BorderLayout.NORTH);
        
        weightTreePanel.setName("weightTreePanel");
        add(weightTreePanel,BorderLayout.CENTER);

        JComponentUtils.resizeComponent(classificationComboBox, new Dimension(300, 20));
        
        //Canvas d'attente
        glassPane = new InfiniteProgressPanel();
    }
    
    
    /**
     * Création bouton de calcul des benchmark officiel number puis affichage tree table résultat
     */
    private JButton createViewButton() {
        JButton viewButton = new JButton(ATRResource.getString("button.Calcul"), IconsResource.getImageIcon("action.running"));
        // The date is checked before the classification; each failed check shows a message and
        // returns before the button is disabled.
        viewButton.addActionListener(e -> {
            ManagedObject classifMo=selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
            ManagedObject optionMo=selectionHandler.getLastSelectedMo(TOptionOfficialNumbersType.INSTANCE);
            Date date = dateSelectionCombo.getDate();
            if (date == null) {
                JOptionPane.showMessageDialog(BenchmarkClassifiedWeightsPanel.this, ATRResource.getString("Message.UnknownDate"));
                return;
            }            
            if(classifMo==null){
                JOptionPane.showMessageDialog(BenchmarkClassifiedWeightsPanel.this, ATRResource.getString("NoSegmentationSelected") );
                return;
            }
            
            // The button stays disabled until the finally block re-enables it, so this button can
            // start only one calculation at a time.
            viewButton.setEnabled(false);
            weightTreePanel.removeAll();
            
            // The operation runs off the event thread so the UI stays responsive, and every Swing
            // change made from this thread goes through invokeLater.
            Thread thread=new Thread(()->{
                try{
                    //démarre le canvas d'attente
                    SwingUtilities.invokeLater(this::startGlassPane);
                    // charge les données officials number
                    loadWeights(classifMo.get(UdSegmentType.ID), optionMo.get(TOptionOfficialNumbersType.ID),date);
                } catch (Exception ex) {
                    // Any failure is logged and shown to the user; the finally block still refreshes
                    // the tree, which then shows whatever moSet holds for the aggregated data.
                    LOG.error(ex);
                    SwingUtilities.invokeLater(() -> ExceptionDialog.showException(ex));
                } finally {
                    // invokeLater runs tasks in submission order, so this cleanup runs after the
                    // MoSet resets queued by loadWeights and builds the tree from their final
                    // content.
                    SwingUtilities.invokeLater(() -> {
                        glassPane.stop();
                        //affiche l'arbre résultat
                        updateWeightsTreePanel(classifMo.get(UdSegmentType.ID));
                        viewButton.setEnabled(true);
                    });
                }
            });
            thread.start();    
        });
        viewButton.setName("viewBtn");
        return viewButton;
    }
    
    /**
     * Démarrage du canvas d'attente
     */
    private void startGlassPane(){
        // The panel was emptied on click but keeps its last laid-out size, so the progress canvas
        // covers the same area the tree used.
        Dimension size=weightTreePanel.getSize();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();
        weightTreePanel.removeAll();
        weightTreePanel.add(glassPane);
    }
    
    /**
     * Chargement des données
     * @param classifId id de la classification
     * @param mode mode d'option
     * @param selectedDate date sélectionnée dans le combo date
     */
    private void loadWeights( Integer classifId, Integer mode, Date selectedDate) {
         // Only aggregated-data objects are replaced; the reference data loaded at construction is
         // left as is.
         ObjectType[] updatedTypes={AggregatedBenchmarkDataType.INSTANCE};
         
         // Clearing first means an empty or failed run leaves no weights from a previous
         // calculation in the tree.
         SwingUtilities.invokeLater(() -> moSet.reset(updatedTypes, Collections.emptyList()));
         // If any input is null the operation is skipped and the tree ends up empty.
         if(benchId!=null && classifId!=null && selectedDate!=null){
            BenchmarkOfficialNumbersOperationContext context=new BenchmarkOfficialNumbersOperationContext(benchId,classifId,selectedDate,mode,moAccess.getLocale().getLanguage(),new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            // A null result returns early and leaves calculDate and associatedGroupIds at their
            // previous values; the tree then finds no root and stays blank.
            List<ManagedObject> resultMos=context.getResultMos();
            if(resultMos==null){
                return;
            }
            // This can differ from the date the user picked; updateWeightsTreePanel then shows the
            // title in red.
            calculDate=context.getCalculDate();

            //calcul des groupes associés à la définition du calcul (represente la classification choisi en cours)
            associatedGroupIds=getAssociatedGroupIds(classifId,calculDate);
            
            //ajout de la liste au moSet
            SwingUtilities.invokeLater(() -> moSet.reset(updatedTypes, resultMos));
        }        
    }
    
    /**
     * Retourne les identifiants des groupes associés à la définition du calcul.
     * La définition est déterminée grace a la date de calcul.
     */
    private Set<Integer> getAssociatedGroupIds(Integer classifId,Date calculDate){
         //recherche de la definition du calcul
        MoList benchDefMos=moSet.getAll(BenchmarkDefinitionType.INSTANCE, benchDef->DateUtils.isStrictlyMaxBetween(calculDate, 
                                                                                                        benchDef.get(BenchmarkDefinitionType.BEGIN_DATE), 
                                                                                                        benchDef.get(BenchmarkDefinitionType.END_DATE))
                                        );
        // A definition matches when DateUtils.isStrictlyMaxBetween accepts the calculation date
        // against its begin and end dates; if several match, only the first returned is used.
        if(!benchDefMos.isEmpty()){
            ManagedObject benchDefMo=benchDefMos.get(0);
            
            //chargement de la liste des paramètres associés à la definition en cours et à la classification
            MoList paramMos=moSet.getAll(BenchmarkUdGroupParamType.INSTANCE, new AndFilter(new MoFilter[] {
                                                                                                        new MoFieldFilter(BenchmarkUdGroupParamType.BEGIN_DATE, benchDefMo.get(BenchmarkDefinitionType.BEGIN_DATE)),
                                                                                                        new MoFieldFilter(BenchmarkUdGroupParamType.UD_SEGMENT_ID, classifId)
                                                                                                      }));
            // A parameter row is tied to the definition through the same begin date and to the
            // chosen classification by its id; only the first match is used.
            if(!paramMos.isEmpty()){
                ManagedObject paramMo=paramMos.get(0);
                // Associations are not in moSet, so they are queried directly; each row gives one
                // group id, and the set drops duplicates.
                MoList assocMos=moAccess.startQuery(BenchmarkUdGroupAssocType.INSTANCE, Constraints.equal(BenchmarkUdGroupAssocType.PARAM_ID, paramMo.get(BenchmarkUdGroupParamType.PARAM_ID)) ).selectAll().execute();
                return new HashSet<>(MoUtils.getValues(assocMos, BenchmarkUdGroupAssocType.UD_GROUP_ID));
            }
        }   
        // With no matching definition or parameter row, no group is highlighted.
        return Collections.emptySet();
    }
    

    /**
     * Mise à jour du tree contenant les poids
     * @param classifId id de la classification
     */
    private void updateWeightsTreePanel(Integer classifId) {
        // The panel is cleared before the root check, so an empty result leaves a blank area.
        weightTreePanel.removeAll();
        revalidate();
        repaint();
        //recherche de l'unique MO racine (ses enfant sont les poids interne à la classification)
        MoList rootMos = moSet.find(AggregatedBenchmarkDataType.INSTANCE, AggregatedBenchmarkDataType.PARENT_ID, null);
        // Roots are aggregated rows with a null PARENT_ID; only the first is used as the tree
        // root.
        if(rootMos.isEmpty()){
            return; //rien à afficher
        }

        // Chargement des informations de l'arbre designateur du segment
        ManagedObject rootMo = rootMos.getFirstOrNull();
        // The hierarchy links rows through ID and PARENT_ID, and sibling order comes from
        // GROUP_ORDER.
        HierarchyManager hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declare(AggregatedBenchmarkDataType.ID, AggregatedBenchmarkDataType.PARENT_ID)
                .registerSorter(AggregatedBenchmarkDataType.INSTANCE, new GroupOrderSorter(moSet, descriptionHandler, AggregatedBenchmarkDataType.GROUP_ORDER))
                .get(rootMo);

        // The first column labels each row through AggregatedBmkItemRenderer; the weight column
        // takes colour and font from WeightsRendererParameters at paint time.
        JTreeTableScrollPane treeTableScrollPane = JMoTreeTableBuilder
                .init(moSet, hierarchyManager, AggregatedBenchmarkDataType.INSTANCE, true, descriptionHandler, selectionHandler) //Creation du tree table
                .useObjectTypeRenderer(AggregatedBenchmarkDataType.INSTANCE, new AggregatedBmkItemRenderer(classifId)) //ajout du l'item Renderer pour l'affichage iconifié
                .addColumn(ATRResource.getString("Classification"), AggregatedBenchmarkDataType.ID) //ajout d une colonne contenant le intitulé de la classification
                .addColorColumn(AggregatedBenchmarkDataType.WEIGHT, new WeightsRendererParameters()) //ajout d'une colonne contenant les poids avec le RenderParameters associé
                .getTreeTable();


        //paramétrage des colonnes du tree table
        JMoTreeTable moTreeTable = treeTableScrollPane.getRightTable();
        moTreeTable.setAutoResizeMode(JMoTreeTable.AUTO_RESIZE_ALL_COLUMNS);

        //ajout d'un menu contextuel incluant les fonctionalité d'export Excel
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(moTreeTable, null, null, null, true);
        // The popup menu and the Excel export both read the rows from moSet.
        ExcelSupportBuilder.addExcelSupportToJMo(moTreeTable, menu, moSet);
        moTreeTable.setPopupMenu(menu);

        //création d'un panel contenant le Tree Table et son toolBar
        JToolBar treeTableToolbar = treeTableScrollPane.getDefaultTreeToolBar();
        JPanel panel = new JPanel(new BorderLayout());

        TitledBorder b=BorderFactory.createTitledBorder(ATRResource.getString("weights")+" ( "+DateUtils.formatLocalised(calculDate)+" )");
        //si date sélectionné différentre de la date de calcul ajout une couleur rouge au titre de la table
        if(DateUtils.compare(calculDate, dateSelectionCombo.getDate())!=0){
            b.setTitleColor(Color.RED);
        }
        
        panel.setBorder(b);
        panel.add(treeTableToolbar, BorderLayout.NORTH);
        panel.add(treeTableScrollPane, BorderLayout.CENTER);
        
        weightTreePanel.add(panel);
        revalidate();
        repaint();
    }

    private void initComponentSelection() {
        // Only the classifications loaded for this benchmark are offered; the first is preselected
        // when there is one.
        MoList classifMos=moSet.getAll(UdSegmentType.INSTANCE);
        
        //initialisation de la combo classification
        classificationComboBox.clearSelection();
        // The handler is cleared as well as the combo, so no earlier classification choice
        // survives the reset.
        selectionHandler.clearSelection(UdSegmentType.INSTANCE);
        if (!classifMos.isEmpty()) {
            classificationComboBox.setSelectedIndex(0);
        }else{
            weightTreePanel.removeAll();
            revalidate();
            repaint();             
        }       

        //initialisation de la combo date (nouvelle date )
        dateSelectionCombo.setDate(new Date());

        //initialisation du combo mode
        optionComboBox.clearSelection();
        // The option combo is preset to its first entry, and the view button reads that selection.
        optionComboBox.setSelectedIndex(0);
        
        // In either branch the tree area starts empty until the first calculation.
        weightTreePanel.removeAll();
        revalidate();
        repaint();        
        
    }
    

    /**
     * Renvoie True si le groupe est associé à la définition du calcul (non true si poids instrument)
     */
    private boolean isGroupAssociated(ManagedObject aggregatedBmkMo){
        // Rows carrying an instrument id are instrument weights and are never highlighted.
        if(aggregatedBmkMo.get(AggregatedBenchmarkDataType.INSTR_ID)!=null){
            return false;
        }
        Integer groupId = aggregatedBmkMo.get(AggregatedBenchmarkDataType.GROUP_ID);        
        // A group row is associated only when its GROUP_ID is among the ids from the last matched
        // definition; with the initial empty set this is false.
        return associatedGroupIds.contains(groupId);
    }
    

    /**
     * Renderer de label pour les items de l'arbre contenant les poids
     */
    private class AggregatedBmkItemRenderer implements JMoTreeBuilder.ItemRenderer {

        /**
         * The classification whose own root group row gets the classification icon.
         */
        private final Integer classifId;

        private AggregatedBmkItemRenderer(Integer classifId) {
            this.classifId = classifId;
        }
        
        @Override
        public ImageIcon getIcon(ManagedObject aggregatedBmkMo, boolean selected, boolean expanded, boolean leaf) {
            Integer groupId=aggregatedBmkMo.get(AggregatedBenchmarkDataType.GROUP_ID);
            boolean isAssociated=isGroupAssociated(aggregatedBmkMo);
            
            // The row whose group id equals the classification id is the classification root;
            // every other row takes an open or closed group icon by its expanded state, in the
            // blue variant when associated.
            if (IntegerUtils.equals(groupId, classifId)){ //groupe racine de la classification
                return ClassificationIcons.ClASSIFICATION_ICON;
            }else if (expanded) { //groupe étendu
                if(isAssociated){
                    return ClassificationIcons.UD_GROUP_OPEN_BLUE;
                }else{
                    return ClassificationIcons.UD_GROUP_OPENED_ICON;
                }
            }else{ //groupe fermé
                if(isAssociated){
                    return ClassificationIcons.UD_GROUP_CLOSED_BLUE;
                }else{
                    return ClassificationIcons.UD_GROUP_CLOSED_ICON;
                }
            }
        }

        @Override
        public Font getFont(Font defaultFont, ManagedObject aggregatedBmkMo, boolean selected, boolean expanded, boolean leaf) {
            // Returning null keeps the tree's default font.
            return null; //pas de surcharge de l'affichage
        }

        @Override
        public Color getTextColor(ManagedObject aggregatedBmkMo, boolean selected, boolean expanded, boolean leaf) {
            // Selected rows are always white, whether associated or not.
            if(selected){
                return Color.WHITE;
            }
            // Associated groups are blue and all other rows black, matching the colour used in the
            // weight column.
            boolean isAssociated=isGroupAssociated(aggregatedBmkMo);
            if(isAssociated){
                return BLUE_COLOR;
            }
            return Color.BLACK;
        }

    }
    
    /**
     * RenderParameter associé à la colonne contenant les poids
     */
    private class WeightsRendererParameters implements RendererParameters {

        @Override
        public Style getStyle(ManagedObject aggregatedBmkMo) {
            // A new Style is built for each row, and the association check runs at paint time, so
            // it follows the current associatedGroupIds.
            return new Style(){
                @Override
                public Color getForegroundColor(boolean selected) {
                    if(selected){
                        return Color.WHITE;
                    }
                    boolean isAssociated=isGroupAssociated(aggregatedBmkMo);
                    if(isAssociated){
                        return BLUE_COLOR;
                    }
                    // Null keeps the table's default foreground.
                    return null; //pas de surcharge
                }

                @Override
                public Color getBackgroundColor() {
                    return null; //pas de surcharge 
                }

                @Override
                public int getFontStyle() {
                    boolean isAssociated=isGroupAssociated(aggregatedBmkMo);
                    // Associated group rows are bold in the weight column; instrument rows and
                    // other groups stay plain.
                    return isAssociated?Font.BOLD:Font.PLAIN;
                }

                @Override
                public Color getSelectedBackgroundColor() {
                    return null; //pas de surcharge 
                } 

                @Override
                public Border getCellSelectionBorder() {
                    return null; //pas de surcharge 
                }

                @Override
                public boolean isFullyFilled() {
                    return true;
                }
            };
        }
        
    }
    
    
    public ManagedObject getBenchMo(){
        // Looks up the benchmark row that loadData placed in moSet by its id key; the frame calls
        // this after construction to build its title.
        return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
    }
    

}
