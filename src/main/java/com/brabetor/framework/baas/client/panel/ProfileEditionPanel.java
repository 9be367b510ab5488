/*
 * Edits one profile's name, code and description, and the set of unit rights granted to it. Each
 * grant is kept as a profile-rights object in a shared MoSet that is only written back on commit.
 * loadData fills that set with screen codes, every profile-rights row and the module definitions,
 * then puts in the rights allowed for the current mode. createLayout builds editors and a dual
 * table over it. One profile selection handler is shared by the editors, the dual-table functor,
 * the level editor and the level stringifier, so each association lookup uses the last selected
 * profile. Module and group combo boxes filter the dual table, and commit runs a duplicate-name
 * check before applying the changes.
 */
package com.brabetor.framework.baas.client.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.ProfileManager;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.misc.ScreenCodeUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleDefinition;
import com.brabetor.metamodel.tech.TechModuleDefinitionType;
import com.brabetor.metamodel.tech.TechProfileRightsType;
import com.brabetor.metamodel.tech.TechProfileType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListModel;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Permet d'éditer les profils et de gérer les droits associés.
 */
@SuppressWarnings("serial")
public class ProfileEditionPanel extends AbstractJMoPanel implements MoSelectionListener {

    /**
     * When true, rights are the union of four right groups from TechModuleDefinition and the
     * module combo only offers modules from getModulesForGipsAlone. When false, every right and
     * module is offered.
     */
    private final boolean                 isGipsAlone;

    /**
     * When false, the profile field editors are read-only, the add, remove and level buttons are
     * never enabled, and the level column is plain text instead of a combo editor.
     */
    private final boolean                 edition;

    /**
     * Supplies queries, the locale, new ids, the description handler and the final applyChanges
     * call.
     */
    private final MoAccess                moAccess;

    // Ce selection handler a pour mission de gerer la selection des MOs
    // concernant les relations Profil/droit, donc il servira de selection
    // handler d'isolement
    final private MoSelectionHandler      moSelectionHandler;

    /**
     * Taken from moAccess once; gives every label and stringifier used by the panel.
     */
    final private MoDescriptionHandler    descriptionHandler;

    /**
     * Working set replaced by loadData. Creates, updates and deletes made in the panel are
     * buffered here until commit applies them, and isModified reports its pending changes.
     */
    private MoSet                         moSet;

    /**
     * Checks profile objects in moSet. It is built after loadData so it wraps the set the editors
     * actually use.
     */
    final private MoSetStatusHandler      statusHandler;

    /**
     * Localized label for full access, shown on the read-write button, as index 0 of the level
     * combo and as level text; getEditorValue relies on that index.
     */
    final private String                  full;

    /**
     * Localized label for restricted access, shown on the read-only button, as index 1 of the
     * level combo and as level text for any non-full level.
     */
    final private String                  restricted;

    /**
     * Set in createAssocPanel. Its source (left) table lists rights to add and its destination
     * (right) table lists rights tied to the profile; both selection handlers drive the buttons
     * and the description pane.
     */
    private JMoDualTablePanel             jMoDualTablePanel;

    /**
     * Assigned in getGroupsComboBox; ProfileAssociationFunctor.isDisplayed reads its selected item
     * on every table refresh.
     */
    private JComboBox                     groupComboBox;

    /**
     * Valeur spéciale qui permet de désactiver le filtre sur le groupe.
     */
    private static final String           ALL           = ATRResource.getString("label.text.all");

    /**
     * Turns a right into its group text. The same text fills the group combo and is compared in
     * isDisplayed, so both sides must keep using this stringifier.
     */
    final private MoStringifier groupStringifier;

    /**
     * Read-only pane rebuilt by displayDetails with the rights selected in either table.
     */
    private JTextPane                     description;

    public ProfileEditionPanel(boolean edition,
                         boolean isGipsAlone,
                         MoAccess moAccess) {
        // Order matters: loadData must run before createLayout, because the editor factories and
        // the group list read moSet. The status handler is built last over the loaded set.
        super();
        this.edition = edition;
        this.isGipsAlone = isGipsAlone;
        this.moAccess = moAccess;
        this.moSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.full = ATRResource.getString("label.text.access.full");
        this.restricted = ATRResource.getString("label.text.access.restricted");
        this.groupStringifier = descriptionHandler.getStringifier(TechUnitRightType.GROUP);
        loadData();
        createLayout();

        // Only profile objects are validated. The anonymous check added below adds a specific
        // error for duplicate names.
        statusHandler = new MoSetStatusHandler(moSet,
                                               new ObjectType[] {TechProfileType.INSTANCE },
                                               descriptionHandler);

        // ajout d'un check specifique pour différencier les messages d'erreur
        statusHandler.addCheck(new MoCheck() {

            @Override
            public final ObjectType getTargetType() {
                // The check is run for each profile object in the set.
                return TechProfileType.INSTANCE;
            }

            @Override
            public final ObjectType[] getOtherExpectedTypes() {
                // No other object types are needed by this check.
                return new ObjectType[0];
            }

            /**
             * Ce check recherche les doublons sur les noms
             */
            @Override
            public void process(final ManagedObject techProfileMo,
                                final Date beginDate,
                                final Date endDate,
                                final ReadOnlyMoSet moSet,
                                final QueryBuilderFactory queryBuilderFactory,
                                final MoReport report) {
                // Looks up profiles with the same name but a different id, so an unchanged name
                // never matches the profile itself. Example: if profile 7 is named "Admin" and
                // profile 3 also has "Admin", the query returns one row and an error is attached
                // to the NAME field of profile 7.
                final String name = techProfileMo.get(TechProfileType.NAME);
                Integer profileId = techProfileMo.get(TechProfileType.ID);
                final List<ManagedObject> sameProfileNames = moAccess.startQuery(TechProfileType.INSTANCE,
                                                                           Constraints.and(Constraints.notEqual(TechProfileType.ID,
                                                                                        profileId),
                                                                               Constraints.equal(TechProfileType.NAME, name)))
                                                                     .select(TechProfileType.ID)
                                                                     .execute();
                // Any match, whatever the count, yields a single error on this profile's name
                // field.
                if (!sameProfileNames.isEmpty()) {
                    report.addMessage(techProfileMo.getKey(),
                                      TechProfileType.NAME,
                                      Message.error("msg.none").set("MSG",
                                                                    ATRResource.getString("dialog.msg.profile_duplicate_name")));
                }
            }

            // The check keeps no state between runs, so there is nothing to reset.
            @Override
            public void reset() {
            }
        });
    }

