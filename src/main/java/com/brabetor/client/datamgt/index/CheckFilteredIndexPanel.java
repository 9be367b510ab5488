package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog panel that collects a date range and launches the filtered index coefficient check; it
 * never records a modification.
 */
public class CheckFilteredIndexPanel extends AbstractJMoPanel
{
   private static final Insets INSETS = new Insets(5, 5, 5, 5);

   private final MoAccess moAccess;

   private final CheckProcessor checkProcessor;

   private GUIDateComboBox beginDateCombo;

   private GUIDateComboBox endDateCombo;

   /**
    * Interface pour faire appel au processus qui effectue le contrôle des
    * coefficients des indices filtrés.
    */
   public static interface CheckProcessor
   {
      /**
       * @param startDate date de debut
       * @param endDate date de fin
       * @throws Exception en cas de probleme
       */
      void launchCheckFilteredIndexCoef(Date startDate, Date endDate) throws Exception;
   }

   /**
    * Constructeur.
    * 
    * @param moAccess l'objet d'accès aux données et aux dimensions.
    * @param checkProcessor ref proxy pour lancer le processus de contrôle.
    */
   public CheckFilteredIndexPanel(MoAccess moAccess, CheckProcessor checkProcessor)
   {
      this.moAccess = moAccess;
      this.checkProcessor = checkProcessor;
      // Layout is built in the constructor, so the date combos exist before commit can be called.
      loadData();
      createLayout();
   }

   /**
    * Ne fait rien ici.
    */
   @Override
   protected void loadData()
   {
   // Nothing
   }

   // se fiche de cette info.
   @Override
   public boolean isModified()
   {
      // Toujours à false.
      return false;
   }

   protected void createLayout()
   {

      add(createDatePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
               INSETS, 0, 0));

   }

   private JPanel createDatePanel()
   {
      final Locale locale = moAccess.getLocale();
      beginDateCombo = new GUIDateComboBox(locale);
      beginDateCombo.setName("beginDate");

      // Both combos read the same locale from the data access object.
      final Locale endLocale = moAccess.getLocale();
      endDateCombo = new GUIDateComboBox(endLocale);
      endDateCombo.setName("endDate");

      GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init().add(
               ATRResource.getString("beginDate"), beginDateCombo).add(
               ATRResource.getString("endDate"), endDateCombo) ;

      final JPanel panel = panelBuilder.getFilledPanel();

      panel.setBorder(BorderFactory.createTitledBorder("")); // $NON-NLS-1$

      return panel;
   }
   
   
   /**
    * {@inheritDoc}
    *
    * @see com.brabetor.gui.mo.panel.JMoPanel#commit()
    */
   @Override
   public boolean commit()
   {
      // Date debut non null 
      final Date startDate = beginDateCombo.getDate();
      // A begin date is mandatory; the check stops here and keeps the dialog open.
      if (beginDateCombo.getDate() == null)
      {
         JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"), //$NON-NLS-1$
                  ATRResource.getString("index.checkFiltres"), //$NON-NLS-1$
                  JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      
      // Date fin non null sinon date du jour
      Date endDate = endDateCombo.getDate();
      // An empty end date means up to today.
      if (endDate == null)
      {
         endDate = new Date();         
      }
      
      // Date fin ne doit pas etre avant date debut
      if (DateUtils.compare(beginDateCombo.getDate(), endDate) > 0)
      {
         JOptionPane.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"), //$NON-NLS-1$
                  ATRResource.getString("index.checkFiltres"), //$NON-NLS-1$
                  JOptionPane.INFORMATION_MESSAGE);
         return false;
      }
      
      
      // The busy indicator is always cleared in finally, even when the check throws.
      try
      {
         GUIUtils.busyOn(this);
         checkProcessor.launchCheckFilteredIndexCoef(startDate, endDate);
      }
      catch (Exception e)
      {
         // Errors are shown to the user and the dialog stays open.
         ExceptionDialog.showException(e);
         return false;
      }
      finally
      {
         GUIUtils.busyOff(this);
      }
      
      // False is returned even after a successful launch, so the panel never reports a committed
      // change.
      return false;
   }
   
}
