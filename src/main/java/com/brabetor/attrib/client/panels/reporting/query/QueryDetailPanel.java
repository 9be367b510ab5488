/*
 * Builds a two-tab editor for one query. The detail tab has name, description, type and SQL
 * content editors bound to the shared selection handler, and the result tab is driven by
 * ResultQueryPanel. getPanel must be called before moSelected or getNameTxt, since it creates the
 * tab pane, name field, test button and result panel that those use. Within getPanel the detail
 * tab is built first, because createResultsPanel attaches listeners to the test button that the
 * detail tab creates. Fields are editable only when a query is selected, QueryPanel.isSystem
 * reports false for it and the read-only right is not set.
 */
package com.brabetor.attrib.client.panels.reporting.query;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoStyledTextPane;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.field.syntaxhighlight.SQLStyleUpdater;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.input.TRepQueryTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Panel with query details (results, etc.)
 */
class QueryDetailPanel implements MoSingleSelectionListener
{

  private final MoSet moSet;
  private final MoAccess moAccess;
  private final MoSelectionHandler moSelectionHandler;
  /**
   * Read-only right on queries; the functor and the selection listener combine it with the
   * per-query checks before any editor allows changes.
   */
  private final boolean isRightReadOnly;
  private JButton testQueryBtn;
  /**
   * Built once from the MoSet, description handler, object type provider and locale, then handed
   * to the result panel.
   */
  private final MessageParamStringifier messageStringifier;

  private ResultQueryPanel queryPanel;
  private JTabbedPane tabbedPane;
  private JMoTextField nameTxt;
  private final MoDescriptionHandler descriptionHandler;