    /**
     * With reloadProfiles, reads the profile with this id from the database and resets the profile
     * type in moSet with that result before selecting. The key lookup then finds the profile
     * object; selecting it notifies the editors and the dual tables. If the id is not in moSet,
     * nothing is selected and the previous selection stays.
     */
    public void selectProfile(int profileId,
                              boolean reloadProfiles) {
        if (reloadProfiles) {
            // Recharge le profil depuis la BDD si reloadProfiles est positionne.
            List<ManagedObject> profiles = moAccess.startQuery(TechProfileType.INSTANCE,
                                                               Constraints.equal(TechProfileType.ID, Integer.valueOf(profileId)))
                                                   .selectAll()
                                                   .execute();
            // Resets the profile type with the queried rows, so the edited object reflects the
            // stored values.
            moSet.reset(new ObjectType[] {TechProfileType.INSTANCE },
                        profiles);
        }
        ManagedObject mo = moSet.findMo(KeyBuilder.createSingle(TechProfileType.INSTANCE, profileId));
        // A missing profile is ignored silently instead of clearing the selection.
        if (mo != null) {
            moSelectionHandler.select(mo);
        }
    }

    @Override
    protected void createLayout() {
        // The read-only flag is the inverse of edition, so NAME, CODE and DESC are editable only
        // in edition mode.
        JMoEditorFactory factory = new JMoEditorFactory(this.moSet,
                                                        this.moSelectionHandler,
                                                        this.descriptionHandler,
                                                        !edition);

        JComponent descEditor = factory.getEditor(TechProfileType.DESC);
        // A fixed height of 75 keeps room for several lines of description even when the panel is
        // compressed.
        descEditor.setMinimumSize(new Dimension(150, 75));
        descEditor.setPreferredSize(new Dimension(150, 75));

        // NAME and CODE share the first row; the description label and its editor, spanning three
        // columns, take the second.
        JPanel profilePanel = GUIGridPanelBuilder.init()
                                             // noms et code sur 1 colonne
                                             .add(factory, TechProfileType.NAME)
                                             .add(factory, TechProfileType.CODE)
                                             .newRow()
                                             // description sur trois colonnes
                                             .add(factory.getLabel(TechProfileType.DESC))
                                             .add(descEditor, 3)
                                             .newRow()
                                             .getPanel();

        // The profile fields sit at the top, and the rights area takes the remaining space in the
        // centre.
        JPanel assocPanel = createAssocPanel();
        setLayout(new BorderLayout());
        add(profilePanel, BorderLayout.NORTH);
        add(assocPanel, BorderLayout.CENTER);
    }

    private JPanel createAssocPanel() {
        // Builds the rights area: a filter row (module combo, group combo, level buttons), then
        // the dual table, then the description pane, all inside a titled border.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        // This factory is never read-only, so the module and group filters still work when
        // viewing. Changes to rights are gated by the edition flag in the listeners and columns
        // instead.
        JMoEditorFactory factory = new JMoEditorFactory(this.moSet,
                                                        this.moSelectionHandler,
                                                        this.descriptionHandler,
                                                        false);
        // Built before the dual table so groupComboBox is assigned before the functor that reads
        // it in isDisplayed is created.
        JComboBox groupsComboBox = getGroupsComboBox(factory);

        jMoDualTablePanel = factory.getJMoDualTablePanel(TechUnitRightType.INSTANCE,
                                                         new ProfileAssociationFunctor());
        // The level buttons are created after the dual table because both take its destination
        // selection handler.
        JMoButton changeReadOnlyButton = createChangeReadOnlyButton();
        JMoButton changeReadWriteButton = createChangeReadWriteButton();
        JPanel toolbar = GUIGridPanelBuilder.initAnchorRight()
                                            .add(changeReadOnlyButton)
                                            .add(changeReadWriteButton)
                                            .getPanel();

        JPanel moduleComboPanel = GUIGridPanelBuilder.init()
                                                     .add(descriptionHandler.getName(TechModuleDefinitionType.INSTANCE),
                                                          getModuleComboxBox(factory))
                                                     .add(descriptionHandler.getName(TechUnitRightType.GROUP),
                                                          groupsComboBox)
                                                     .add(toolbar)
                                                     .getFilledPanel();
        // groupsComboBox and groupComboBox are the same instance. Its minimum, preferred and
        // maximum sizes are fixed to fit the longest group label, so changing the selection does
        // not resize the row.
        Dimension size = computeMaxDimension(groupsComboBox.getModel());
        groupComboBox.setMinimumSize(size);
        groupComboBox.setPreferredSize(size);
        groupComboBox.setMaximumSize(size);

        builder.add(moduleComboPanel)
               .newRow();
        builder.add(jMoDualTablePanel, true);
        builder.newRow();
        description = new JTextPane();
        description.setName("rightDescription");
        description.setEditable(false);
        // Registers the named styles that printMo fetches later with doc.getStyle.
        initDescriptionStyleDocument(description.getStyledDocument());
        JScrollPane component = new JScrollPane(description);
        component.setMinimumSize(new Dimension(150, 100));
        component.setPreferredSize(new Dimension(150, 100));
        builder.add(component);
        JPanel jPanel = builder.getPanel();
        jPanel.setBorder(new TitledBorder(descriptionHandler.getName(TechUnitRightType.INSTANCE)));
        // Done last because the listeners refer to both level buttons and to the dual table panel.
        registerListenerOnDualTablePanel(changeReadOnlyButton, changeReadWriteButton);
        return jPanel;
    }

