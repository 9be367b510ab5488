package com.brabetor.attribtaux.client.restitution;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.tablemodels.deprecated.AttrField;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.model.attr.AttxPerfEffects;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Provides datasets for instances of attributions
 */
public abstract class AttxEffectsProvider {

	/**
     * Retourne les perf attrib pour un fonds donné.
     * Les résultats d'attribution seront ceux calculés à la date définie
     * et avec la fréquence <code>freqId</code> et le benchmark <code>benchId</code>.
     * @param portId	identifiant du fonds
     * @param enddate	unique date arrêté
     * @param freqId	identifiant de la frequence
     * @param benchId	identifiant du benchmark
     * @return une liste d'éffet de performance
     */
	 public abstract List<AttxPerfEffects> getPerfEffects(Integer portId, Date enddate, Integer freqId, Integer benchId)
			 throws BsmApplicationException;

    /**
     * Retourne les perf attibutions addtitives pour un éffet donnée
     * @param portfId	identifiant du fonds
     * @param benchId	identifiant du benchmark
     * @param enddate	date arrêté
     * @param freqId	identifiant de la fréquence
     * @param periodId	identifiant de l'éffet de période
     * @return une perf attribution
     */
	public abstract AttxPerfEffects getPortfolioPerfEffects(Integer portfId, Integer benchId, Date enddate, Integer freqId, Integer periodId)
			throws BsmApplicationException;

    /**
     * Retourne les perf attibutions addtitives sur une période
     * @param portfId	identifiant du fonds
     * @param startdate	date de début
     * @param enddate	date de fin
     * @param freqId	identifiant de la fréquence
     * @param benchId	identifiant du benchmark
     * @param periodId	identifiant de l'éffet de période
     * @return une liste de perf attribution
     */
	public abstract List<AttxPerfEffects> getPortfolioPerfEffects(Integer portfId, Date startdate, Date enddate, Integer freqId, Integer benchId,
			Integer periodId) throws BsmApplicationException;
	/**
	 * Retourne la liste des <code>IndicatorWrapper</code> qui sont utilisés pour afficher
	 * les expositions des indicateurs dans une attribution
	 */
	public abstract IndicatorWrapper[] getIndicatorsForExposure();
	/**
	 * Retourne la liste d'indicateurs utilisés pour décrire les effets de différentiel de taux et de mouvement
	 * d'une attribution
	 */
	public abstract IndicatorWrapper[] getIndicatorsForMovement();
	/**
	 * Retourne la liste d'indicateurs disponibles pour décrire les effets de différentiels de taux des TCA dans ATTX
	 */
	public abstract IndicatorWrapper[] getIndicatorsForCrossTab();
	/**
	 * Retourne le shift aggrégé par période d'indicateurs
	 */
	public abstract IndicatorWrapper getAggregatedShiftIndicator();
	/**
	 * Retourne le champ de segmentation (utilisé dans les grilles)
	 */
	public abstract AttrField getSegmentationField();
	/**
	 * Retourne le champs utilisé dans les TCA pour pondérer les expositions
	 */
	public abstract AttrField getPortfWeightingField();
	/**
	 * Retourne le champ utilisé dans les TCA pour pondérer les indices
	 */
	public abstract AttrField getBenchWeightingField();

	/**
	 * Instances come from getInstance, or from subclasses.
	 */
	protected AttxEffectsProvider() {}
	
	/**
	 * Only AttxPerfEffectsType gets a provider; any other type, or null, gives null, so callers
	 * must check.
	 */
	public static AttxEffectsProvider getInstance(ObjectType fiaType) {
		if(AttxPerfEffectsType.INSTANCE.equals(fiaType)) {
			return new AttxPerfEffectsProvider();
		}
		return null;
	}
	
	/**
	 * Clé de cache des effets par fonds, fréquence et date de fin.
	 */
	protected class CacheKey {
		/**
		 * The fields are final, so the hash stays stable while a key sits in a map, provided
		 * nobody changes the Date object.
		 */
		public final Integer portfId;
		public final Integer freqId;
		public final Date endDate;
		
		public CacheKey(Integer portfId, Integer freqId, Date endDate) {
			this.portfId = portfId;
			this.freqId = freqId;
			this.endDate = endDate;
		}
		
		/**
		 * Any object that is not a CacheKey, including null, is unequal.
		 */
		public boolean equals(Object obj) {
			if(!(obj instanceof CacheKey)) {
				return false;
			}
			CacheKey key = (CacheKey) obj;
			return new EqualsBuilder()
				.append(portfId, key.portfId)
				.append(freqId, key.freqId)
				.append(endDate, key.endDate)
				.isEquals();
		}
		
		/**
		 * Uses the same three fields as equals, so equal keys give equal hashes.
		 */
		public int hashCode() {
			return new HashCodeBuilder()
				.append(portfId)
				.append(freqId)
				.append(endDate)
				.toHashCode();
		}
		
		public String toString() {
			return new ToStringBuilder(this)
				.append("portfId", portfId)
				.append("freqId", freqId)
				.append("endDate", endDate)
				.toString();
		}
		
	}
}
