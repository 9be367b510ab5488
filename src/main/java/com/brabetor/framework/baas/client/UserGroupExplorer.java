/*
 * Split panel with a tech entity combo above a user-group tree on the left and a user table on the
 * right. Changing the combo rebuilds the tree filtered by that entity and reloads the table with
 * no group. A single click on the root or on a user whose flag is 1 reloads the table for that
 * node. Creating, updating or deleting in the table rebuilds the tree. The combo's first entry,
 * NULL_TECH_ENTITY, is turned into null by refreshTree and refreshTable, which means no entity
 * filter.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.client.access.UserConnectionMode;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.framework.baas.client.table.UserTable;
import com.brabetor.gui.GUITree;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.table.TablePanel;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class UserGroupExplorer extends JPanel {

    protected static Log log = LogFactory.getLog(UserGroupExplorer.class);

    /**
     * Placed with setBounds, because this panel uses a null layout.
     */
    private final JSplitPane splitPane = new JSplitPane();

    private UserTable userTable;
    private TablePanel userTablePanel;
    private GUITree tree;
    private final UserGroupModel model;
    private JComboBox cbEntities;
    
    private final boolean isGipsAlone;
    private final MoAccess moAccess;
    private final UserConnectionMode userConnectionMode;

    /**
     * Errors during jbInit are logged, not thrown, so a failure leaves the panel partly built.
     */
    UserGroupExplorer(boolean isGipsAlone, MoAccess moAccess, final UserConnectionMode userConnectionMode) {
        super();
        
        this.isGipsAlone = isGipsAlone; 
        this.moAccess = moAccess;
        this.userConnectionMode = userConnectionMode;
        this.model = new UserGroupModel(
                UserManagementDataAccess.getProvider(),
                moAccess);
        try {
            jbInit();
        } catch (Exception exception) {
            log.error("An error occured while initializing AAS client",
                    exception);
        }
    }

    private void jbInit() {
        // With no layout manager, the resize listener sizes the split pane by hand with a 5 px
        // inset. For example, an 800x600 panel gives bounds (5, 5, 785, 565).
        this.setLayout(null);
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                final int x = e.getComponent()
                        .getWidth();
                final int y = e.getComponent()
                        .getHeight();
                splitPane.setBounds(5, 5, x - 15, y - 35);
                splitPane.validate();
            }
        });
        // Used only until the first resize event replaces it.
        this.splitPane.setBounds(new Rectangle(0, 0, 800, 600));
        this.splitPane.setOneTouchExpandable(true);
        this.add(this.splitPane, null);

        final JScrollPane treeScrollPane = new JScrollPane();

        final JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(treeScrollPane, BorderLayout.CENTER);
        this.splitPane.add(leftPanel, JSplitPane.LEFT);

        this.cbEntities = new JComboBox();
        // Any change of entity rebuilds the tree with the new filter and clears the table's group,
        // since the old tree selection no longer applies.
        this.cbEntities.addActionListener(e -> {
            refreshTree();
            refreshTable(null);
        }
        );
        // Runs before the tree and table exist, so the combo already has its placeholder when the
        // refresh methods read it.
        initComboEntities();

        leftPanel.add(this.cbEntities, BorderLayout.NORTH);

        // Tree model
        this.tree = new GUITree(this.model);
        this.tree.disableSearchMenu();

        // Renderer
        this.tree.setCellRenderer(new UserGroupTreeRenderer());
        this.tree.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // Clicks outside any row, where selRow is -1, are ignored. A node is loaded only
                // if it has no user module (the root) or its user's flag is 1. Users with any
                // other flag, or a null flag, leave the table as it is.
                final int selRow = tree.getRowForLocation(e.getX(), e
                        .getY());
                final TreePath selPath = tree.getPathForLocation(e.getX(),
                        e.getY());
                GUIUtils.busyOn(tree);

                if ((selRow != -1) && (e.getClickCount() == 1)) {
                    final UserGroupNode node = (UserGroupNode) selPath
                            .getLastPathComponent();
                    if (node != null) {
                        // we display users table
                        if ((node.getUserModule() == null)
                                || ((node.getUserModule() != null) && (node
                                        .getUserModule().getId()
                                        .getTechUser().getTechUserFlag() != null) && (node
                                        .getUserModule().getId()
                                        .getTechUser().getTechUserFlag()
                                        .intValue() == 1))) {

                            // Adding at RIGHT replaces the split pane's current right component
                            // with the table panel.
                            splitPane.add(userTablePanel,
                                    JSplitPane.RIGHT);
                            if (node.getUserModule() != null) {
                                refreshTable(node.getUserModule().getId()
                                        .getTechUser());
                            } else {
                                refreshTable(null);
                            }

                        }
                    }
                }

                GUIUtils.busyOff(tree);
            }

            public void mouseReleased(MouseEvent e) {
                // nothing to do
            }
        });
        treeScrollPane.getViewport().add(this.tree, null);

        // Each edit delegates to UserTable and then rebuilds the tree so it shows the change.
        // These overrides report true whatever the superclass returned.
        this.userTable = new UserTable(isGipsAlone, moAccess, userConnectionMode) {
            
            @Override
            public boolean update() {
                super.update();
                UserGroupExplorer.this.refreshTree();
                return true;
            }

            @Override
            public boolean delete() {
                super.delete();
                UserGroupExplorer.this.refreshTree();
                return true;
            }

            @Override
            public boolean create() {
                super.create();
                UserGroupExplorer.this.refreshTree();
                return true;
            }
        };

        this.userTablePanel = new com.brabetor.gui.table.TablePanel(
                this.userTable);
        // Starting right component, before any tree click.
        this.splitPane.add(this.userTablePanel, JSplitPane.RIGHT);

        // Keeps the tree column at least 140 px wide when the divider is dragged.
        treeScrollPane.setMinimumSize(new Dimension(140, 100));
        treeScrollPane.setPreferredSize(new Dimension(140, 100));

        // Fixed 800x600 size hints, matching the split pane's starting bounds.
        this.setPreferredSize(new Dimension(800, 600));
        this.setMaximumSize(new Dimension(800, 600));
        this.setMinimumSize(new Dimension(800, 600));
    }

    /**
     * A null userGroup loads the table with no group and only the entity filter. The combo always
     * has a selected item, because initComboEntities puts the placeholder first.
     */
    private void refreshTable(TechUser userGroup) {
        TechEntity entity = (TechEntity) cbEntities.getSelectedItem();
        if (entity.equals(TechEntityType.NULL_TECH_ENTITY)) {
            entity = null;
        }
        this.userTable.getUserTableModel().setRowData(userGroup, entity);
    }

    /**
     * A new model means new nodes, so the cached children of the old tree are dropped and reloaded
     * from the service.
     */
    private void refreshTree() {
        TechEntity entity = (TechEntity) cbEntities.getSelectedItem();
        if (entity.equals(TechEntityType.NULL_TECH_ENTITY)) {
            entity = null;
        }
        this.tree.setModel(new UserGroupModel(
                UserManagementDataAccess.getProvider(), entity, moAccess));
    }

    public TablePanel getUserTablePanel() {
        return userTablePanel;
    }

    /**
     * Even if the service call fails, the placeholder is already in the list, so the combo still
     * offers the unfiltered choice.
     */
    private void initComboEntities() {
        Collection<TechEntity> entities = new ArrayList<>(0);
        entities.add(TechEntityType.NULL_TECH_ENTITY);
        try {
            Collection<TechEntity> allEntities = UserManagementDataAccess
                    .getProvider().getEntityService().getAllEntities();
            for (TechEntity element : allEntities) {
                entities.add(element);
            }
        } catch (Exception exception) {
            log.error("An error occured while initializing AAS client",
                    exception);
        }
        // DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // explorer starts on the placeholder with no filter.
        TechEntity[] array = entities.toArray(new TechEntity[entities.size()]);
        this.cbEntities.setModel(new DefaultComboBoxModel<>(array));
    }
}
