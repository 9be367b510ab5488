/*
 * Builds the audit table and its date filter for a simple audit view. The constructor stores the
 * set, handler and label, then init creates the date combo, a two-level sort key (modification
 * date, then field name), and the table panel with its columns, toolbar text field and row filter,
 * and finally wraps it in a scroll pane. The row filter reads both the toolbar text field and the
 * date combo, and changes to either trigger a table refresh so the filter runs again. The getters
 * return components built during construction.
 */
package com.brabetor.client.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.metamodel.audit.AuditType;

import java.util.Date;
import java.util.Locale;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
	This class builds Audit tab of the {@link SimpleAuditPanel}.
*/
public class SimpleAuditTablePanelBuilder {
	
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;
    /**
     * Initialized with the field, so it already exists when init builds the table filter that
     * reads its text through isAuditFieldNameAccepted.
     */
    private final SearchTextField filterTextField=new SearchTextField();
    private final String fieldNameLabel;
    
    // GUI component
    private JMoTable auditTable;
    /**
     * Assigned once by init and handed out by the getters, so both are non-null after the
     * constructor returns.
     */
    private JScrollPane auditTablePanel;
    private GUIDateComboBox dateFilter;
    
    
    /**
     * Constructor.
     * @param moSet, the Moset
     * @param descriptionHandler, the description handler
     * @param fieldNameLabel, the field name label.
     */
	public SimpleAuditTablePanelBuilder(MoSet moSet, MoDescriptionHandler descriptionHandler, String fieldNameLabel) {
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
		this.fieldNameLabel = fieldNameLabel;

		// Must run after the three assignments above, since init reads moSet, descriptionHandler
		// and fieldNameLabel.
		init();
	}
	
	/**
	 * Initialization of date field filter and the audit table.
	 */
	private void init(){
		Locale locale=moSet.getCurrentLocale();

	    dateFilter=new GUIDateComboBox(locale);
	    dateFilter.setName("auditDateFilter");
	    
	    FieldNameStringifier fieldNameStringifier=new FieldNameStringifier();
	    
	    // The date column sorts on a compound key: the modification date first, then the field
	    // name from the stringifier, so rows with equal dates are ordered by field name, ignoring
	    // case.
	    CompoundMoComparableProvider provider = new CompoundMoComparableProvider(
	    		(mo, moSet1, descriptionHandler1) -> {
					// A null row gives a null date key, which compareValues orders before any
					// non-null date.
					if (mo == null) {
						return null;
					}
					// When the system property brabetor.gui.test is "true", only the date part is
					// kept, so rows from the same day compare equal on the first key and fall back
					// to field name order.
					if ("true".equals(System.getProperty("brabetor.gui.test"))) {// in GUI test mode, the time part of the date is removed
						return DateUtils.removeTimeFromDate(mo.get(AuditType.MODIF_DATE));
					}
					return (Comparable) mo.get(AuditType.MODIF_DATE);
				},
				new MoComparableProviderImpl(fieldNameStringifier)
		);
	    
	    JMoTablePanel tablePanel=createAuditTable(dateFilter, fieldNameStringifier, provider);
	    auditTable=tablePanel.getTable();
	    auditTable.setName("auditTable");
	    // Selecting another date refreshes the table so the filter predicate is evaluated again
	    // against the new date.
	    dateFilter.addActionListener(e -> auditTable.refresh());
	    
	    auditTablePanel = new JScrollPane(tablePanel);
	    auditTablePanel.setName("auditTablePanel");
	}

	/**
	 * Creates the audit table part.
	 * @param dateFilter
	 * @param fieldNameStringifier
	 * @param provider
	 * @return the audit table panel.
	 */
	private JMoTablePanel createAuditTable(GUIDateComboBox dateFilter, FieldNameStringifier fieldNameStringifier, CompoundMoComparableProvider provider){
		
		//create table
		JMoTablePanel tablePanel=JMoTableBuilder.init(AuditType.INSTANCE,moSet,new MoSelectionHandler(),descriptionHandler,MoStatusProvider.NULL,true)
				.sortOnNextColumn()
				
				.addColumn(AuditType.MODIF_DATE, provider)
				.addColumn(fieldNameLabel, fieldNameStringifier,AuditType.FIELD_NAME)
				.addColumn(descriptionHandler.getName(AuditType.OLD_VALUE), (MoStringifier) (auditMo,moSet1) -> auditMo.get(AuditType.OLD_VALUE))
				.addColumn(descriptionHandler.getName(AuditType.NEW_VALUE), (MoStringifier) (auditMo,moSet1) ->auditMo.get(AuditType.NEW_VALUE))
				.addColumn(AuditType.TECH_USER_ID)
				.setSelectionMultiple(true)
				.setFilter(auditMo->{
					// The text filter is checked first; a row it rejects never reaches the date
					// comparison.
					if (!isAuditFieldNameAccepted(auditMo)) {
						return false;
					}
					
					Date selectionDate=dateFilter.getDate();
					if (selectionDate==null)
						return true;

					Date modifDate=auditMo.get(AuditType.MODIF_DATE);
					if (modifDate ==null)
						return true;
					// Keeps the row when its modification date is on or after the selected date;
					// an earlier modification makes compareTo positive and hides the row.
					return selectionDate.compareTo(modifDate)<=0;					
				})
				.getTablePanel(JMoFilterDialog.ParentProvider.NULL);

		// Add Excel Support to this table.
	    ExcelSupportBuilder.addExcelSupport(tablePanel.getTable(), moSet);
	    
		// set up the JToolBar
		JToolBar toolBar=tablePanel.getToolBar();
		toolBar.setVisible(true);
		// Typing in the search field refreshes the table, which re-runs the row filter with the
		// new text.
		filterTextField.setRefreshFunctor(tablePanel.getTable()::refresh);
		filterTextField.setName("filterViewTextField");
		filterTextField.setHintText(fieldNameLabel+"...");
		toolBar.addSeparator();
		toolBar.add(filterTextField);
		
		// return table
		return tablePanel;
	}

