package com.brabetor.di.rules.check.portfolio.lifeperiod;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.generics.MultipleLinesConsistencyChecker;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;

import java.util.Collections;
import java.util.Date;
import java.util.Objects;

/**
 * Vérifie que les périodes d'activité d'un même portefeuille présentes dans le DIS ne se recouvrent pas.<br/>
 * Les lignes DIS sont regroupées par identifiant de portefeuille (champ <code>PORTFOLIO_CODE</code>) ;
 * la décision porte sur l'intégralité d'un groupe de lignes.<br/>
 * Les contrôles effectués consistent à interdire les recouvrements de périodes, ainsi que les périodes
 * incohérentes où la date de début est supérieure ou égale à la date de fin.<br/>
 * Le contrôle n'est effectué que si la règle de cancel&replace est activée.
 */
public class OverlapCheckerWithCancelAndReplace extends MultipleLinesConsistencyChecker {

	/**
	 * Remembers which failure the last group had, so logErrorOrWarning can build the matching
	 * message for each line.
	 */
	private enum Status {NO_ERROR, OVERLAP_ERROR, DATE_ERROR};
	
	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	private final ObjectType formatedDataType;
    private final Field portfolioCodeField;
    private final Field beginDateField;
    private final Field endDateField;
    
    // pour le reporting
    private Date beginDate;
    private Date endDate;
    private Status status = Status.NO_ERROR;

	public OverlapCheckerWithCancelAndReplace(RuleKey ruleKey, Dictionary dictionary, Dictionary.Stream stream,
			CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
		this.formatedDataType = dictionary.getObjectType(stream.getName());
        this.portfolioCodeField = formatedDataType.getFieldForColumn("PORTFOLIO_CODE");
        this.beginDateField = formatedDataType.getFieldForColumn("BEGIN_DATE");
        this.endDateField = formatedDataType.getFieldForColumn("END_DATE");
        
        // Lines are grouped by PORTFOLIO_CODE and messages are attached to the BEGIN_DATE column.
        init(
            ruleKey, 
            formatedDataType.getFieldForColumn("BEGIN_DATE").getColumnName(), 
            formatedDataType, 
            Collections.singletonList(portfolioCodeField)
        );
	}

	@Override
	protected boolean checkScopedLines(Constraint scopedLinesConstraint, FollowupHandler followupHandler,
			RulesManager.RulesContext rulesContext, Db db) {
		
		// Without cancel&replace every group passes; OverlapChecker does the checks line by line
		// instead.
		if (cancelAndReplaceRuleStatus.isActivated()) {
		
			// recherche de périodes recouvrantes au sein d'un même portefeuille
			MoList values = db
					.getQueryBuilder(formatedDataType, scopedLinesConstraint)
					.orderBy(beginDateField).selectAll().getQuery().executeAsMoList();

	        // mise en place de la période précédente à comparer avec la suivante
	        ManagedObject firstPeriod = values.getFirstOrNull();
	        Date previousEndDate = null;
	
	        for (ManagedObject interval : values) {
	        	// An inverted or zero-length period fails the whole group, and each line is then
	        	// checked again when logging, so only the bad lines get a message.
	        	if (DateUtils.isBeforeOrEquals(
	        			(Date) interval.get(endDateField), 
	        			(Date) interval.get(beginDateField))) {
	        		// cas d'une période incohérente
	        		this.status = Status.DATE_ERROR;
	        		// One message per line only for date errors; an overlap gives a single message
	        		// for the group.
	        		setOneMessagePerLine(true);
	        		return false;
	        	}
	            // la première période n'a pas de période précédente à comparer
	            if (!Objects.equals(interval, firstPeriod)) {
	            	Date nextBeginDate = (Date) interval.get(beginDateField);
	                // Periods are sorted by begin date, so a begin date strictly before the
	                // previous end is an overlap; touching periods (begin equal to previous end)
	                // are allowed.
	                if (DateUtils.isBefore(nextBeginDate, previousEndDate)) {
	                	this.beginDate = nextBeginDate;
	                	this.endDate = (Date) interval.get(endDateField);
	                	this.status = Status.OVERLAP_ERROR;
	                	setOneMessagePerLine(false);
	                    return false;
	                }
	            }
	
	            // Only the immediately previous end date is kept, not the greatest seen so far.
	            previousEndDate = (Date) interval.get(endDateField);
	        }
		
		}
		
		return true;
	}

    @Override
    protected void logErrorOrWarning(FormatedDataValueProvider currentDISLine, 
    								 boolean stopOnError,
									 FollowupHandler followupHandler) {
    	
        Message message = null;
        
        switch (this.status) {
        	case OVERLAP_ERROR:
                // The reported dates are those of the first overlapping period found, stored by
                // checkScopedLines.
                String portfolioCode = (String) currentDISLine.getValue(portfolioCodeField);
                message = Message.errorOrWarning("msg.portfolio.lifePeriod.check.overlap", stopOnError)
                        .set("PTF_CODE", portfolioCode)
                        .set("BEGIN_DATE", this.beginDate)
                        .set("END_DATE", this.endDate);
                break;
        	case DATE_ERROR:
        		// Lines of a failing group whose own dates are in order get no message.
        		if (DateUtils.isBeforeOrEquals(
	        			(Date) currentDISLine.getValue(endDateField), 
	        			(Date) currentDISLine.getValue(beginDateField))) {
                    message = Message.errorOrWarning(
                            "msg.endDateMustBeAfterBeginDate",
                            stopOnError);
        		}
        		break;
        	default:
        		break;
        }

        if (message != null) {
        	followupHandler.addMessage(columnNameToCheck, message, null);
        }
    }
}
