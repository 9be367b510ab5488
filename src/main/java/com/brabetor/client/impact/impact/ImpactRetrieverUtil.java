package com.brabetor.client.impact.impact;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Classe utilitaire pour la creation d'impacts a partir d'un moSet
 */
public class ImpactRetrieverUtil {
	
	/**
	 * The set must hold both the current and the initial values, since every method compares the
	 * two.
	 */
	private final MoSet moSet;
	
	public ImpactRetrieverUtil(MoSet moSet) {
		this.moSet = moSet;
	}
	
	/**
	 * @param assocKey
	 *            la clef de l'association
	 * @param parentEntityKey
	 *            la clef de l'entité parente de l'association
	 * @param beginDateField
	 *            le champ date de début de l'association
	 * @param endDateField
	 *            le champ date de fin de l'association
	 * @param changeType
	 *            le type de changement à appliquer
	 * @return la liste d'impacts à appliquer sur une entité suite à la modification d'une association lui étant liée
	 */
	public List<Impact> getAssociationUpdateImpacts(
		Key assocKey,
		Key parentEntityKey,
		DateField beginDateField,
		DateField endDateField,
		ChangeType changeType
	) {
	
		ManagedObject assocMo = moSet.findMo(assocKey);
		// The association is no longer in the set, so no impact is produced even if it existed
		// initially.
		if (assocMo == null) {
			return Collections.emptyList();
		}
		
		Date currentBeginDate = assocMo.get(beginDateField);
		Date initialBeginDate = moSet.getInitialValue(assocKey, beginDateField);
		Date currentEndDate = assocMo.get(endDateField);
		Date initialEndDate = moSet.getInitialValue(assocKey, endDateField);
		
		return getAssociationUpdateImpacts(
			parentEntityKey,
			initialBeginDate,
			initialEndDate,
			currentBeginDate,
			currentEndDate,
			changeType
		);
	}
	
	/**
	 * @param parentEntityKey
	 *            la clef de l'entité parente de l'association
	 * @param initialBeginDate
	 *            la date de début initiale de l'association
	 * @param initialEndDate
	 *            la date de fin initiale de l'association
	 * @param currentBeginDate
	 *            la date de début actuelle de l'association
	 * @param currentEndDate
	 *            la date de fin actuelle de l'association
	 * @param changeType
	 *            le type de changement à appliquer
	 * @return la liste d'impacts à appliquer sur une entité à partir des dates fournies.
	 */
	public List<Impact> getAssociationUpdateImpacts(
		Key parentEntityKey,
		Date initialBeginDate,
		Date initialEndDate,
		Date currentBeginDate,
		Date currentEndDate,
		ChangeType changeType
	) {
	
		// At most two impacts result: one for a begin-date change and one for an end-date change.
		List<Impact> associationUpdateImpacts = new ArrayList<>(2);
		
		// The min/max helpers are specific to begin and end dates, so null is handled as an open
		// bound rather than as an ordinary date.
		Date minBeginDate = DateUtils.getMinBeginDate(initialBeginDate, currentBeginDate);
		Date maxBeginDate = DateUtils.getMaxBeginDate(initialBeginDate, currentBeginDate);
		Date minEndDate = DateUtils.getMinEndDate(initialEndDate, currentEndDate);
		Date maxEndDate = DateUtils.getMaxEndDate(initialEndDate, currentEndDate);
		
		// An impact covers only the span between the old and new date; moving a begin date from 10
		// March to 5 March gives a 5 to 10 March impact.
		if (!DateUtils.equals(minBeginDate, maxBeginDate)) {
			associationUpdateImpacts.add(new ModificationDateImpact(parentEntityKey, changeType, minBeginDate, maxBeginDate));
		}
		// An end date that is unchanged adds nothing, so an untouched association returns an empty
		// list.
		if (!DateUtils.equals(minEndDate, maxEndDate)) {
			associationUpdateImpacts.add(new ModificationDateImpact(parentEntityKey, changeType, minEndDate, maxEndDate));
		}
		
		return associationUpdateImpacts;
	}
	
	public MoSet getMoSet() {
		return moSet;
	}
	
	/**
	 * Retourne la plus petite entre la valeur initiale & la valeur actuelle du champ fourni de l'mo fournie
	 * 
	 * @param moKey
	 *            la clé de l'mo
	 * @param dateField
	 *            le champ date à étudier
	 * @return
	 *         la plus petite entre la valeur initiale & la valeur actuelle du champ fourni de l'mo fournie
	 */
	public Date getMinDateBetweenCurrentAndInitial(Key moKey, DateField dateField) {
		Date initialValue = moSet.getInitialValue(moKey, dateField);
		ManagedObject currentMo = moSet.findMo(moKey);
		// For a deleted object only the initial value is known, so it is returned as both the min
		// and the max.
		if (currentMo == null) {
			return initialValue;
		}
		return DateUtils.minDate(initialValue, currentMo.get(dateField));
	}
	
	/**
	 * Retourne la plus grande entre la valeur initiale & la valeur actuelle du champ fourni de l'mo fournie
	 * 
	 * @param moKey
	 *            la clé de l'mo
	 * @param dateField
	 *            le champ date à étudier
	 * @return
	 *         la plus grande entre la valeur initiale & la valeur actuelle du champ fourni de l'mo fournie
	 */
	public Date getMaxDateBetweenCurrentAndInitial(Key moKey, DateField dateField) {
		Date initialValue = moSet.getInitialValue(moKey, dateField);
		ManagedObject currentMo = moSet.findMo(moKey);
		if (currentMo == null) {
			return initialValue;
		}
		return DateUtils.maxDate(initialValue, currentMo.get(dateField));
	}
	
	/**
	 * Retourne la valeur actuelle du champ fourni de l'mo fournie si elle n'a pas été supprimée, sa valeur initiale
	 * sinon
	 * 
	 * @param moKey
	 *            la clé de l'mo
	 * @param field
	 *            le champ à étudier
	 * @return
	 *         la valeur actuelle du champ fourni de l'mo fournie si elle n'a pas été supprimée, sa valeur initiale
	 *         sinon
	 */
	public <T> T getCurrentValueOrInitialIfDeleted(Key moKey, Field<T> field) {
		// The object is looked up in the current set first and only falls back to initial values
		// if absent.
		if (moSet.contains(moKey)) {
			return moSet.getMo(moKey).get(field);
		}
		return moSet.getInitialValue(moKey, field);
	}
	
	/**
	 * Retourne la valeur initiale du champ fourni de l'mo fournie
	 * 
	 * @param moKey
	 *            la clé de l'mo
	 * @param field
	 *            le champ à étudier
	 * @return
	 *         la valeur initiale du champ fourni de l'mo fournie
	 */
	public <T> T getInitialValue(Key moKey, Field<T> field) {
		return moSet.getInitialValue(moKey, field);
	}
	
	/**
	 * Retourne la valeur actuelle du champ fourni de l'mo fournie
	 * 
	 * @param moKey
	 *            la clé de l'mo
	 * @param field
	 *            le champ à étudier
	 * @return
	 *         la valeur actuelle du champ fourni de l'mo fournie
	 */
	public <T> T getCurrentValue(Key moKey, Field<T> field) {
		ManagedObject mo = moSet.findMo(moKey);
		// Null means the object is gone from the current set, which is not the same as a null
		// field value.
		if (mo == null) {
			return null;
		}
		return mo.get(field);
	}
}
