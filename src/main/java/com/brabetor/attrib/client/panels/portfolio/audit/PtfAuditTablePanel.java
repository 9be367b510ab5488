/*
 * Lists the audit records of one object type in a table, with a modification-date filter and a
 * refresh button above it. The constructor derives the audit metadata and the audit row type from
 * the audited type through AuditUtils, then builds the filter row and the table. The table filter
 * reads the date component's current value whenever it is evaluated, and the refresh button asks
 * the table to refresh. A button column appears on audit rows whose changed column maps to a
 * historical characteristic with stored versions. Pressing it hands that characteristic and the
 * audit row to the tabbed pane functor. When audit comments are enabled, an extra column shows
 * each row's linked comment.
 */
package com.brabetor.attrib.client.panels.portfolio.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditFieldNameMoStringifier;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.DateTimeComponent;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.gips.GipsHistoricCharacAuditType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.portfolio.audit.PortfolioTypogenAuditType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;

class PtfAuditTablePanel extends JPanel {

  private final ObjectType objectType;

  /**
   * Audit metadata for objectType: the fields for audit id, changed column name, old and new
   * values, modification date and user, plus the comment association and comment info.
   */
  private final AuditInfo auditInfo;

  /**
   * Type of the audit rows themselves, taken from the audit id field; the table is built on this
   * type, not on objectType.
   */
  private final ObjectType auditType;

  private final PortfolioAuditPanel.TabbedPaneFunctor tabbedPaneFunctor;

  private final MoSelectionHandler selectionHandler;

  private final MoSet moSet;

  private final MoAccess moAccess;

  /**
   * Assigned in createAuditFilterPanel, which createLayout runs before createAuditTablePanel, so
   * the table filter sees it already set.
   */
  private DateTimeComponent dateFilterCombo;

  private JMoTable auditTable;

  PtfAuditTablePanel(ObjectType objectType, MoSelectionHandler selectionHandler, MoSet moSet,
      MoAccess moAccess, PortfolioAuditPanel.TabbedPaneFunctor tabbedPaneFunctor) {
    this.objectType = objectType;
    this.auditInfo = AuditUtils.getAuditInfo(objectType);
    auditType = auditInfo.getAuditId().getObjectType();
    this.tabbedPaneFunctor = tabbedPaneFunctor;
    this.selectionHandler = selectionHandler;
    this.moSet = moSet;
    this.moAccess = moAccess;
    // Must run after every field above is assigned, because the layout builders read auditInfo,
    // auditType, moSet and moAccess.
    createLayout();
  }

  private void createLayout() {
    setLayout(new GridBagLayout());
    add(createAuditFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    // The table row takes all spare space (weights 1.0, fill BOTH), while the filter row keeps its
    // preferred size at the top left.
    add(createAuditTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  private Component createAuditFilterPanel() {
    dateFilterCombo = new DateTimeComponent();
    dateFilterCombo.setName("dateFilterCombo");
    JButton refreshButton = createRefreshButton();
    JPanel filterPanel = new JPanel();
    // The label text is the described name of the modification date field.
    filterPanel.add(new JLabel(moAccess.getDescriptionHandler().getName(auditInfo.getModifDate())));
    filterPanel.add(dateFilterCombo);
    filterPanel.add(refreshButton);
    JComponentUtils.resizeButton(refreshButton);

    return filterPanel;
  }

  private JButton createRefreshButton() {
    JButton refreshBtn = new JButton(IconsResource.getImageIcon("refresh.icon"));
    refreshBtn.setToolTipText(ATRResource.getString("batch.BatchPanel.btRefresh"));
    refreshBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // auditTable is only assigned later, in createAuditTablePanel, but this listener reads it
        // on click, after construction has finished.
        auditTable.refresh();
      }

    });
    return refreshBtn;
  }

