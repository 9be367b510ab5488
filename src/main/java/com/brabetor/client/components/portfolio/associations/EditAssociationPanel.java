package com.brabetor.client.components.portfolio.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Form for the begin and end dates of one or more portfolio associations, plus the associated
 * entity when it is not known. commit() checks the input and only then passes it to the updater.
 */
class EditAssociationPanel extends JPanel {

    private GUIMonthComboBox beginDateCombo;

    private GUIMonthComboBox endDateCombo;

    private JMoComboBox associatedSelectionComboBox;

    /**
     * A null value means the user picks the associated entity in a combo. commit() then fills in
     * this field from that selection.
     */
    private Integer associatedId;

    private final MoList mos;

    private final MoDescriptionHandler descriptionHandler;

    private final MoSet moSet;

    private final EditionType editionType;

    private final DataLockingManager dataLockingManager;

    private final PortfolioAssoc portfolioAssoc;

    private final EditAssociationDialog.AlertHandler alertHandler;

    private final AssociatedEntityPortfolioAssocUpdater associatedEntityPortfolioAssocUpdater;

    private final MoSelectionHandler selectionHandler;


    /**
     * The layout is built inside the constructor, so every field that createLayout reads has to be
     * assigned before the call at the end.
     */
    EditAssociationPanel(final Integer associatedId, final MoList selectedMos, final Field portfField, final MoDescriptionHandler descriptionHandler,
                         final MoSet moSet, final EditionType editionType, NextIdProvider assocNextIdProvider,
                         DataLockingManager dataLockingManager, PortfolioAssoc porfolioAssoc, EditAssociationDialog.AlertHandler alertHandler) {

        this.associatedId = associatedId;
        this.mos = selectedMos;
        this.descriptionHandler = descriptionHandler;
        this.moSet = moSet;
        this.editionType = editionType;
        this.dataLockingManager = dataLockingManager;
        this.portfolioAssoc = porfolioAssoc;
        this.alertHandler = alertHandler;

        this.associatedEntityPortfolioAssocUpdater =
            new AssociatedEntityPortfolioAssocUpdater(moSet, descriptionHandler, assocNextIdProvider,
                    selectedMos, portfField, editionType, porfolioAssoc);

        this.selectionHandler = new MoSelectionHandler();

        // Leave this call last. createLayout reads editionType, associatedId, mos and the updater.
        createLayout();
    }


    /**
     * Création de l'IHM
     */
    public void createLayout() {


        // The selection combo is created only when the associated entity is unknown. It is added
        // to the grid only in BOTH mode, and the BOTH branch of commit() is the only place that
        // reads it.
        if (selectAssociated()) {
            createAssociatedSelectionComboBox();
        }

        createDatesComboBoxes();

        final GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();

        if (editionType == EditionType.BEGIN_DATE) {
            // Si on n'a que la date de début à saisir
            builder.add(ATRResource.getString("begin_date"), beginDateCombo);

        } else if (editionType == EditionType.END_DATE) {
            // Si on n'a que la date de fin à saisir
            builder.add(ATRResource.getString("endDate"), endDateCombo);

        } else if (editionType == EditionType.BOTH) {
            if (selectAssociated()) {
              // Dans le cas où l'associé n'est pas connu
              builder.add(descriptionHandler.getName(portfolioAssoc.getAssociatedObjectType()), associatedSelectionComboBox).newRow();
            }

            builder.add(ATRResource.getString("begin_date"), beginDateCombo).newRow()
                   .add(ATRResource.getString("endDate"  ), endDateCombo);

        }

        // Si on modifie les dates d'une association existante on renseigne les dates par défaut.
        if (associatedEntityPortfolioAssocUpdater.isEdition()) {
            // A default is applied only when every selected association has the same begin date.
            // Mixed values leave the combo empty, so nothing is prefilled.
            Set<Date> beginDates = mos.getUniqueValues(portfolioAssoc.getBeginDateField());
            if (beginDates.size() == 1) {

                Date beginDate = beginDates.iterator().next();
                beginDateCombo.setDate(beginDate);

                // Si la date de début est bloquée
                EntityLockingDate firmEntityLockingDate = dataLockingManager.getFirmEntityLockingDate(associatedId);
                // The same locking date is passed as both end and limit. Outside END_DATE mode,
                // isLocked only checks it for null and tests the begin date.
                Date lockingDate = firmEntityLockingDate.getDate();
                // A begin date that falls inside the locked period is shown but can no longer be
                // changed.
                if (isLocked(beginDate, lockingDate, lockingDate)) {
                    beginDateCombo.setEnabled(false);
                }
            }

            Set<Date> endDates = mos.getUniqueValues(portfolioAssoc.getEndDateField());
            if (endDates.size() == 1) {
                Date date = endDates.iterator().next();
                endDateCombo.setDate(date);
            }

        }

        // Construction au layout
        this.setLayout(new BorderLayout());
        JPanel filledPanel = builder.getPanel();
        filledPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.add(filledPanel, BorderLayout.CENTER);
    }