	/**
	 * Gets the result of check of filter applied on the audit Mo.
	 * @param auditMo Mo of Audit
	 * @return boolean, the result of check.
	 */
	private boolean isAuditFieldNameAccepted(ManagedObject auditMo) {
		boolean isAccepted = true;
		String filteredText = filterTextField.getText();
        String fieldName = auditMo.get(AuditType.FIELD_NAME);
        
        // An empty filter or a row without a field name accepts the row. Otherwise both sides are
        // trimmed and lower-cased for a substring test, so a filter of " Stat " matches a field
        // named "STATUS_ID".
        if (StringUtils.isNotEmpty(filteredText) && fieldName != null) {
        	String filteredValue = filteredText.trim().toLowerCase();

        	isAccepted = fieldName.trim().toLowerCase().contains(filteredValue);
        }
        
		return isAccepted;
	}
	
	/**
	 * Gets the local date field.
	 * @return {@link GUIDateComboBox}
	 */
	public GUIDateComboBox getDateFilter(){
		return dateFilter;
	}
	
	/**
	 * Gets the local audit table panel.
	 * @return {@link JScrollPane } 
	 */
	public JScrollPane getAuditTablePanel(){
		return auditTablePanel;
	}
	
	/**
	 * Provider combining the comparable values of several providers.
	 */
	private static class CompoundMoComparableProvider implements MoComparableProvider {
	    private final MoComparableProvider[] moComparableProviders;

	    /**
	     * Constructor.
	     * @param moComparableProviders list of {@link MoComparableProvider}.
	     */
	    private CompoundMoComparableProvider(MoComparableProvider ... moComparableProviders) {
	        this.moComparableProviders = moComparableProviders;
	    }

		@SuppressWarnings("rawtypes")
		@Override
	    public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {
	        // One slot per provider, kept in constructor order, which sets each key's sort
	        // priority.
	        Comparable[] comparables = new Comparable[moComparableProviders.length];
	        int i=0;
	        for (MoComparableProvider moComparableProvider:moComparableProviders) {
	            Comparable comparable=moComparableProvider.get(mo, moSet, descriptionHandler);
	            comparables[i++]=comparable;
	        }

	        return new ValuesComparable(comparables);
	    }
	}

	/**
	 * Class who compares the column values
	 */
	private static class ValuesComparable implements Comparable<ValuesComparable> {
	    @SuppressWarnings("rawtypes")
		private final Comparable[] comparables;

	    @SuppressWarnings("rawtypes")
		private ValuesComparable(Comparable[] comparables) {
	        this.comparables = comparables;
	    }

	    /**
	     * Comparison operator.
	     */
			@SuppressWarnings("unchecked")
			@Override
		    public int compareTo(ValuesComparable o) {
		        // A null other object sorts before this one.
		        if (o==null)
		            return 1;

		        // Lexicographic order: the first key that differs decides, and later keys only
		        // break ties.
		        for (int i=0;i<comparables.length;i++) {
		            @SuppressWarnings("rawtypes")
					Comparable v1=comparables[i];
		            @SuppressWarnings("rawtypes")
					Comparable v2=o.comparables[i];

		            int result=compareValues(v1, v2);
		            if (result!=0)
		                return result;
		        }
		        return 0;
		    }
		
		@SuppressWarnings("unchecked")
		private int compareValues(Comparable val1, Comparable val2){
			 // Nulls sort before non-null values; two nulls are equal.
			 if (val1==null && val2==null)
		            return 0;
		 
		        if (val1==null)
		            return -1;
		        if (val2==null)
		            return 1;
		 
		        // Strings compare ignoring case, and the second value is cast to String; any other
		        // type uses its natural order, so dates sort chronologically.
		        if (String.class.isInstance(val1)) {
		            return ((String)val1).compareToIgnoreCase((String)val2);
		        }
		 
		        return val1.compareTo(val2);
		}
	}

	/**
	 * Value stringifier.
	 */
	private static class FieldNameStringifier implements MoStringifier {
	    @Override
	    public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
	        // The same raw FIELD_NAME value is used for the field name column's text and as the
	        // second sort key.
	        return auditMo.get(AuditType.FIELD_NAME);
	    }
	}
}