    /**
     * Adds two kinds of listeners to both tables. The first set enables the add button (left
     * selection) and the remove and level buttons (right selection), each only in edition mode.
     * The second set adds this panel on both sides, so any selection change in either table
     * rebuilds the description pane through moSelected or mosSelected.
     */
    private void registerListenerOnDualTablePanel(JMoButton changeReadOnlyButton,
                                                  JMoButton changeReadWriteButton) {
        // Désactive le bouton permettant d'ajouter à droite si rien n'est sélectionné
        // à gauche
        jMoDualTablePanel.getSourceSelectionHandler().addListener(TechUnitRightType.INSTANCE,
                                                                  new MoSelectionListener() {

                                                                      @Override
                                                                      public void moSelected(ManagedObject mo) {
                                                                          // A single selection enables add only when something
                                                                          // is selected and the panel is in edition mode.
                                                                          jMoDualTablePanel.getAddButton()
                                                                                           .setEnabled(mo != null && edition);
                                                                      }

                                                                      @Override
                                                                      public void mosSelected(ManagedObject[] mos) {
                                                                          // An empty selection array disables the add button.
                                                                          jMoDualTablePanel.getAddButton()
                                                                                           .setEnabled(mos.length >= 1 && edition);
                                                                      }
                                                                  });

        // Désactive le bouton permettant de retirer à gauche si rien n'est sélectionné
        // à droite
        jMoDualTablePanel.getDestinationSelectionHandler().addListener(TechUnitRightType.INSTANCE,
                                                                       new MoSelectionListener() {

                                                                           @Override
                                                                           public void moSelected(ManagedObject mo) {
                                                                               // Remove and the two level buttons share one
                                                                               // condition, since all three act on rights already
                                                                               // tied to the profile.
                                                                               jMoDualTablePanel.getRemoveButton()
                                                                                                .setEnabled(mo != null && edition);
                                                                               changeReadOnlyButton.setEnabled(mo != null && edition);
                                                                               changeReadWriteButton.setEnabled(mo != null && edition);
                                                                           }

                                                                           @Override
                                                                           public void mosSelected(ManagedObject[] mos) {
                                                                               // For multiple selections, one selected row is
                                                                               // enough to enable all three buttons; an empty array
                                                                               // disables them.
                                                                               jMoDualTablePanel.getRemoveButton()
                                                                                                .setEnabled(mos.length >= 1 && edition);
                                                                               changeReadOnlyButton.setEnabled(mos.length >= 1
                                                                                                 && edition);
                                                                               changeReadWriteButton.setEnabled(mos.length >= 1
                                                                                                 && edition);
                                                                           }
                                                                       });

        // Se met à l'écoute des événements "selection" de la table de gauche
        jMoDualTablePanel.getSourceSelectionHandler().addListener(TechUnitRightType.INSTANCE,
                                                                  this);

        // Se met à l'écoute des événements "selection" de la table de droite
        jMoDualTablePanel.getDestinationSelectionHandler().addListener(TechUnitRightType.INSTANCE,
                                                                       this);
    }

    private void initDescriptionStyleDocument(StyledDocument doc) {
        // Both styles derive from the default style. printMo uses "Bold" for the screen-code line
        // and "BoldAndUnderline" for the right name.
        final Style defaut = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        final Style styleBoldAndUnderline = doc.addStyle("BoldAndUnderline", defaut);
        StyleConstants.setBold(styleBoldAndUnderline, true);
        StyleConstants.setUnderline(styleBoldAndUnderline, true);
        final Style styleBold = doc.addStyle("Bold", defaut);
        StyleConstants.setBold(styleBold, true);
    }

    private JMoButton createChangeReadOnlyButton() {
        // The action receives a right from the destination selection handler and sets its
        // association to restricted access.
        JMoButton jMoButton = new JMoButton(restricted, TechUnitRightType.INSTANCE, jMoDualTablePanel.getDestinationSelectionHandler(),
                                            (ManagedObject rightMo) -> {
                                                                        changeLevelAccess(rightMo,
                                                                                          ProfileManager.RESTRICTED_ACCESS);
                                                                        // Repaints so the level column shows the new text at
                                                                        // once.
                                                                        repaint();
                                                                    });
        jMoButton.setToolTipText(ATRResource.getString("label.text.access.changeRestricted"));
        jMoButton.setName("readOnlyButton");
        return jMoButton;

    }

