/*
 * Turns the managed objects of a MoSet into at most one JFreeChart XYSeries for a chart series.
 * changed() fetches objects of the y field's type through the series filter, keeps only those with
 * an x value, sorts them by x, and adds an (x, y) point for each object whose y is set. The series
 * is named from the legend, or else the y field's name, with an optional dataset suffix. It is
 * added only when it holds at least one point, so an empty result leaves the collection with no
 * series.
 */
package com.brabetor.gui.mo.chart;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

class XYMoDataset extends XYSeriesCollection implements XYDataset {

	private List<ManagedObject> mos;
	/**
	 * Defaults to NUMERIC; the constructor switches to DATE when the x field is a DateField.
	 */
	private XValueGetter getter = XValueGetter.NUMERIC;
	private final XYSerie serie;
	private final MoSet moSet;
	private final String dataSetName;
	private final MoDescriptionHandler descriptionHandler;
	private final Field stringifierSerieField;
	private final boolean withShape;
	private final int serieId;
	private final String description;
	private final Field serieXField;
	private final Field serieYField;


	XYMoDataset(XYSerie serie, int serieId, MoSet moSet, String dataSetName,
			MoDescriptionHandler descriptionHandler,
			Field stringifierSerieField, boolean withShape) {
		super();
		this.serie = serie;
		this.moSet = moSet;
		this.dataSetName = dataSetName;
		this.descriptionHandler = descriptionHandler;
		this.stringifierSerieField = stringifierSerieField;
		this.withShape = withShape;
		this.serieId = serieId;
		this.serieXField = serie.getXField();
		if (serieXField instanceof DateField) {
			getter = XValueGetter.DATE;
		}
		this.serieYField = serie.getYField();
		description = getDescription();
		// Loads mos and builds the series during construction, so isEmpty() works as soon as the
		// object exists.
		changed();
	}

	/**
	 * Returns the serieId.
	 *
	 * @return Returns the serieId.
	 */
	public int getSerieId() {
		return serieId;
	}

	boolean isEmpty() {
		// Counts objects that have an x value, not plotted points, so an object whose y is null
		// still counts.
		return mos.isEmpty();
	}

	public boolean isWithShape() {
		return withShape;
	}

	public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
	}

	public XYSerie getSerie() {
		return serie;
	}

	private String getName(Field field) {
		// A non-empty legend wins over the field name; either one then gets the dataset suffix.
		if(!StringUtils.isEmptyString(serie.getLegend())){
			return addDescription(serie.getLegend());
		}

		return addDescription(descriptionHandler.getName(field));
	}

	private String addDescription(String name){
		if (!StringUtils.isEmptyString(dataSetName)) {
			// For example, with dataSetName "Run A" and an empty description, "Speed" becomes
			// "Speed (Run A)".
			name += (" " + "(" + dataSetName + description + ")");
		}
		return name;
	}

	public void changed() {
		// Without a MoSet the list is empty, and the method returns before any series is built or
		// removed.
		if (moSet == null) {
			mos = Collections.emptyList();
			return;
		}
		mos = moSet.getAll(serieYField.getObjectType(), serie.getFilter());
		mos = MoUtils.filter(mos, new MoFilter() {
			public boolean accept(ManagedObject mo) {
				return mo.get(serieXField) != null;
			}
		});
		// Assumes all x values are mutually Comparable; Utils.compare decides the order.
		Collections.sort(mos, new Comparator<ManagedObject>() {
			public int compare(ManagedObject o1, ManagedObject o2) {
				Comparable x1 = (Comparable) o1.get(serieXField);
				Comparable x2 = (Comparable) o2.get(serieXField);
				return Utils.compare(x1, x2);
			}
		});
		mos = MoUtils.filter(mos, new NotNullFilter(serieXField));
		if(moSet == null) {
			mos = Collections.emptyList();
			return;
		}
		XYSeries series = new XYSeries(getName(serieYField));
		for (ManagedObject mo : mos) {

			// With a DateField x the point is plotted at the date's epoch milliseconds.
			double x = getter.get(mo.get(serieXField));
			Number y = (Number) mo.get(serieYField);
			// A null y skips the point, but the object stays in mos.
			if (y != null) {
				series.add(x, y.doubleValue());
			}
		}
		// Dropping the previous series makes repeated changed() calls replace the data instead of
		// adding to it.
		removeAllSeries();
		if (series.getItemCount() != 0) {
			addSeries(series);
		}
	}

	/**
	 * Returns a space followed by stringifierSerieField's value on the first object, or "" when
	 * there are no objects or no field. It throws InvalidCodeException when that object's type
	 * differs from the field's type.
	 */
	private String getDescription() {
		if (mos != null && !mos.isEmpty() && stringifierSerieField != null) {
			if (!mos.get(0).getObjectType().equals(stringifierSerieField
					.getObjectType())) {
				throw new InvalidCodeException(Message
						.error("msg.jMoLineChart.invalidObjectType"));
			}
			MoStringifier theStringifier = FieldStringifiers
					.getStringifier(stringifierSerieField);
			return " "
					+ theStringifier.toString(mos.get(0), moSet);
		}
		return "";
	}

	/**
	 * Accepts only objects whose given field is set.
	 */
	private static class NotNullFilter implements MoFilter {

		private final Field field;

		private NotNullFilter(Field field) {
			this.field = field;
		}

		public boolean accept(ManagedObject mo) {
			return mo.get(field) != null;
		}
	}
}
