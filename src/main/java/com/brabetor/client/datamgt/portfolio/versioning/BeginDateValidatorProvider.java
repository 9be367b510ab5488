/*
 * Validates edits to a version's begin date and, when one is accepted, keeps the preceding version
 * joined to it. The validator looks up the versions in the local set whose end date equals the old
 * begin date. It takes the first one's begin date as the lower bound and the selected version's
 * end date as the upper bound. A date outside that range is refused with a localised warning built
 * from the same bounds. An accepted date becomes the new end date of one of those preceding
 * versions.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.gui.MoComponentValidatorProvider;
import com.brabetor.gui.mo.MoComponentValidator;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

class BeginDateValidatorProvider implements MoComponentValidatorProvider {

    private final PortfolioFieldVersionsPanel.DeltaType deltaObjectType;
    private final MoSet                                 localMoSet;
    private final MoSet                                 moSet;
    private final MoSelectionHandler                    selectionHandler;
    private final JPanel                                parentPanel;

    BeginDateValidatorProvider( final PortfolioFieldVersionsPanel.DeltaType deltaObjectType,
                                final MoSet localMoSet,
                                final MoSet moSet,
                                final MoSelectionHandler selectionHandler,
                                final JPanel parentPanel) {

        this.deltaObjectType = deltaObjectType;
        this.localMoSet = localMoSet;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.parentPanel = parentPanel;

    }

    @Override
    public MoComponentValidator<Date> createDateValidator() {

        return new MoComponentValidator<Date>() {

            @Override
            public boolean acceptUpdate( final Date oldDate, final Date newDate ) {

                // The selected version of the provider's type supplies the upper bound, and a null
                // end date leaves it open-ended.
                final ManagedObject deltaMo = selectionHandler.getLastSelectedMo( deltaObjectType.instance );
                final Date endDate = deltaMo.get( deltaObjectType.endDate );
                // A version ending on the old begin date sits directly before the edited version,
                // so its begin date is the lowest date the edit may move to.
                final MoList mos = localMoSet.find( deltaObjectType.instance, deltaObjectType.endDate, oldDate );
                final Date minBeginDate = mos.getFirstOrNull().get( deltaObjectType.beginDate );

                if( !acceptDate( newDate, minBeginDate, endDate ) ) {

                    final String message = getMessage( minBeginDate, endDate );
                    JOptionPane.showMessageDialog( parentPanel, message, ATRResource
                            .getString( "answer.message.title" ), JOptionPane.WARNING_MESSAGE );
                    return false;

                }

                // When several versions end on the old date, the one left last by the begin-date
                // sort has its end moved to the new date. That keeps it meeting the edited version
                // with no gap or overlap.
                final MoList previousDeltaMos = localMoSet.find( deltaObjectType.instance, deltaObjectType.endDate, oldDate );

                if( previousDeltaMos.isNotEmpty() ) {
                    previousDeltaMos.sort( new MoDateFieldComparator( deltaObjectType.beginDate, true ) );
                    final ManagedObject previousDeltaMo = previousDeltaMos.get( previousDeltaMos.size() - 1 );
                    localMoSet.update( previousDeltaMo.getKey(), deltaObjectType.endDate, newDate );
                }

                return true;

            }

            // Refuses a null date and any date before beginDate, while the end date is an
            // inclusive upper bound and a null end date sets none. With bounds 01/01 and 01/06,
            // 01/06 is accepted and 01/07 refused.
            private boolean acceptDate( final Date newDate, final Date beginDate, final Date endDate ) {

                if( newDate == null ) {
                    return false;
                }

                if( !DateUtils.isAfterOrEquals( newDate, beginDate ) ) {
                    return false;
                }

                if( endDate != null && DateUtils.isAfter( newDate, endDate ) ) {
                    return false;
                }

                return true;

            }

        };

    }

    /**
     * Chooses the wording by which bounds exist: only an end gives the before message, and only a
     * begin gives the after message. Both or neither give the between message, where a missing
     * bound shows as three dots.
     */
    private String getMessage( final Date beginDate, final Date endDate ) {

        final DateStringifier dateStringifier = new DateStringifier();
        dateStringifier.localise( moSet.getCurrentLocale() );

        final String from = beginDate == null ? "..." : dateStringifier.toString( beginDate );
        final String to = endDate == null ? "..." : dateStringifier.toString( endDate );

        if( beginDate == null && endDate != null ) {
            return ATRResource.getMessage( "dialog.beginDateMustBeSetBefore", to );
        } else if( beginDate != null && endDate == null ) {
            return ATRResource.getMessage( "dialog.beginDateMustBeSetAfter", from );
        }

        return ATRResource.getMessage( "dialog.beginDateMustBeSetBetween", new Object[] { from, to } );

    }

}
