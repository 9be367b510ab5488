/*
 * Static helpers that build Swing parts of the portfolio editors: fee view buttons, a calendar
 * button and a read-only fee name field paired with its button. Buttons given a ReadOnlyFunctor
 * override setEnabled and isEnabled, so while it reports read-only they stay disabled whatever
 * callers request. EntityProviderImpl derives portfolio and share ids from the last portfolio
 * picked in a MoSelectionHandler. FeesTextBoxWithButtonPanel refreshes its text from a
 * FeeVersionManager when told of a selection or of a change to the global fee management field.
 * Its with methods connect it to those sources after construction.
 */
package com.brabetor.attrib.client.panels.portfolio;

import com.brabetor.attrib.client.panels.portfolio.actions.OpenCalendarActionListener;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.FeeVersionManager;
import com.brabetor.client.datamgt.fees.actions.FeeTransposedViewAction;
import com.brabetor.client.framemanager.types.FeeEntityProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PortfolioUtils {

   /**
    * Unlike the portfolio variant, this button has no read-only guard; it is named feesButtonShare
    * so it can be found by name.
    */
   public static JButton createFeesViewButtonShareForShare(FeeEntityProvider entityProvider, MoAccess moAccess) {
      JButton feesButton = new JButton(
            FeeTransposedViewAction.initWithoutName(entityProvider, moAccess));
      feesButton.setMargin(new Insets(1, 2, 0, 2));
      feesButton.setName("feesButtonShare");
      return feesButton;
   }

   public static JButton createViewCalendarButton(MoSelectionHandler selectionHandler,
                                                  String name,
                                                  AbstractField<Integer> calendarField,
                                                  ReadOnlyFunctor readOnlyFunctor) {
      // Both overrides consult readOnlyFunctor. setEnabled(true) becomes false while read-only,
      // and isEnabled checks again, so the reported state follows the functor even if it changes
      // after the last setEnabled call.
      JButton viewCalendarBtn = new JButton() {
         @Override
         public void setEnabled(boolean b) {
            super.setEnabled(b && !readOnlyFunctor.isReadOnly());
         }

         @Override
         public boolean isEnabled() {
            return super.isEnabled() && !readOnlyFunctor.isReadOnly();
         }
      };
      viewCalendarBtn.setIcon(IconsResource.getImageIcon("item.calendar"));
      viewCalendarBtn.setToolTipText(ATRResource.getStringWithEllipse("menu.calendars"));
      // A click opens the calendar through OpenCalendarActionListener, which receives the
      // selection handler and the calendar id field.
      viewCalendarBtn
            .addActionListener(new OpenCalendarActionListener(selectionHandler, calendarField));
      viewCalendarBtn.setName(name);
      JComponentUtils.resizeButton(viewCalendarBtn);
      return viewCalendarBtn;
   }

   public static JButton createViewCalendarButton(MoSelectionHandler selectionHandler,
                                                  String name,
                                                  AbstractField<Integer> from) {
      // Same as the four-argument overload, with ReadOnlyFunctor.NULL as the read-only source.
      return createViewCalendarButton(selectionHandler, name, from, ReadOnlyFunctor.NULL);
   }

   public static JButton createFeesViewButtonForPortfolio(FeeEntityProvider entityProvider,
                                                          MoAccess moAccess,
                                                          ReadOnlyFunctor readOnlyFunctor) {
      // Carries the same read-only guard as the calendar button, and is named feesButtonPtf.
      JButton feesButton = new JButton(
            FeeTransposedViewAction.initWithoutName(entityProvider, moAccess)) {
         @Override
         public void setEnabled(boolean b) {
            super.setEnabled(b && !readOnlyFunctor.isReadOnly());
         }

         @Override
         public boolean isEnabled() {
            return super.isEnabled() && !readOnlyFunctor.isReadOnly();
         }
      };
      feesButton.setMargin(new Insets(1, 2, 0, 2));
      feesButton.setName("feesButtonPtf");

      return feesButton;
   }

   public static FeesTextBoxWithButtonPanel createFeesTextBoxWithButton(String name,
                                                                        JButton feesButton,
                                                                        LinkField globalFeesManagementField,
                                                                        BooleanField selectionField,
                                                                        MoSet moSet
   ) {
      return new FeesTextBoxWithButtonPanel(name, feesButton, globalFeesManagementField, selectionField, moSet);
   }

   /**
    * Subclasses only supply the BooleanField that marks which share class of a portfolio is the
    * chosen one.
    */
   public static abstract class EntityProviderImpl implements FeeEntityProvider {

      private final MoSelectionHandler selectionHandler;

      private final MoSet moSet;

      protected EntityProviderImpl(MoSelectionHandler selectionHandler, MoSet moSet) {
         this.selectionHandler = selectionHandler;
         this.moSet = moSet;
      }

      public Integer getPortfolioId() {
         ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
         if (portfMo == null) {
            return null;
         } else {
            return portfMo.get(PortfolioType.ID);
         }
      }

      /**
       * Returns null when no portfolio is selected or when no share class of it has the selection
       * field set to true. Otherwise it returns PORTF_SHARE_ID of the first matching share class.
       * For example, if portfolio 7 has three share classes and only one is flagged, that one's
       * share id is returned.
       */
      public Integer getShareId() {
         ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
         if (portfMo == null) {
            return null;
         } else {
            Integer portfId = portfMo.get(PortfolioType.ID);
            MoList shareMos = moSet.getAll(
                  PortfolioShareClassType.INSTANCE,
                  new AndFilter(
                        new MoFieldFilter(getSelectionField(), true),
                        new MoFieldFilter(PortfolioShareClassType.PORTF_ID, portfId)
                  )
            );
            ManagedObject gipsShareMo = shareMos.getFirstOrNull();
            if (gipsShareMo != null) {
               return gipsShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
            } else {
               return null;
            }
         }
      }

      public abstract BooleanField getSelectionField();

   }
   /**
    * Supplies the share id used for the fee lookup; the panel starts with a provider that returns
    * null.
    */
   public interface ShareIdProvider {

      Integer get();
   }

   @SuppressWarnings("serial")
   public static class FeesTextBoxWithButtonPanel extends JPanel
         implements MoSelectionListener, MoUpdateListener {

      private JTextField feesText;
      private final JButton feesButton;
      private final LinkField globalFeesManagementField;
      private final BooleanField selectionField;
      private final FeeVersionManager feeVersionManager;
      /**
       * Set by each lookup; setEnabled uses it for the button instead of the requested flag.
       */
      private boolean hasFees;
      private ShareIdProvider shareIdProvider;


      private FeesTextBoxWithButtonPanel(String name,
                                         JButton feesButton,
                                         LinkField globalFeesManagementField,
                                         BooleanField selectionField,
                                         MoSet moSet) {
         this.feesButton = feesButton;
         this.globalFeesManagementField = globalFeesManagementField;
         this.selectionField = selectionField;
         feeVersionManager = FeeVersionManager.init(moSet);
         shareIdProvider = () -> null;

         // createLayout assigns feesText, which setEnabled and updateFees dereference.
         createLayout(name);
      }

      /**
       * Only the text field follows the flag. The button is enabled only when the last lookup
       * found fees, so enabling a panel with no fees leaves the button disabled.
       */
      @Override
      public void setEnabled(boolean enabled) {
         feesText.setEnabled(enabled);
         feesButton.setEnabled(hasFees);
      }

      /**
       * A multiple selection clears the display exactly as a null selection does.
       */
      public final void mosSelected(ManagedObject[] mos) {
         moSelected(null);
      }

      /**
       * Disables the button and clears hasFees first. A null selection shows NO_FEES without any
       * lookup. For any other selection the lookup uses shareIdProvider, not the passed object.
       */
      public void moSelected(ManagedObject mo) {
         feesButton.setEnabled(false);
         hasFees = false;
         if (mo == null) {
            feesText.setText(FeeVersionManager.NO_FEES);
            return;
         }
         updateFees();
      }

      @Override
      public void moUpdated(ManagedObject ptfMo, Field field, Object value) {
         if (globalFeesManagementField.equals(field)) {
            updateFees();
         }

      }

      /**
       * Registers this panel for selections of the given type and returns it so the calls can be
       * chained.
       */
      public FeesTextBoxWithButtonPanel withSelectionHandlerListener(
            MoSelectionHandler selectionHandler,
            ObjectType objectType) {
         selectionHandler.addListener(objectType, this);
         return this;
      }

      public FeesTextBoxWithButtonPanel withMoSetUpdateChangeListener(MoSet moSet) {
         // Listens only to PortfolioType updates, which moUpdated then filters by field.
         moSet.addUpdateChangeListener(PortfolioType.INSTANCE, this);
         return this;
      }

      public FeesTextBoxWithButtonPanel withShareIdProvider(ShareIdProvider shareIdProvider) {
         this.shareIdProvider = shareIdProvider;
         return this;
      }

      /**
       * Asks for the fee name valid today for the provided share id and selection field. A null
       * name means no fees, which disables the button and shows NO_FEES. The caret goes back to
       * position 0 so the start of a long name stays visible.
       */
      private void updateFees() {
         String feesName = feeVersionManager.getCurrentName(new Date(), shareIdProvider.get(), selectionField);
         hasFees = feesName != null;
         feesButton.setEnabled(hasFees);
         feesText.setText(hasFees ? feesName : FeeVersionManager.NO_FEES);
         feesText.setCaretPosition(0);
      }

      /**
       * The non-editable text field is fixed at 250 by 20 pixels and sits at the west side
       * together with the button, which is resized to the standard button dimension.
       */
      private void createLayout(String name) {
         setLayout(new BorderLayout());
         feesText = new JTextField();
         feesText.setMinimumSize(new Dimension(250, 20));
         feesText.setPreferredSize(new Dimension(250, 20));
         feesText.setEditable(false);
         feesText.setBackground(Color.LIGHT_GRAY);
         feesText.setForeground(Color.black);
         feesText.setOpaque(true);
         feesText.setName(name);
         add(GUIGridPanelBuilder.init().add(feesText, new Insets(0, 0, 0, 0))
               .add(feesButton, new Insets(2, 2, 2, 2)).getFilledPanel(), BorderLayout.WEST);
         JComponentUtils.resizeComponent(feesButton, JComponentUtils.BUTTON_DIMENSION);
      }


   }


}