    /**
     * Permet de valider les saisies et éventuellment de mettre à jour l'association/dépendant associé.
     *
     * @return <code>true</code> si l'opération de validation a réussi, <code>false</code> sinon.
     */
    public boolean commit() {
      // Both combos are always read, even in a single-date mode, because the locking check and the
      // updater below take both values.
      Date beginDate = beginDateCombo.getDate();
      Date endDate = endDateCombo.getDate();

      switch (editionType) {
        case BEGIN_DATE:

          // Dans le cas oú l'on ne saisit que la date de début on vérifie
          // que la date inférieur à la date de fin minimum de l'ensemble des mos
          Date minEndDate = MoUtils.getMin(mos, portfolioAssoc.getEndDateField());
          // A null minimum means no association has an end date, so any begin date is accepted.
          if ((minEndDate != null) && DateUtils.isAfter(beginDate, minEndDate)) {
            alertHandler.error(ATRResource.getMessage("begin.date.must.before", DateUtils.formatLocalised(minEndDate)));
            return false;
          }

          break;

        case END_DATE:

          // Dans le cas oú l'on ne saisit que la date de fin on vérifie
          // que la date supérieur à la date de début maximum
          Date maxBeginDate = MoUtils.getMax(mos, portfolioAssoc.getBeginDateField());
          // The check is skipped when the end date is left empty. An open end is never earlier
          // than a begin date.
          if (maxBeginDate != null && endDate != null && DateUtils.isAfter(maxBeginDate, endDate)) {
            alertHandler.error(ATRResource.getMessage("end.date.must.after", DateUtils.formatLocalised(maxBeginDate)));
            return false;
          }

          break;

        case BOTH:

          if (selectAssociated()) {
            // Dans le cas oú on est amené à sélectionner le dépendant associé
            // on vérifie que le dépendant à bien été sélection.
            if (associatedSelectionComboBox.getSelectedItem() == null) {

              String alertMessage;
              // The message depends on the entity type: one for firms, another for every other
              // associated type.
              if (GipsFirmType.INSTANCE.equals(portfolioAssoc.getAssociatedObjectType())) {
                alertMessage = "msg.firm.empty";
              } else {
                alertMessage = "msg.portfolio.manager.empty";
              }
              alertHandler.error(ATRResource.getString(alertMessage));
              return false;
            }

            // On récupère l'id du dépendant sélectionné.
            ManagedObject associatedMo = selectionHandler.getLastSelectedMo(portfolioAssoc.getAssociatedObjectType());
            // associatedId is overwritten here, so the locking lookup and the update below use the
            // entity that was just picked.
            associatedId = associatedMo.get((IntegerField) portfolioAssoc.getAssociatedObjectType().getIdField());

          }

          // Either date may be empty, which stands for an open bound. The order is compared only
          // when both are set.
          if ((beginDate != null) && (endDate != null) && DateUtils.isAfter(beginDate, endDate)) {
            alertHandler.error(ATRResource.getString("begin.date.after.end.date"));
            return false;
          }

          break;

        default:
          break;
      }


      // The locking check comes after the type checks, so it sees the associatedId that may have
      // just been chosen.
      EntityLockingDate entityLockingDate = dataLockingManager.getFirmEntityLockingDate(associatedId);
      if ( entityLockingDate != null && isLocked(beginDate, endDate, entityLockingDate.getDate()) ) {
        Date lockingDate = entityLockingDate.getDate();
        alertHandler.warning(ATRResource.getMessage("association.before.firm.locking.date", new Object[] {entityLockingDate.getEntityName(),
                DateUtils.formatLocalised(lockingDate)}));
        // After the warning, the date being edited is moved to the locking date. That way a second
        // commit can go through with the suggested value.
        if (editionType == EditionType.END_DATE) {
          endDateCombo.setDate(lockingDate);
        } else {
          beginDateCombo.setDate(lockingDate);
        }
        return false;
      }


      // This is reached only when every check above has passed. It is the one place where the
      // associations are changed.
      associatedEntityPortfolioAssocUpdater.checkAndUpdateAssociations(associatedId, beginDate, endDate, this);

      return true;
    }


    /**
     * Returns true when the date being edited falls inside the firm's locked period. In END_DATE
     * mode the end date is tested; in other modes it is the begin date. The lockingDate argument
     * is used only for the null check that disables locking.
     */
    private boolean isLocked(Date beginDate, Date endDate, Date lockingDate) {
      if (lockingDate == null) {
        return false;
      }

      if (editionType == EditionType.END_DATE) {
        return  dataLockingManager.getFirmEntityLockingDate(associatedId).isLocked(endDate);
      } else {
        // An empty begin date is treated as locked.
        return beginDate == null || dataLockingManager.getFirmEntityLockingDate(associatedId).isLocked(beginDate);
      }
    }


    /**
     * Création de la combo de sélection du dépendant associé
     */
    private void createAssociatedSelectionComboBox() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        associatedSelectionComboBox = factory.getSelectionComboBox(portfolioAssoc.getAssociatedNameField(), MoFilter.ALL, false,
                new SelectionChange.Default(portfolioAssoc.getAssociatedObjectType(), selectionHandler));
        associatedSelectionComboBox.setName("associated");
    }


    /**
     * L'associé doit-il être sélectionné
     *
     * @return <code>true</code> si l'associé doit-il être sélectionné, <code>false</code> sinon.
     */
    private boolean selectAssociated() {
        // True whenever the associated entity was not supplied, so that it is picked in the combo.
        return associatedSelectionComboBox != null || associatedId == null;
    }


    /**
     * Création des combos des dates de début et de fin
     */
    private void createDatesComboBoxes() {
        beginDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());
        endDateCombo = new GUIMonthComboBox(moSet.getCurrentLocale());

        beginDateCombo.setName("beginDate");
        endDateCombo.setName("endDate");
    }

} // fin de la classe EditAssociationPanel
