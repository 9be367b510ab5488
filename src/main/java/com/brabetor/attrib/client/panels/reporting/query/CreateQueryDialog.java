/*
 * Builds a dialog that creates a new query object in the shared MoSet as soon as the dialog is
 * constructed, shows it in a QueryDetailPanel for editing, and lets the user keep or discard it.
 * The constructor runs create, which lays out the detail panel and then calls loadData to allocate
 * the key, create the object and select it. OK closes the dialog only when the query has a name
 * that no other query uses. Cancel deletes the created object and clears createdQueryKey, so a
 * caller reads getCreatedQueryKey after the dialog closes to learn whether a query was kept.
 */
package com.brabetor.attrib.client.panels.reporting.query;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog to create query
 */
public class CreateQueryDialog extends JDialog
{

  private QueryDetailPanel detailPanel;
  private final MoSet moSet;
  private final MoSelectionHandler selectionHandler;
  private JButton okBtn;
  private JButton cancelBtn;
  /**
   * Key of the query created in loadData; reset to null on Cancel, so a null result means the
   * query was discarded.
   */
  private Key createdQueryKey;

  /**
   * @param moSet the {@link MoSet}
   * @param moAccess the current {@link MoAccess}
   * @param parent the parent frame
   */
  public CreateQueryDialog(MoSet moSet, MoAccess moAccess, Frame parent)
  {
    super(parent);
    this.moSet = moSet;
    // The dialog owns this handler and shares it with the detail panel, so the panel's bound
    // editors follow the query selected in loadData.
    this.selectionHandler = new MoSelectionHandler();
    create(moAccess, selectionHandler);
  }

  /**
   * @return the {@link Key} of the built query
   */
  public Key getCreatedQueryKey()
  {
    return createdQueryKey;
  }

  private void create(MoAccess moAccess, MoSelectionHandler handler)
  {
    setTitle(ATRResource.getString("GenerationWizard"));
    Dimension preferredSize = new Dimension(600, 300);
    // Passed to the panel, which uses it to limit editing of the query fields.
    boolean rightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.REPORTING_QUERIES);
    detailPanel = new QueryDetailPanel(moSet, moAccess, handler, rightReadOnly);

    // getPanel must run before loadData, because moSelected uses the tab pane, test button and
    // result panel that getPanel builds.
    JPanel panel = detailPanel.getPanel(this);
    panel.setPreferredSize(preferredSize);
    loadData(moAccess);

    createOkButton();
    createCancelButton();

    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(GUIGridPanelBuilder.initAnchorRight().add(okBtn).add(cancelBtn).getPanel(),
        BorderLayout.SOUTH);
    pack();
  }

  private void createCancelButton()
  {
    cancelBtn = new JButton(GUIResource.getGuiString("button.text.cancel"), IconsResource
        .getImageIcon("cancelButton"));
    cancelBtn.setName("cancelButton");
    cancelBtn.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Removes the object created in loadData before closing, so a cancelled dialog leaves no
        // new query in the MoSet.
        moSet.delete(createdQueryKey);
        createdQueryKey = null;
        CreateQueryDialog.this.dispose();
      }
    });

    cancelBtn.setSize(60, 20);
  }

  private void createOkButton()
  {
    okBtn =
        new JButton(GUIResource.getGuiString("button.text.ok"), IconsResource
            .getImageIcon("button.ok.icon"));
    okBtn.setName("okButton");
    okBtn.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        ManagedObject newQueryMo = moSet.findMo(createdQueryKey);
        String currentName = null;
        // currentName stays null, so enteredNewName is true for any typed name and the result
        // rests on the count alone. The new query already carries the name, so a count of 1 means
        // unique. If another query is named "Sales" and the user types "Sales", the count is 2 and
        // the check fails.
        final MoGuiUtils.UnicityFilter unicityFilter = new MoGuiUtils.UnicityFilter()
        {
          @Override
          public boolean isUnique(String newName)
          {
            boolean enteredNewName = !newName.equals(currentName);
            MoList sameNameQueryMos =
                moSet.getAll(RepQueryType.INSTANCE, new MoFieldFilter(RepQueryType.NAME, newName));
            return !enteredNewName || sameNameQueryMos.size() <= 1;
          }
        };
        // Without a name, or on a duplicate name, the dialog stays open: the name field is focused
        // (emptied on a duplicate) so the user can type another name.
        if (newQueryMo.get(RepQueryType.NAME) == null)
        {
          MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), CreateQueryDialog.this);
          detailPanel.getNameTxt().requestFocus();
        }
        else if (!unicityFilter.isUnique(newQueryMo.get(RepQueryType.NAME)))
        {
          JOptionPane.showMessageDialog(CreateQueryDialog.this, GUIResource
              .getGuiString("moGuiUtils.NameAlreadyExists"), GUIResource
              .getGuiString("moGuiUtils.WarningType"), JOptionPane.WARNING_MESSAGE);
          detailPanel.getNameTxt().setText("");
          detailPanel.getNameTxt().requestFocus();
        }
        else
        {
          // The only way OK closes the dialog; the query stays in the MoSet and createdQueryKey
          // keeps its value.
          CreateQueryDialog.this.dispose();
        }
      }
    });

    okBtn.setSize(60, 20);
  }

  private void loadData(MoAccess moAccess)
  {
    // Asks MoAccess for the next id of the query type to build a single key. The object is then
    // created in the MoSet and selected in the handler so the bound editors show it. It is also
    // passed to moSelected, so the panel returns to the detail tab and enables the test button.
    createdQueryKey =
        KeyBuilder
            .createSingle(RepQueryType.INSTANCE, moAccess.getNextId(RepQueryType.INSTANCE, 1));
    ManagedObject newQueryMo = moSet.create(createdQueryKey);
    selectionHandler.select(newQueryMo);
    detailPanel.moSelected(newQueryMo);
  }
}