    private JMoButton createChangeReadWriteButton() {
        // Same as the restricted button but sets full access on the chosen right.
        JMoButton jMoButton = new JMoButton(full, TechUnitRightType.INSTANCE, jMoDualTablePanel.getDestinationSelectionHandler(),
                                            (ManagedObject rightMo) -> {

                                                                        changeLevelAccess(rightMo,
                                                                                          ProfileManager.FULL_ACCESS);
                                                                        // Repaints so the level column redraws with the
                                                                        // full-access label.
                                                                        repaint();
                                                                    });
        jMoButton.setToolTipText(ATRResource.getString("label.text.access.changeFull"));
        jMoButton.setName("readWriteButton");
        return jMoButton;
    }

    private void changeLevelAccess(ManagedObject rightMo,
                                   Integer access) {
        // Without a selected profile there is no association key to build, so the call does
        // nothing.
        ManagedObject profileMo = moSelectionHandler.getLastSelectedMo(TechProfileType.INSTANCE);
        if (profileMo == null) {
            return;
        }

        // On ne change pas la valeur d'un droit dont le niveau d'access est unique, il faut toujours Max.
        if (rightMo.get(TechUnitRightType.ACCESS_LEVEL).equals(TechUnitRightType.SINGLE_ACCESS)) {
            // Rights whose access level is SINGLE_ACCESS keep the level set when they were added;
            // neither button changes them.
            return;
        }

        Integer selectedProfileId = profileMo.get(TechProfileType.ID);
        // The association key is the pair (profile id, right id). Example: profile 7 and right 42
        // give the key (7, 42), whose LEVEL_ACCESS_ID is then set to the requested level.
        Key key = KeyBuilder.init(TechProfileRightsType.INSTANCE).set(TechProfileRightsType.PROFILE_ID,
                                                           selectedProfileId)
                                                      .set(TechProfileRightsType.RIGHT_ID,
                                                           rightMo.get(TechUnitRightType.ID))
                                                      .getKey();

        moSet.update(key, TechProfileRightsType.LEVEL_ACCESS_ID, access);
    }

    private JMoComboBox getModuleComboxBox(JMoEditorFactory factory) {
        // The combo lists module definitions that pass createModuleFilter. The extra empty choice
        // is rendered by TechModuleDefStringifier as the ALL label.
        JMoComboBox selectionComboBox = factory.getSelectionComboBox(TechModuleDefinitionType.NAME, createModuleFilter(),
                                                                     true,
                                                                     moduleMo -> {
                                                                                                    // A chosen module becomes the last selected module
                                                                                                    // in the shared handler, which isDisplayed reads.
                                                                                                    // The empty choice clears that selection so every
                                                                                                    // module's rights pass.
                                                                                                    if (moduleMo != null) {
                                                                                                        moSelectionHandler.select(moduleMo);
                                                                                                    }
                                                                                                    else {
                                                                                                        moSelectionHandler.clearSelection(TechModuleDefinitionType.INSTANCE);
                                                                                                    }
                                                                                                    // Refreshes after the selection change so both
                                                                                                    // tables are filtered again through isDisplayed.
                                                                                                    jMoDualTablePanel.refreshTables();
                                                                                                },
                                                                     new TechModuleDefStringifier());
        selectionComboBox.setName("modules");
        return selectionComboBox;
    }

    private MoFilter createModuleFilter() {
        // In isGipsAlone mode, the filter accepts only module definitions whose ID is among the
        // ids from getModulesForGipsAlone, and a null module is rejected. Otherwise every module
        // is accepted.
        if (isGipsAlone) {
            List<ManagedObject> moduleMos = TechModuleDefinition.getModulesForGipsAlone();
            // On ne permet que les modules de GIPS
            List<Integer> moduleIds = MoUtils.getValues(moduleMos,
                                                        TechModuleDefinitionType.ID);
            // The id list is captured once here. Example: with allowed ids [2, 5], a module with
            // ID 5 passes and one with ID 3 does not.
            return (techModuleDefMo) -> techModuleDefMo == null ? false
                                                                      : moduleIds.contains(techModuleDefMo.get(TechModuleDefinitionType.ID));
        }
        else {
            return MoFilter.ALL;
        }
    }

    private JComboBox getGroupsComboBox(JMoEditorFactory factory) {
        // Liste contenant les différents values pour le filtre par group.
        List<String> groups = new ArrayList<>();
        // ALL is the first entry, and selecting it disables the group filter in isDisplayed.
        groups.add(ALL);
        List<ManagedObject> allRights = moSet.getAll(TechUnitRightType.INSTANCE);
        for (ManagedObject right : allRights) {
            // Groups are read from the rights currently in moSet, so only groups that have at
            // least one loaded right appear.
            String group = groupStringifier.toString(right, moSet);
            // Duplicates are skipped, so each group text appears once.
            if (! groups.contains(group)) {
                groups.add(group);
            }
        }
        // On trie les groups par ordre alphabétique, ALL en tête
        Collections.sort(groups, new Comparator<String>() {

            @Override
            public int compare(String group1,
                               String group2) {
                // ALL sorts before everything else and the other groups follow in String.compareTo
                // order. Example: ["B", ALL, "A"] becomes [ALL, "A", "B"]. The order is
                // case-sensitive, so "Zeta" comes before "alpha".
                if (ALL.equals(group1)) {
                    return -1;
                }
                else if (ALL.equals(group2)) {
                    return 1;
                }
                else {
                    return group1.compareTo(group2);
                }
            }
        });

        DefaultComboBoxModel model = new DefaultComboBoxModel(groups.toArray(new String[groups.size()]));
        // Kept in a field because isDisplayed reads its current selection on each refresh.
        groupComboBox = factory.getJComboBox(model);
        groupComboBox.setName("groups");
        // Any selection change in the group combo re-filters both tables.
        groupComboBox.addItemListener(e -> jMoDualTablePanel.refreshTables());
        return groupComboBox;
    }

