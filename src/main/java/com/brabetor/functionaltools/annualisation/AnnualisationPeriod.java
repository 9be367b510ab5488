package com.brabetor.functionaltools.annualisation;

import java.util.Date;

/**
 * Période à annualiser.
 *
 * Il contient les informations permettant d'annualiser la période.
 * @see AnnualisationPeriodBuilder
 */
public interface AnnualisationPeriod {

	AnnualisationPeriod DISABLED_PERIOD = new AnnualisationPeriod() {
		@Override
		public Date getBeginDate() {
			return null;
		}

		@Override
		public Date getEndDate() {
			return null;
		}

		@Override
		public Integer getPeriodId() {
			return null;
		}

		@Override
		public int getDayCountToIgnore() {
			return 0;
		}

		@Override
		public int getMonthCountToIgnore() {
			return 0;
		}

		@Override
		public boolean canBeAnnualised() {
			return false;
		}

		@Override
		public boolean isPeriodUnder1Y() {
			return false;
		}
	};

	/**
	 * Renvoie la date de début de la période.
	 */
	Date getBeginDate();

	/**
	 * Renvoie la date de fin de la période.
	 */
	Date getEndDate();

	/**
	 * Renvoie l'id du type de la période.
	 */
	Integer getPeriodId();

	/**
	 * Renvoie le nombre de jours à ignorer au sein de cette période.
	 */
	int getDayCountToIgnore();

	/**
	 * Renvoie le nombre de mois à ignorer au sein de cette période.
	 */
	int getMonthCountToIgnore();

	/**
	 * Renvoie si la période peut être annualisée ou non.
	 */
	boolean canBeAnnualised();

	/**
	 * Renvoie si la période est inférieure à 1 Y.
	 */
	boolean isPeriodUnder1Y();
}
