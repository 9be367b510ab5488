/*
 * Shows an asset-allocation setting's favorite buckets in a Swing list and keeps that list model
 * in step with the FavoriteBucketType objects in the shared moSet. Favorites come in from the
 * classification panel's current UdGroup selection or from managed objects dropped on the list.
 * They go out through the delete button, or when a BucketSettingType object is deleted from the
 * moSet. After each add or delete it calls the classification panel's favorites-versus-buckets
 * check. createPanel must run before getFavoritePanel, setVisible, getModel or
 * deleteFavoriteBucket, since those use the list and panel fields it assigns.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.dnd.TransferableManagedObject;
import com.brabetor.interfaces.assetallocation.settings.type.BucketSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.FavoriteBucketType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.NotNull;

public class FavoriteBucketPanel {

  private final MoSet moSet;

  private final InternalComponentSettingModel model;

  private final ClassificationSettingPanel classificationSettingPanel;

  private JList favoriteBucketsList;

  private JPanel favoritePanel;

  private FavoriteBucketPanel(MoSet moSet, InternalComponentSettingModel model, ClassificationSettingPanel classificationSettingPanel) {
    this.moSet = moSet;
    this.model = model;
    this.classificationSettingPanel = classificationSettingPanel;
  }

  public static FavoriteBucketPanel init(MoSet moSet, InternalComponentSettingModel model, ClassificationSettingPanel classificationSettingPanel) {
    return new FavoriteBucketPanel(moSet, model, classificationSettingPanel);
  }

  /**
   * Looks up the UdHierarchy object keyed by this group's ID with segmentId as ancestor and
   * returns it, or whatever findMo gives when no such link exists. addFavoriteBucketInList adds a
   * favorite only when this result is non-null.
   */
  static ManagedObject checkIfUdGroupMoIsFirstLevel(ManagedObject udGroupMo, Integer segmentId, MoSet moSet) {
    Key keyToFind = KeyBuilder.init(UdHierarchyType.INSTANCE)
        .set(UdHierarchyType.GROUP_ID, udGroupMo.get(UdGroupType.ID))
        .set(UdHierarchyType.ANCESTOR_ID, segmentId)
        .getKey();
    return moSet.findMo(keyToFind);
  }

  /**
   * Adds the selected segment bucket to the favorite buckets list
   *
   * @param segmentId      the selected segment id
   * @param panelContext   the context giving access to the selected segment bucket and the moSet
   */

  void addFavoriteBucketInList(Integer segmentId, MoPanelContext panelContext) {
    // Without a selected group nothing is added, but the tree is still updated and the favorites
    // panel still opened below.
    ManagedObject selectedUdGroupMo = panelContext.getSelectionHandler().getLastSelectedMo(UdGroupType.INSTANCE);
    if (selectedUdGroupMo != null) {
      ManagedObject udGroupMoNotNullIfIsFirstLevel = checkIfUdGroupMoIsFirstLevel(selectedUdGroupMo, segmentId, panelContext.getMoSet());
      boolean isUdGroupMoChecked = classificationSettingPanel.getMoCheckFunctor().isChecked(selectedUdGroupMo);
      if (isUdGroupMoChecked && udGroupMoNotNullIfIsFirstLevel != null) {
        // Both conditions are needed: the group must be ticked in the classification tree and must
        // hang under segmentId in the hierarchy.
        DefaultListModel favoriteBucketPanelModel = getModel();
        ManagedObjectBuilder favoriteBucketMoBuilder = model.createFavoriteBucketMoBuilder(selectedUdGroupMo.get(UdGroupType.EXT_CODE));
        // Duplicates are judged by the list model's contains on the freshly built object, so
        // adding the same EXT_CODE twice leaves a single entry. The object goes into the moSet
        // first, then into the visible list.
        if (!favoriteBucketPanelModel.contains(favoriteBucketMoBuilder.getMo())) {
          model.addFavoriteBucketInMoSet(favoriteBucketMoBuilder);
          favoriteBucketPanelModel.addElement(favoriteBucketMoBuilder.getMo());
          classificationSettingPanel.checkThatFavoritesAreLesserThanNumberOfBuckets();
        }
      }
    }
    classificationSettingPanel.updateTree();
    classificationSettingPanel.openFavoritesPanel();
  }

  JPanel getFavoritePanel() {
    return this.favoritePanel;
  }

  FavoriteBucketPanel createPanel() {
    favoriteBucketsList = createFavoriteBucketsList();
    // Deleting a BucketSettingType object anywhere in the moSet also removes its favorite, through
    // deleteFavoriteBucket.
    moSet.addDeletionChangeListener(BucketSettingType.INSTANCE, getBucketSettingMoDeletionListener());

    JScrollPane favoriteViewScrollPanel = new JScrollPane();
    favoriteViewScrollPanel.setViewportView(favoriteBucketsList);
    favoriteViewScrollPanel.setPreferredSize(new Dimension(200, 280));

    JToolBar toolBar = new JToolBar();
    toolBar.add(createDeleteButton());


    favoritePanel = GUIGridPanelBuilder.init()
        .add(toolBar, 1)
        .newRow()
        .add(favoriteViewScrollPanel, 6)
        .insertFiller()
        .getFilledPanel(ATRResource.getString("favorites"));
    // Hidden until setVisible(true) shows it together with the list.
    favoritePanel.setVisible(false);
    return this;
  }

  @NotNull
  private JButton createDeleteButton() {
    JButton deleteFavorite = new JButton(IconsResource.getImageIcon("button-delete"));
    deleteFavorite.addActionListener(getDeleteActionListener());
    deleteFavorite.setToolTipText(ATRResource.getString("button.Remove"));
    deleteFavorite.setName("deleteFavoriteButton");
    deleteFavorite.setVisible(true);
    return deleteFavorite;
  }

  @NotNull
  private MoDeletionListener getBucketSettingMoDeletionListener() {
    return moKey -> {
      // The deleted setting's CODE is passed on as a slash-separated path.
      String bucketPatch = moSet.getMo(moKey).get(BucketSettingType.CODE);
      deleteFavoriteBucket(bucketPatch);
    };
  }

  void deleteFavoriteBucket(String bucketPatch) {
    // Only the last path segment is used as the favorite code. For example, "A/B/C" gives "C", and
    // a string with no slash is used whole. If no favorite has that code, nothing changes.
    String[] bucketPathArray = bucketPatch.split("/");
    String bucketCode = bucketPathArray[bucketPathArray.length - 1];
    ManagedObject favoriteBucketMo = moSet.find(FavoriteBucketType.INSTANCE, FavoriteBucketType.CODE, bucketCode).getFirstOrNull();
    DefaultListModel favoriteModel = (DefaultListModel) favoriteBucketsList.getModel();
    if (favoriteBucketMo != null) {
      moSet.delete(favoriteBucketMo.getKey());
      favoriteModel.removeElement(favoriteBucketMo);
      classificationSettingPanel.checkThatFavoritesAreLesserThanNumberOfBuckets();
    }
  }

  @NotNull
  private ActionListener getDeleteActionListener() {
    return action -> {
      // With multiple-interval selection, every selected favorite is removed from both the moSet
      // and the list. The count check runs after each removal.
      List<ManagedObject> favoriteBucketMosToDelete = favoriteBucketsList.getSelectedValuesList();
      DefaultListModel favoriteModel = (DefaultListModel) favoriteBucketsList.getModel();
      for (ManagedObject favoriteBucketMo : favoriteBucketMosToDelete) {
        moSet.delete(favoriteBucketMo.getKey());
        favoriteModel.removeElement(favoriteBucketMo);
        classificationSettingPanel.checkThatFavoritesAreLesserThanNumberOfBuckets();
      }
      classificationSettingPanel.updateUI();
    };
  }

  private JList createFavoriteBucketsList() {
    // The list is seeded once from every FavoriteBucketType object in the moSet at creation time.
    // Later additions go through this panel's own code paths.
    DefaultListModel defaultListModel = new DefaultListModel<>();
    MoList favoriteBucketMos = moSet.getAll(FavoriteBucketType.INSTANCE);

    for (ManagedObject favoriteBucketMo : favoriteBucketMos) {
      defaultListModel.addElement(favoriteBucketMo);
    }
    JList jList = new JList<>(defaultListModel);
    jList.setCellRenderer(new FavoriteBucketRenderer());
    jList.setName("favoriteList");
    jList.setVisible(false);
    // Dropped items are appended with addElement, whatever insert position the drop shows.
    jList.setDropMode(DropMode.INSERT);
    jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jList.setTransferHandler(new CustomTransferhandler());
    return jList;
  }

  public void setVisible(boolean isSelected) {
    favoritePanel.setVisible(isSelected);
    favoriteBucketsList.setVisible(isSelected);
  }

  public DefaultListModel getModel() {
    return (DefaultListModel) favoriteBucketsList.getModel();
  }


  /**
   * This class allow to drag and drop a segment bucket in the favorites bucket list
   */
  // Transfer Handler
  class CustomTransferhandler extends TransferHandler {
    @Override
    public boolean canImport(TransferSupport support) {
      // Only drops carrying managed objects are accepted.
      return support.isDataFlavorSupported(TransferableManagedObject.MOS_FLAVOR);
    }

    @Override
    public boolean importData(TransferSupport support) {
      try {
        // Reads the managed objects carried by the drop and turns each one's EXT_CODE into a
        // favorite, skipping codes already listed. The first object with an empty code shows an
        // error dialog and stops the loop, but objects before it stay added and true is still
        // returned. A flavor or IO failure is rethrown as UnknownError.
        TransferableManagedObject transferData = (TransferableManagedObject)
            support.getTransferable().getTransferData(TransferableManagedObject.MOS_FLAVOR);
        List<ManagedObject> bucketMos = transferData.getMos();
        DefaultListModel favoriteBucketsModel = (DefaultListModel) favoriteBucketsList.getModel();
        for (ManagedObject bucketMo : bucketMos) {
          String bucketCode = bucketMo.get(UdGroupType.EXT_CODE);
          if (!StringUtils.isEmptyString(bucketCode)) {
            ManagedObjectBuilder favoriteBucketMoBuilder = model.createFavoriteBucketMoBuilder(bucketCode);
            if (!favoriteBucketsModel.contains(favoriteBucketMoBuilder.getMo())) {
              model.addFavoriteBucketInMoSet(favoriteBucketMoBuilder);
              favoriteBucketsModel.addElement(favoriteBucketMoBuilder.getMo());
            }

          } else {
            String message = Message.error("aa.favoriteBuckets.empty.bucket.code").set("BUCKET_NAME", bucketMo.get(UdGroupType.EXT_NAME)).toString();
            JOptionPane.showMessageDialog(classificationSettingPanel, message, ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
            break;
          }
        }
        // Runs once after the loop, covering both the full drop and a drop stopped early.
        classificationSettingPanel.checkThatFavoritesAreLesserThanNumberOfBuckets();
      } catch (UnsupportedFlavorException | IOException e) {
        throw new UnknownError("An unexpected exception has been caught please check ");
      }
      return true;
    }

  }

  /**
   * Shows each favorite by its group's name. It finds the UdGroup whose code equals the favorite's
   * CODE and prefers its UdGroupLg name in the moSet's current locale language. It falls back to
   * the group's EXT_NAME, and uses an empty text when no group matches.
   */
  private class FavoriteBucketRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      ManagedObject mo = (ManagedObject) value;
      ManagedObject udGroupMo = moSet.findByCode(UdGroupType.INSTANCE, mo.get(FavoriteBucketType.CODE));
      String groupName = "";
      if (udGroupMo != null) {
        Key lgKey = KeyBuilder.init(UdGroupLgType.INSTANCE)
            .set(UdGroupLgType.LANGUAGE_ISO_CODE, moSet.getCurrentLocale().getLanguage())
            .set(UdGroupLgType.UD_GROUP_ID, udGroupMo.get(UdGroupType.ID))
            .getKey();
        ManagedObject lgGroupMo = moSet.findMo(lgKey);
        if (lgGroupMo != null) {
          groupName = lgGroupMo.get(UdGroupLgType.NAME);
        } else {
          groupName = udGroupMo.get(UdGroupType.EXT_NAME);
        }

        setText(groupName);
      }
      super.getListCellRendererComponent(list, groupName, index, isSelected, cellHasFocus);
      return this;
    }
  }


}
