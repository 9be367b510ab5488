package com.brabetor.gui.model;

import com.brabetor.gui.util.ReflectionPerformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Each row is produced from one object by reading the named properties through reflection, in
 * column order.
 */
public class ObjectTableModel extends DefaultTableModel {
  //This list of objects is synchronized with the rows in the table.
  private List objects;
  private Collection accessors;
  private int selectionMode;

  public ObjectTableModel(Object[][] objects, String[] headers) {
    super(objects, headers);
  }

  public ObjectTableModel(Collection objects, Collection accessors, Collection columnHeaders) {
    this.accessors = accessors;
    buildColumns(columnHeaders);
    setObjects(objects);
  }

  private void buildColumns(Collection columnHeaders) {
    Iterator iter = columnHeaders.iterator();
    while (iter.hasNext())
      addColumn(iter.next());
  }

  // Each row is represented by an object.
  // Return the object for the row given.
  public Object getRowObject(int index) {
      return objects.get(index);
  }

  // Sets the object to be the collection objects.
  // Creates the necessary Vector of Vectors
  // to be the new dataVector.

  public void setObjects(Collection newObjects) {
    // A private copy is kept, so later changes to the caller's collection do not reach the table.
    objects = new ArrayList(newObjects);
    Vector<Vector> raw = new Vector<>(newObjects.size());
    Iterator iter = objects.iterator();
    while (iter.hasNext())
      raw.add(getRowData(iter.next()));

    // The data vector is replaced as a whole, and then a single data-changed event is fired.
    dataVector = raw;
    fireTableDataChanged();
  }


  // The newObject supplies information to fill in all of the columns
  // in the new row at one time.
  public void addObject(Object newObject) {
    // The object list and the rows must stay in step; both grow by one at the end.
    objects.add(newObject);
    addRowFor(newObject);
  }


  // The accessors must have already been set, see setObjects().
  public void removeObject(Object toBeDeletedObject) {
     // Only the first equal element is removed, and every row is then rebuilt from the object
     // list.
     objects.remove(toBeDeletedObject);
     // refresh dataVector to correspond to objects
     setObjects(objects);
  }


  // returns -1 if object is not present
  public int getIndex (Object object) {
    int index = 0; Iterator iter = objects.iterator();
    while (iter.hasNext()) {
      // Lookup is by identity, not equals, so an equal but distinct object is not found.
      if (iter.next() == object) return index;
      else index++;
    }
    return -1;
  }

  // From the given object build a data row and add it at the end of the table
  // invokes addRow() from DefaultTableModel
  public void addRowFor(Object object) {
    addRow(getRowData(object));
  }

  // setObjects(collection) must have been called to initialize the dataVector property
  public void refreshTableData() {
    Iterator iter = objects.iterator();
    while (iter.hasNext()) refreshTableData(iter.next());
  }



  // setObjects(collection) must have been called to initialize the dataVector property
  public void refreshTableData(Object object) {
    // An object that is not present gives -1, so the setValueAt call below fails for it.
    int row = getIndex(object);
    Vector<Object> newRowData = getRowData(object);
    for (int column = 0; column < newRowData.size(); column++) {
      setValueAt(newRowData.get(column) ,row , column);
    }

  }

  // The row data is built from the object supplied using the accessors identified (String)
  // to locate the actual values
  protected Vector<Object> getRowData (Object anObject) {
    Vector<Object> rowData = new Vector<>();
    ReflectionPerformer thePerformer = new ReflectionPerformer(anObject);
    Iterator iter = accessors.iterator();
    while (iter.hasNext()) {
      // Every accessor must be a String property name; any other element causes a
      // ClassCastException.
      String accessor = (String) iter.next();
      rowData.add(thePerformer.getPropertyValue(accessor));
    }
    return rowData;
  }


  // Fulfills the need of removing all rows from the table in a simpler way.
  public void removeAllRows(){
    // Rows are removed from the last one down, so the indexes still to be removed never shift.
    for (int index = getRowCount() - 1; index > -1; index--) {
      this.removeRow(index);
    }
    if (objects != null)
      objects.clear();
  }


  /**
   * Returns the selectionMode.
   * @return int
   */
  protected int getSelectionMode() {
    return selectionMode;
  }

  /**
   * Sets the selectionMode.
   * @param selectionMode The selectionMode to set
   */
  public void setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
  }

  public Collection getObjects() {
    // A copy is returned, so callers cannot change the list that backs the rows.
    return new ArrayList(objects);
  }

}