    private static Dimension computeMaxDimension(ListModel model) {
        // Finds the longest non-empty label in the model and returns the preferred size of a text
        // field holding it plus seven spaces of padding. On equal lengths the first label wins,
        // since the test is strictly greater. Example: "a", "bbb", "cc" gives "bbb".
        JTextField textField = new JTextField();
        String value = "";
        for (int i=0; i < model.getSize(); i++) {
            // The cast holds because getGroupsComboBox builds the model from a String array.
            String tmp = (String)model.getElementAt(i);
            if (! StringUtils.isEmptyString(tmp) && tmp.length() > value.length()) {
                value = tmp;
            }
        }

        textField.setText(value + "       ");
        return textField.getPreferredSize();
    }

    @Override
    protected void loadData() {
        // Screen codes, every profile-rights row and every module definition go into one set, so
        // associations, code descriptions and module filters are all resolved locally.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                            .addAll(ScreenCodesType.INSTANCE.getInitialMos())
                            .addAll(moAccess.runQueries(moAccess.startQuery(TechProfileRightsType.INSTANCE).selectAll(),
                                                        moAccess.startQuery(TechModuleDefinitionType.INSTANCE).selectAll()))
                            .getMoSet();
        // The unit rights come from getRights instead of a query, so their content depends on
        // isGipsAlone.
        moSet.reset(new ObjectType[] {TechUnitRightType.INSTANCE },
                    getRights());
    }

    private Set<ManagedObject> getRights() {
        // GIPS alone rights panel
        if (isGipsAlone) {
            // A HashSet is used so a right returned by several of the four groups is kept once.
            final Set<ManagedObject> allGipsRights = new HashSet<>();
            allGipsRights.addAll(TechModuleDefinition.getDataManagRights());
            allGipsRights.addAll(TechModuleDefinition.getReportingRights());
            allGipsRights.addAll(TechModuleDefinition.getWorkflowRights());
            allGipsRights.addAll(TechModuleDefinition.getGipsRights());
            return allGipsRights;
        }
        else {
            // BI process rights panel
            return TechModuleDefinition.getAllRights();
        }
    }