  private JComponent createAuditTablePanel() {
    JMoTableBuilder builder =
        JMoTableBuilder.init(auditType, moSet, selectionHandler,
            moAccess.getDescriptionHandler(), MoStatusProvider.NULL, false);
    MoFilter tableFilter = new MoFilter() {

      public boolean accept(ManagedObject mo) {
        Date minDate = dateFilterCombo.getDate();
        // No chosen date accepts every row. Otherwise a row is kept when its modification date is
        // equal to or later than the chosen one, since compareTo <= 0 includes equality.
        if (minDate == null) {
          return true;
        }
        Date modifDate = mo.get(auditInfo.getModifDate());
        return minDate.compareTo(modifDate) <= 0;
      }

    };
    // Column order matters for the sizing below. Index 0 is the audit id, 1 the field name and 2
    // the version button, with 1 and 2 grouped under the Field header. Then come old value, new
    // value, modification date (sortOnNextColumn is called just before it) and user.
    builder.addColumn(auditInfo.getAuditId());
    builder.addHeaderGroup(1, ATRResource.getString("Field"))
        .addColumn(
            ATRResource.getString("Name"),
            new AuditFieldNameMoStringifier(moSet, moAccess, objectType, auditInfo.getFieldName()))
        .addCurrentColumnToGroup(1)
        .addButtonColumn("", "", new VersionActionConverter(auditInfo, moSet))
        .addCurrentColumnToGroup(1).addColumn(auditInfo.getOldValue())
        .addColumn(auditInfo.getNewValue()).sortOnNextColumn()
        .addColumn(auditInfo.getModifDate()).addColumn(auditInfo.getTechUserId())
        .setFilter(tableFilter);
    if (moAccess.isWithAuditComment()) {
      // Appended after the user column. The comment is resolved through the ReadOnlyMoSet passed
      // by the table, which shadows the panel's moSet field.
      builder.addColumn(ATRResource.getString("columnName.Comment"), new MoStringifier() {
        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
          Object auditId = auditMo.get(auditInfo.getAuditId());
          ObjectType auditCommentAssocType =
              auditInfo.getAuditCommentAssocInfo().getCommentIdField()
                  .getObjectType();
          // Association rows must match both this audit id and this panel's audit type id.
          MoList auditAssocMos = moSet.getAll(auditCommentAssocType, new AndFilter(new MoFilter[] {
              new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditIdField(), auditId),
              new MoFieldFilter(auditInfo.getAuditCommentAssocInfo().getAuditTypeIdField(),
                  auditInfo.getAuditTypeId()) }));
          // Only the first matching association is read; any further matches are ignored. Any
          // missing link in the chain yields an empty cell.
          if (auditAssocMos.isNotEmpty()) {
            Integer commentId =
                auditAssocMos.get(0).get(
                    auditInfo.getAuditCommentAssocInfo().getCommentIdField());
            ManagedObject commentMo =
                moSet.findMo(KeyBuilder.createSingle(auditInfo.getAuditCommentInfo()
                    .getIdField().getObjectType(), commentId));
            if (commentId != null && commentMo != null) {
              return commentMo.get(auditInfo.getAuditCommentInfo().getCommentField());
            }
          }
          return "";
        }
      });
    }
    auditTable = builder.getTable();
    // Column 0, the audit id, is held between 50 and 60 pixels, and column 2, the version button,
    // is sized as an icon column.
    TableColumn column = auditTable.getColumnModel().getColumn(0);
    column.setMinWidth(50);
    column.setMaxWidth(60);
    TableUtils.resizeIconColumn(auditTable, 2);
    auditTable.setName(auditType.getName());
    return new JScrollPane(auditTable);
  }

  /**
   * Drives the button column. Visibility, tooltip and icon all depend on whether the row's field
   * has stored historical versions, and the action forwards the matching characteristic to
   * tabbedPaneFunctor. It reads objectType and tabbedPaneFunctor from the enclosing panel.
   */
  private class VersionActionConverter implements ActionConverter {

    private final AuditInfo auditInfo;

    private final MoSet moSet;

    private VersionActionConverter(AuditInfo auditInfo, MoSet moSet) {
      this.auditInfo = auditInfo;
      this.moSet = moSet;
    }

    /**
     * Recomputes the characteristic from the audit row; a row with no field name or an unknown
     * column does nothing.
     */
    public void process(ManagedObject auditMo) {
      ManagedObject historicalCharacMo = getGipsHistoricalCharacMo(auditMo);
      if (historicalCharacMo == null) {
        return;
      }
      tabbedPaneFunctor.process(historicalCharacMo, auditMo);
    }

    public boolean hasAction(ManagedObject auditMo) {
      return true;
    }

    public boolean isEnabled(ManagedObject auditMo) {
      return true;
    }

    /**
     * Visibility, tooltip and icon each call hasVersions, so every query repeats the
     * characteristic lookup and a scan of the set.
     */
    public boolean isVisible(ManagedObject auditMo) {
      return hasVersions(auditMo);
    }

    public String getToolTip(ManagedObject auditMo) {
      if (hasVersions(auditMo)) {
        return ATRResource.getString("portfolio.charac.versioned");
      } else {
        return ATRResource.getString("no.portfolio.charac.versioned");
      }
    }

    public ImageIcon toIcon(ManagedObject auditMo) {
      if (hasVersions(auditMo)) {
        return IconsResource.getImageIcon("audit.red.12");
      } else {
        return null;
      }
    }

    /**
     * Looks for entries in GipsHistoricCharacAuditType with the characteristic's CHARAC_ID. For
     * characteristics flagged by isIllimitedCharac, the match also requires the TYPOGEN_TYPE_ID
     * read from the audit row through PortfolioTypogenAuditType. Any match means versions exist.
     */
    private boolean hasVersions(ManagedObject auditMo) {
      ManagedObject historicalCharacMo = getGipsHistoricalCharacMo(auditMo);
      if (historicalCharacMo == null) {
        return false;
      }
      Integer characId = historicalCharacMo.get(TGipsHistoricCharacTypeType.ID);
      MoFilter characFilter = new MoFieldFilter(GipsHistoricCharacAuditType.CHARAC_ID, characId);
      if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
        Integer typogenTypeId = auditMo.get(PortfolioTypogenAuditType.TYPOGEN_TYPE_ID);
        characFilter =
            new AndFilter(new MoFilter[] {
                characFilter,
                new MoFieldFilter(GipsHistoricCharacAuditType.TYPOGEN_TYPE_ID, typogenTypeId) });
      }
      return !moSet.getAll(GipsHistoricCharacAuditType.INSTANCE, characFilter).isEmpty();
    }

    /**
     * Maps the audit row's changed column name to a field of objectType and asks
     * GipsHistoricalDefinition for its characteristic. An empty name or a column rejected with
     * InvalidCodeException gives null.
     */
    private ManagedObject getGipsHistoricalCharacMo(ManagedObject auditMo) {
      StringField fieldName = auditInfo.getFieldName();
      String columnName = auditMo.get(fieldName);
      if (StringUtils.isEmptyString(columnName)) {
        return null;
      }
      try {
        Field field = objectType.getFieldForColumn(columnName);
        return GipsHistoricalDefinition.findHistoricalCharacMo(field);
      } catch (InvalidCodeException e) {
        // unknown column: no historical characteristic
        return null;
      }
    }

    /**
     * Returns null, so this converter supplies no text stringifier for the button column.
     */
    public MoStringifier getStringifier() {
      return null;
    }

  }

}