  QueryDetailPanel(MoSet moSet, MoAccess moAccess, MoSelectionHandler moSelectionHandler,
      boolean isRightReadOnly)
  {
    this.moSet = moSet;
    this.moAccess = moAccess;
    this.moSelectionHandler = moSelectionHandler;
    this.isRightReadOnly = isRightReadOnly;
    this.descriptionHandler = moAccess.getDescriptionHandler();

    this.messageStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler,
        BrabetorObjectTypeProvider.get(), moAccess.getLocale());
  }

  /**
   * @param mainComponent the parent component
   * @return the panel holding the detail and result tabs
   */
  public JPanel getPanel(Component mainComponent)
  {
    tabbedPane = new JTabbedPane();
    tabbedPane.addTab(ATRResource.getString("reporter.query.detail"),
        IconsResource.getImageIcon("item.sql_client"), createQueryDetailsPanel());
    tabbedPane.addTab(ATRResource.getString("reporter.query.result"),
        IconsResource.getImageIcon("resultset"), createResultsPanel(mainComponent));

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(tabbedPane, BorderLayout.CENTER);
    return panel;
  }

  /**
   * @return the name field
   */
  public JMoTextField getNameTxt()
  {
    return nameTxt;
  }

  @Override
  public void moSelected(ManagedObject mo)
  {
    // A null selection leaves the current tab as it is; a query brings back the detail tab, index
    // 0.
    if (mo != null)
    {
      tabbedPane.setSelectedIndex(0);
    }

    // The test button is usable only while a query is selected.
    testQueryBtn.setEnabled(mo != null);

    // Called for null as well, so the result panel always tracks the current selection.
    queryPanel.setQuery(mo);
  }

  private Component createResultsPanel(Component parent)
  {
    queryPanel = new ResultQueryPanel(messageStringifier, moAccess, parent);
    // The test button gets two listeners: the result panel's own action, and a switch to the
    // result tab, index 1, which getPanel added second.
    testQueryBtn.addActionListener(queryPanel.getAction());
    testQueryBtn.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        tabbedPane.setSelectedIndex(1);
      }

    });
    return queryPanel.createResultsPanel();
  }

  private JPanel createQueryDetailsPanel()
  {
    // Editors from this factory take the read-only right, and the functor set below adds the
    // per-query rule on top of it.
    JMoEditorFactory editorFactory =
        new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, isRightReadOnly);

    ReadOnlyFunctor readOnlyFunctor = new ReadOnlyFunctor()
    {
      @Override
      public boolean isReadOnly()
      {
        ManagedObject queryMo =
            moSelectionHandler.getLastSelectedMo(RepQueryType.INSTANCE);
        // With nothing selected, or with a system query, editing is off whatever the right says.
        if (queryMo == null || QueryPanel.isSystem(queryMo))
        {
          return true;
        }
        else
        {
          return isRightReadOnly;
        }
      }

    };
    editorFactory.setReadOnlyFunctor(readOnlyFunctor);

    JComponent description =
        editorFactory.getEditor(RepQueryType.DESCRIPTION, RepQueryType.DESCRIPTION
            .isNullAllowed());
    nameTxt =
        (JMoTextField) editorFactory.getEditor(RepQueryType.NAME, RepQueryType.NAME
            .isNullAllowed());
    final JMoComboBox queryTypeCombo =
        (JMoComboBox) editorFactory.getEditor(RepQueryType.TYPE, false, true);
    description.setMinimumSize(new Dimension(150, 75));
    description.setPreferredSize(new Dimension(150, 75));

    JPanel queryDetailsPanel = new JPanel(new BorderLayout());

    final JPanel panel =
        GUIGridPanelBuilder.init()
            .add(editorFactory.getLabel(RepQueryType.NAME)).add(nameTxt).newRow()
            .add(editorFactory.getLabel(RepQueryType.DESCRIPTION)).add(description).newRow()
            .add(editorFactory.getLabel(TRepQueryTypeType.NAME)).add(queryTypeCombo).getPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ATRResource
        .getString("characteristics.label")));

    // The overrides combine every setEditable request and isEditable answer with the functor. A
    // call to setEditable(true) therefore still leaves the pane read-only for a system query or an
    // empty selection.
    final JMoStyledTextPane textArea =
        new JMoStyledTextPane(RepQueryType.CONTENT, moSet, moSelectionHandler,
            descriptionHandler, isRightReadOnly, new SQLStyleUpdater(14, true))
        {
          @Override
          public void setEditable(boolean b)
          {
            super.setEditable(b && !readOnlyFunctor.isReadOnly());
          }

          @Override
          public boolean isEditable()
          {
            return super.isEditable() && !readOnlyFunctor.isReadOnly();
          }
        };
    // Re-evaluates the pane on each query selection by the same rule as the functor: not editable
    // for none or a system query, otherwise the negated right.
    moSelectionHandler.addListener(RepQueryType.INSTANCE, new MoSingleSelectionListener()
    {
      @Override
      public void moSelected(ManagedObject currentMo)
      {
        if (currentMo == null || QueryPanel.isSystem(currentMo))
        {
          textArea.setEditable(false);
        }
        else
        {
          textArea.setEditable(!isRightReadOnly);
        }
      }
    });
    JScrollPane contentArea = new JScrollPane(textArea);
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler
        .getName(RepQueryType.CONTENT)));
    contentPanel.add(contentArea, BorderLayout.CENTER);

    // Built with false instead of isRightReadOnly, so this factory treats even read-only users as
    // having full access. The test button starts disabled, and moSelected enables it once a query
    // is selected.
    JMoEditorFactory fullAccessfactory = new JMoEditorFactory(moSet, moSelectionHandler,
        descriptionHandler, false);
    testQueryBtn =
        fullAccessfactory.getJButton(JButtonBuilder.init().withLabel(
            ATRResource.getString("reporter.query.test")).withIcon(
            IconsResource.getImageIcon("execute-icon-btn")));
    testQueryBtn.setName("testQuery");
    testQueryBtn.setEnabled(false);

    queryDetailsPanel.add(panel, BorderLayout.NORTH);
    queryDetailsPanel.add(contentPanel, BorderLayout.CENTER);
    queryDetailsPanel.add(GUIGridPanelBuilder.initAnchorRight().add(testQueryBtn).getPanel(),
        BorderLayout.SOUTH);

    JComponentUtils.resizeComponent(nameTxt, new Dimension(350, 20));
    return queryDetailsPanel;
  }

}