    @Override
    public boolean isModified() {
        // True as soon as moSet holds any pending create, update or delete.
        return moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // Re-runs every check, including the duplicate-name check, against the current state of
        // moSet.
        statusHandler.refresh();
        if (statusHandler.hasMessages()) {
            // With any message, the report is shown in a dialog and false is returned, so nothing
            // is applied.
            JMoStatusTableDialog.init(moSet,
                                      statusHandler.getReportMessages(),
                                      moAccess.getDescriptionHandler(),
                                      this)
                          .get()
                          .showDialog();
            return false;
        }
        else {
            // With no messages, the buffered changes are applied using the default audit comment,
            // and the result of applyChanges is returned.
            return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, TechUnitRightType.INSTANCE);
        }
    }

    public Integer createNewProfile() {
        // Reserves one new profile id through moAccess.
        final Integer id = moAccess.getNextId(TechProfileType.INSTANCE,
                                              1);
        final Key key = KeyBuilder.createSingle(TechProfileType.INSTANCE,
                                                id);
        // The profile is created only in moSet, with its module id set to B_ONE, and is stored
        // when commit succeeds.
        moSet.create(key);
        moSet.update(key, TechProfileType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE);
        // No reload: the new profile exists only in moSet until commit, so it must be found there.
        selectProfile(id, false);
        return id;
    }

    public void duplicateProfile(final ManagedObject techProfileMo) {
        // Creates an empty profile first, then copies fields onto it using the same key built from
        // the new id.
        final Integer newProfileId = createNewProfile();
        final Key key = KeyBuilder.createSingle(TechProfileType.INSTANCE, newProfileId);
        // Example: a source named "Sales" gives the duplicate label, a space, then "Sales". CODE
        // and DESC are copied unchanged.
        moSet.update(key,
                     TechProfileType.NAME,
                     ATRResource.getString("label.text.duplicate") + " "
                                    + techProfileMo.get(TechProfileType.NAME));
        moSet.update(key,
                     TechProfileType.CODE,
                     techProfileMo.get(TechProfileType.CODE));
        moSet.update(key,
                     TechProfileType.DESC,
                     techProfileMo.get(TechProfileType.DESC));
        // Copies the rights before reselecting, so the tables show the new profile's associations.
        duplicateAssocRights(techProfileMo, newProfileId);
        selectProfile(newProfileId, false);
        // Refreshes so the right-hand table lists the copied rights for the new profile.
        jMoDualTablePanel.refreshTables();
    }

    private void duplicateAssocRights(final ManagedObject techProfileMo,
                                      final Integer newProfileId) {

        // Reads the source profile's rights with a database query through moAccess, so the copy
        // reflects stored associations rather than edits still pending in moSet.
        final List<ManagedObject> profileRights = moAccess.startQuery(TechProfileRightsType.INSTANCE,
                                                                      Constraints.equal(TechProfileRightsType.PROFILE_ID,
                                                                            techProfileMo.get(TechProfileType.ID)))
                                                          .selectAll()
                                                          .execute();
        for (final ManagedObject profileRightMo : profileRights) {
            final Integer rightId = profileRightMo.get(TechProfileRightsType.RIGHT_ID);
            final Key profileRightKey = KeyBuilder.init(TechProfileRightsType.INSTANCE).set(TechProfileRightsType.PROFILE_ID,
                                                                                 newProfileId)
                                                                            .set(TechProfileRightsType.RIGHT_ID,
                                                                                 rightId)
                                                                            .getKey();
            // Each copy keeps the right id and level under the new profile id. Example: source
            // rows (3, 42, full) and (3, 43, restricted) become (9, 42, full) and (9, 43,
            // restricted) for new profile 9.
            moSet.create(profileRightKey);
            moSet.update(profileRightKey, TechProfileRightsType.PROFILE_ID, newProfileId);
            moSet.update(profileRightKey, TechProfileRightsType.RIGHT_ID, rightId);
            moSet.update(profileRightKey, TechProfileRightsType.LEVEL_ACCESS_ID, profileRightMo.get(TechProfileRightsType.LEVEL_ACCESS_ID));
        }
    }

    @Override
    public void moSelected(ManagedObject mo) {
        // Called by both dual-table selection handlers; any single selection rebuilds the
        // description pane.
        displayDetails();
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        // Multi-selection in either table rebuilds the description pane the same way.
        displayDetails();
    }

    private void displayDetails() {
        try {
            // Despite their names, rightMos holds the source (left) table selection and leftMos
            // the destination (right) selection.
            ManagedObject[] rightMos = jMoDualTablePanel.getSourceSelectionHandler()
                                                        .getLastSelectedMos(TechUnitRightType.INSTANCE);
            ManagedObject[] leftMos = jMoDualTablePanel.getDestinationSelectionHandler()
                                                       .getLastSelectedMos(TechUnitRightType.INSTANCE);
            // The pane is cleared first; each printMo then inserts at offset 0, so the last
            // printed right ends up on top and the destination rights appear above the source
            // ones.
            description.setText("");
            final StyledDocument doc = description.getStyledDocument();
            MoStringifier name = TypeStringifiers.getStringifier(TechUnitRightType.INSTANCE);
            MoStringifier desc = FieldStringifiers.getStringifier(TechUnitRightType.DESC);
            printMos(rightMos, doc, desc, name);
            printMos(leftMos, doc, desc, name);
        }
        catch (BadLocationException e) {
        }
    }

    private void printMos(ManagedObject[] mos,
                          final StyledDocument doc,
                          MoStringifier desc,
                          MoStringifier name) throws BadLocationException {
        // A null selection array prints nothing.
        if (mos != null) {
            for (ManagedObject rightMo : mos) {
                printMo(rightMo, doc, desc, name);
            }
        }
    }

    private void printMo(ManagedObject mo,
                         final StyledDocument doc,
                         MoStringifier desc,
                         MoStringifier name) throws BadLocationException {
        // The four inserts all go to offset 0, so they appear in reverse order. Example: name
        // "Export", description "Exports data" and codes A, B read as "Export: Exports data (A, B
        // )" followed by a newline.
        doc.insertString(0, getCodeDescription(mo) + "\n", doc.getStyle("Bold"));
        doc.insertString(0, desc.toString(mo, moSet), StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        doc.insertString(0, ": ", StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE));
        doc.insertString(0, name.toString(mo, moSet), doc.getStyle("BoldAndUnderline"));
    }

    private String getCodeDescription(ManagedObject techUnitRightMo) {
        // Builds the list of screen codes for a right. An empty list gives an empty string; codes
        // A and B give " (A, B )", with a comma between entries and a space before the closing
        // parenthesis.
        List<ManagedObject> codeMos = ScreenCodeUtils.getScreenCodes(techUnitRightMo);
        MoStringifier codeStringifier = TypeStringifiers.getStringifier(ScreenCodesType.INSTANCE);
        StringBuilder buffer = new StringBuilder();
        if (! codeMos.isEmpty()) {
            buffer.append(" (");
            Iterator<ManagedObject> codeMosIterator = codeMos.iterator();
            while (codeMosIterator.hasNext()) {
                ManagedObject codeMo = codeMosIterator.next();
                buffer.append(codeStringifier.toString(codeMo, moSet));
                if (codeMosIterator.hasNext()) {
                    buffer.append(", ");
                }
            }
            buffer.append(" )");
        }
        return buffer.toString();
    }

    private class ProfileAssociationFunctor implements JMoDualTablePanel.DualTableFunctor {

        @Override
        public ObjectType getLeadingObjectType() {
            // Associations are tied to the profile type, which is the leading type for the dual
            // table.
            return TechProfileType.INSTANCE;
        }

        @Override
        public boolean isAssociated(ManagedObject rightMo) {
            // A right counts as associated when moSet holds at least one profile-rights object for
            // it and the selected profile. With no profile selected, every right is unassociated.
            List all = getAssociationMos(rightMo,
                                         moSelectionHandler,
                                         moSet);
            return ! all.isEmpty();
        }

        @Override
        public void addMo(ManagedObject rigthMo) {
            // Adding needs a selected profile; without one the call does nothing.
            ManagedObject profileMo = moSelectionHandler.getLastSelectedMo(TechProfileType.INSTANCE);
            if (profileMo == null) {
                return;
            }
            final Integer selectedProfileId = profileMo.get(TechProfileType.ID);
            Integer rigthId = rigthMo.get(TechUnitRightType.ID);
            Integer accessLevelId = rigthMo.get(TechUnitRightType.ACCESS_LEVEL);
            Key key = KeyBuilder.init(TechProfileRightsType.INSTANCE).set(TechProfileRightsType.PROFILE_ID,
                                                               selectedProfileId)
                                                          .set(TechProfileRightsType.RIGHT_ID,
                                                               rigthId)
                                                          .getKey();

            moSet.create(key);
            // PROFILE_ID and RIGHT_ID are set explicitly as well as through the key.
            moSet.update(key, TechProfileRightsType.PROFILE_ID, selectedProfileId);
            moSet.update(key, TechProfileRightsType.RIGHT_ID, rigthId);
            // A single-access right is added at full access; any other right starts restricted.
            // Example: adding right 42 of type BOTH_ACCESS to profile 7 creates (7, 42,
            // restricted).
            if (TechUnitRightType.SINGLE_ACCESS.equals(accessLevelId)) {
                moSet.update(key, TechProfileRightsType.LEVEL_ACCESS_ID, ProfileManager.FULL_ACCESS);
            }
            else {
                moSet.update(key, TechProfileRightsType.LEVEL_ACCESS_ID, ProfileManager.RESTRICTED_ACCESS);
            }
        }

        @Override
        public void removeMo(ManagedObject rigthMo) {
            // Deletes every association for this right and the selected profile. With no profile
            // selected the list is empty and nothing happens.
            List<ManagedObject> all = getAssociationMos(rigthMo,
                                                        moSelectionHandler,
                                                        moSet);
            for (ManagedObject assocMo : all) {
                moSet.delete(assocMo.getKey());
            }
        }

        @Override
        public void addColumns(JMoTableBuilder builder,
                               boolean isLeftTable) {
            // Both tables show the right name. Only the right-hand table adds the access-level
            // column, editable only in edition mode and centred.
            if (isLeftTable) {
                builder.addColumn(descriptionHandler.getName(TechUnitRightType.NAME),
                                  descriptionHandler.getStringifier(TechUnitRightType.INSTANCE));
            }
            else {
                builder.addColumn(descriptionHandler.getName(TechUnitRightType.NAME),
                                  descriptionHandler.getStringifier(TechUnitRightType.INSTANCE));
                LevelEditor editorProvider = new LevelEditor();
                if (edition) {
                    builder.addEditableColumn(descriptionHandler.getName(TechProfileRightsType.LEVEL_ACCESS_ID),
                                              TechUnitRightType.ACCESS_LEVEL,
                                              editorProvider);
                }
                else {
                    builder.addColumn(descriptionHandler.getName(TechProfileRightsType.LEVEL_ACCESS_ID),
                                      editorProvider.getValueStringifier(descriptionHandler));
                }
                // Sorting on the level column uses the text that LevelStringifier shows: "" for
                // unassociated, "-" for single access, or the full or restricted label.
                builder.setCurrentColumnComparableProvider((rightMo,
                                                            moSet,
                                                            descHandler) -> editorProvider.getValueStringifier(descriptionHandler).toString(rightMo, moSet));
                builder.setCurrentColumnAlign(JLabel.CENTER);
            }
        }

        @Override
        public boolean isDisplayed(ManagedObject mo) {
            // Filtre sur le groupe
            final String filterGroup = (String)groupComboBox.getSelectedItem();
            // The group filter applies unless ALL is selected. Example: with group "Finance"
            // chosen, a right whose group text is "HR" is hidden.
            if (! ALL.equals(filterGroup)) {
                String group = groupStringifier.toString(mo, moSet);
                if (! StringUtils.equals(group, filterGroup)) {
                    return false;
                }
            }

            // Filtre sur le module
            ManagedObject moduleMo = moSelectionHandler.getLastSelectedMo(TechModuleDefinitionType.INSTANCE);
            // With no module selected, every right that passed the group filter is shown.
            if (moduleMo == null) {
                return true;
            }
            // A right is shown only if it belongs to the selected module's definition, matched
            // with List.contains.
            List<ManagedObject> rightsMos = TechModuleDefinition.getModuleDefinition(moduleMo);
            return rightsMos.contains(mo);
        }

        /**
         * Editeur de la colonne des rights à droite, qui permet de choisir
         * le niveau d'accés.
         */
        private class LevelEditor extends AbstractCellEditorProvider {

            /**
             * The last combo built by getEditor. It is null when that row cannot be edited, and
             * getEditorValue then falls back to full access.
             */
            private JComponent editor;

            @Override
            protected JComponent getCurrentEditor() {
                return editor;
            }

            @Override
            public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
                return new LevelStringifier();
            }

            @Override
            public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
                // pas de tooltip pour cet editor
                return null;
            }

            @Override
            public Component getEditor(MoSet moSet,
                                       MoSelectionHandler isolatedSelectionHandler,
                                       MoDescriptionHandler handler) {
                // Initialisation de l'editor
                editor = null;
                // Récupération du Right MO
                ManagedObject rigthMo = isolatedSelectionHandler.getLastSelectedMo(TechUnitRightType.INSTANCE);

                // On vérifie si la ligne est associée à un profil
                List associationMos = getAssociationMos(rigthMo,
                                                        moSelectionHandler,
                                                        moSet);
                // An unassociated row has no level to edit.
                if (associationMos.isEmpty()) {
                    return null;
                }

                // Forcément une seule relation profil/right
                ManagedObject associationMo = (ManagedObject)associationMos.get(0);

                Integer accessLevelId = rigthMo.get(TechUnitRightType.ACCESS_LEVEL);
                Integer levelId = associationMo.get(TechProfileRightsType.LEVEL_ACCESS_ID);
                // Only rights that allow both levels get a choice; single-access rights stay at
                // the level set when they were added.
                if (! TechUnitRightType.BOTH_ACCESS.equals(accessLevelId)) {
                    return null;
                }

                // comboBox initialization
                editor = new JComboBox<>(new String[] {full,
                                                       restricted});

                // comboBox selection
                if (levelId.equals(ProfileManager.FULL_ACCESS)) {
                    ((JComboBox)editor).setSelectedIndex(0);

                }
                else {
                    ((JComboBox)editor).setSelectedIndex(1);
                }
                // Positionne les listeners
                editor.addFocusListener(this);
                // Registered as focus listener so the abstract provider can react when the combo
                // loses focus.
                return editor;
            }

            @Override
            public Object getEditorValue() {
                // Without an editor the value is full access. Otherwise index 0 maps to full and
                // any other index maps to restricted.
                if (editor == null) {
                    return ProfileManager.FULL_ACCESS;
                }
                else {
                    int selectedIndex = ((JComboBox)editor).getSelectedIndex();
                    return (selectedIndex == 0) ? ProfileManager.FULL_ACCESS
                                                : ProfileManager.RESTRICTED_ACCESS;
                }
            }

            @Override
            public void updateValue(MoSet moSet,
                                    ManagedObject rigthMo,
                                    Object value) {
                // Writes the chosen level to the first association of the row; an unassociated row
                // is left unchanged.
                List associationMos = getAssociationMos(rigthMo,
                                                        moSelectionHandler,
                                                        moSet);
                if (associationMos.isEmpty()) {
                    return;
                }
                ManagedObject associationMo = (ManagedObject)associationMos.get(0);
                moSet.update(associationMo.getKey(), TechProfileRightsType.LEVEL_ACCESS_ID, (Integer)value);
            }

            @Override
            public void editionStopped(Component editor) {
                // Closes the combo's popup when editing ends so it does not stay open over the
                // table.
                if (editor != null) {
                    ((JComboBox)editor).hidePopup();
                }
            }

        }

    }

    /**
     * this stringifier manages the particular editor of the TechProfileRight level access field
     */
    private class LevelStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject rigthMo,
                               ReadOnlyMoSet moSet) {
            // recuperation du TechProfileRight mo associe a rightMo
            List associationMos = getAssociationMos(rigthMo,
                                                    moSelectionHandler,
                                                    ProfileEditionPanel.this.moSet);
            if (associationMos.isEmpty()) {
                return "";
            }
            Integer accessLevel = rigthMo.get(TechUnitRightType.ACCESS_LEVEL);
            // Single-access rights have no choice to show, so a dash is displayed.
            if (TechUnitRightType.SINGLE_ACCESS.equals(accessLevel)) {
                return "-";
            }

            // Forcement une seule relation profil/right
            ManagedObject associationMo = (ManagedObject)associationMos.get(0);
            Integer levelId = associationMo.get(TechProfileRightsType.LEVEL_ACCESS_ID);
            // Any level other than full access is shown with the restricted label.
            if (ProfileManager.FULL_ACCESS.equals(levelId)) {
                return full;
            }
            else {
                return restricted;
            }
        }

    }

    /**
     * Recherche les associations existantes entre le profil sélectionné et le droit en paramétre.
     * 
     * @param rigthMo
     * @param moSelectionHandler
     *            selection handler du profil ; si aucun profil n'est sélectionné, la liste retournée est vide.
     * @param moSet
     * @return les relations profil/droit correspondantes
     */
    private static List<ManagedObject> getAssociationMos(ManagedObject rigthMo,
                                                         MoSelectionHandler moSelectionHandler,
                                                         MoSet moSet) {
        // With no profile selected an empty list is returned, which callers treat as "not
        // associated".
        ManagedObject profileMo = moSelectionHandler.getLastSelectedMo(TechProfileType.INSTANCE);
        if (profileMo == null) {
            return Collections.emptyList();
        }
        final Integer selectedProfileId = profileMo.get(TechProfileType.ID);
        Integer currentRigthId = rigthMo.get(TechUnitRightType.ID);
        // Scans every profile-rights object in moSet for the pair (selected profile id, right id).
        // Example: with profile 7 selected and right 42, only objects with PROFILE_ID 7 and
        // RIGHT_ID 42 are returned.
        return moSet.getAll(TechProfileRightsType.INSTANCE, (techProfileRight) -> {
                                                                                          Integer profileId = techProfileRight.get(TechProfileRightsType.PROFILE_ID);
                                                                                          Integer rigthId = techProfileRight.get(TechProfileRightsType.RIGHT_ID);
                                                                                          // Boxed Integer values are compared with equals, so
                                                                                          // equal ids match even when they are different
                                                                                          // Integer instances.
                                                                                          return profileId.equals(selectedProfileId)
                                                                                                         && rigthId.equals(currentRigthId);
                                                                                      });
    }

    private class TechModuleDefStringifier implements MoStringifier {

        /**
         * Delegate for real module definitions, taken from the description handler.
         */
        private final MoStringifier stringifier;

        private final String all;

        /**
         * Reuses the group filter's ALL label so the empty module choice reads as "all".
         */
        TechModuleDefStringifier() {
            stringifier = descriptionHandler.getStringifier(TechModuleDefinitionType.INSTANCE);
            all = ALL;
        }

        @Override
        public String toString(final ManagedObject mo,
                               final ReadOnlyMoSet moSet) {
            // The null entry of the module combo stands for no module filter and is shown with the
            // ALL label.
            if (mo == null) {
                return all;
            }
            else {
                return stringifier.toString(mo, moSet);
            }
        }
    }
}
