/*
 * Holds an ordered array of rows of float fields, each row with start and end timestamps, and
 * answers range queries over it: the first or last non-NaN value, the max or min across fields,
 * the nearest non-null row, the row for a timestamp, and subsets by field or by time range. Every
 * constructor and init overload installs rows through setDataRows. That method takes the row
 * count, field count and period from the first row and fills the cached first and last non-null
 * indexes that later lookups reuse. Sets built from a parent inherit its real-time flag, filter
 * name, company info and current quote, and a separate current-quote row backs the accessors for
 * fields 0 to 5.
 */
package com.dorlania.commons.dataset;

import java.io.Serializable;

public class DataSet implements Serializable {
    private String name;
    protected DataSet parent;
    private DataRow[] dataRow;
    private int numRows;
    private int numFields;
    /**
     * Copied from the first row by setDataRows, or a fresh DataPeriod when there is no first row;
     * getRowNum and isIntraday read it.
     */
    private DataPeriod dataPeriod;

    private String filterName;

    private boolean isRealTime;
    private boolean isFiltered = false;

    /**
     * Each found flag says whether its index is valid; setDataRows clears both and recomputes
     * them, and the non-null row and index getters share them.
     */
    private boolean firstNonNullIndexFound = false;
    private int firstNonNullIndex = -1;

    private boolean lastNonNullIndexFound = false;
    private int lastNonNullIndex = -1;

    private CompanyInfo companyInfo;
    private DataRow currentQuote;

	private String note = "";

	public void setNote(String note) {
		this.note = note;
	}
    
	public String getNote() {
		return note;
	}

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
        // Any call, even with null, marks the set as filtered, so every set built through a parent
        // init is reported as filtered.
        isFiltered = true;
    }

    public DataSet(String name, DataSet parent, float[] field) {
        // Wraps parent row i with value i, so the parent needs at least field.length rows; past
        // its end, parent.getRow returns null and that null is handed to DataRow.
        int len = field.length;
        DataRow[] row = new DataRow[len];
        for (int i = 0; i < field.length; i++) {
            row[i] = new DataRow(parent.getRow(i), field[i]);
        }

        init(name, row, parent);
    }

    public DataSet(String name, DataSet parent, DataRow[] dataRow) {
        init(name, dataRow, parent);
    }

    public DataSet() {
    	init(null, null, false);
    }

    public DataSet(String name, DataRow[] dataRow) {
        init(name, dataRow, false);
    }

    public DataSet(String name, DataRow[] dataRow, boolean isRealTime) {
        init(name, dataRow, isRealTime);
    }

    public void init(String name, DataRow[] dataRow, boolean isRealTime) {
        this.name = name;
        this.isRealTime = isRealTime;
        setDataRows(dataRow);
    }

    public void init(String name, DataSet parent) {
        // The parent's name is prefixed unless the two names are equal ignoring case: for example,
        // parent "Price" and name "Avg" give "Price Avg", while "avg" and "AVG" give "AVG".
        this.name = !parent.getName().equalsIgnoreCase(name) ?
                    parent.getName() + " " + name :
                    name;
        this.isRealTime = parent.isRealTime();
        this.parent = parent;
        // The parent's row array itself is installed, not a copy, so both sets see the same rows.
        setDataRows(parent.getRows());
        setFilterName(parent.getFilterName());
        setCompanyInfo(parent.getCompanyInfo());
        setCurrentQuote(parent.getCurrentQuote());
    }

    public void init(String name, DataRow[] newRow, DataSet parent) {
        this.name = !parent.getName().equalsIgnoreCase(name) ?
                    parent.getName() + " " + name :
                    name;
        this.isRealTime = parent.isRealTime();
        this.parent = parent;
        setDataRows(newRow);
        setFilterName(parent.getFilterName());
        setCompanyInfo(parent.getCompanyInfo());
        setCurrentQuote(parent.getCurrentQuote());
    }

    public void setDataRows(DataRow[] dataRow) {
        // A null array becomes an empty one with zero rows and fields; a non-empty array takes its
        // field count and period from row 0 only.
        this.dataRow = dataRow != null ? dataRow : new DataRow[0];
        this.numRows = dataRow != null ? dataRow.length : 0;
        this.numFields = dataRow != null && dataRow.length > 0 &&
                        dataRow[0] != null ? dataRow[0].getNumFields() : 0;
        this.dataPeriod = dataRow != null && dataRow.length > 0 &&
                dataRow[0] != null ? dataRow[0].getDataPeriod() :
                new DataPeriod();

        // The flags must be cleared before the getters below run, or they would return indexes
        // cached for the previous rows.
        this.lastNonNullIndexFound = false;
        this.firstNonNullIndexFound = false;

        // call these to force calculation of values for first and last non
        // null values at this time so they dont have to be found again.
        lastNonNullIndex = getLastNonNullIndex();
        firstNonNullIndex = getFirstNonNullIndex();
    }

    public boolean isNull() {
        // An empty set counts as null too, since the loop never runs.
        boolean isNull = true;
        for (int i = 0; i < dataRow.length; i++) {
            if (!dataRow[i].isNull()) {
                isNull = false;
                break;
            }
        }

        return isNull;
    }

    public float getFirst(int startIndex, int endIndex, int fieldNum) {
        // Scans forward from the clamped start and returns the first non-NaN value of the field:
        // rows holding NaN, NaN, 4, 7 give 4, and a start past the end gives NaN.
        float first = Float.NaN;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > dataRow.length - 1) {
            endIndex = dataRow.length - 1;
        }

        float value = Float.NaN;
        for (int i = startIndex; i <= endIndex; i++) {
            value = dataRow[i].getField(fieldNum);
            if (!Float.isNaN(value)) {
                first = value;
                break;
            }
        }

        return first;
    }

    public float getLast(int startIndex, int endIndex, int fieldNum) {
        // Scans backward from the clamped end, so rows holding 4, 7, NaN give 7; no non-NaN value
        // gives NaN.
        float last = Float.NaN;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > dataRow.length - 1) {
            endIndex = dataRow.length - 1;
        }

        float value = Float.NaN;
        for (int i = endIndex; i >= startIndex; i--) {
            value = dataRow[i].getField(fieldNum);
            if (!Float.isNaN(value)) {
                last = value;
                break;
            }
        }

        return last;
    }

    public float getMax(int startIndex, int endIndex) {
        // Fills the indexes 0 to numFields-1, so the result covers every field of every row in the
        // range.
        int[] fieldNum = new int[numFields];

        for (int i = 0; i < fieldNum.length; i++) {
            fieldNum[i] = i;
        }

        return getMax(startIndex, endIndex, fieldNum);
    }

    public float getMin(int startIndex, int endIndex) {
        int[] fieldNum = new int[numFields];

        for (int i = 0; i < fieldNum.length; i++) {
            fieldNum[i] = i;
        }

        return getMin(startIndex, endIndex, fieldNum);
    }

    public float getMax(int startIndex, int endIndex, int[] fieldNum) {
        float max = Float.NEGATIVE_INFINITY;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > dataRow.length - 1) {
            endIndex = dataRow.length - 1;
        }
        // After clamping, reversed bounds are swapped, so (5, 2) searches rows 2 to 5.
        if (startIndex > endIndex) {
            int tmp = endIndex;
            endIndex = startIndex;
            startIndex = tmp;
        }

        for (int i = startIndex; i <= endIndex; i++) {
            for (int j = 0; j < fieldNum.length; j++) {
                float value = dataRow[i].getField(fieldNum[j]);
                if (!Float.isNaN(value)) {
                    if (value > max) {
                        max = value;
                    }
                }
            }
        }

        // The infinity sentinel survives only when no value was found, and then NaN is returned:
        // rows [1, NaN] and [3, 2] give 3, all-NaN rows give NaN; a real infinite value also maps
        // to NaN.
        if (Float.isInfinite(max)) {
            max = Float.NaN;
        }

        return max;
    }

    public float getMin(int startIndex, int endIndex, int[] fieldNum) {
        float min = Float.POSITIVE_INFINITY;

        if (startIndex < 0) {
            startIndex = 0;
        }
        if (endIndex > dataRow.length - 1) {
            endIndex = dataRow.length - 1;
        }
        if (startIndex > endIndex) {
            int tmp = endIndex;
            endIndex = startIndex;
            startIndex = tmp;
        }

        for (int i = startIndex; i <= endIndex; i++) {
            for (int j = 0; j < fieldNum.length; j++) {
                float value = dataRow[i].getField(fieldNum[j]);
                if (!Float.isNaN(value)) {
                    if (value < min) {
                        min = value;
                    }
                }
            }
        }

        // As in getMax, an infinite result, whether the sentinel or a real value, is returned as
        // NaN.
        if (Float.isInfinite(min)) {
            min = Float.NaN;
        }

        return min;
    }

    public DataRow getRow(int i) {
        // Out-of-range indexes return null instead of throwing.
        if ((i < 0) || (i > numRows - 1)) {
            return null;
        }

        return dataRow[i];
    }

    public DataRow getLastRow() {
        if (numRows == 0) {
            return null;
        }
        else {
            return dataRow[numRows - 1];
        }
    }

    public DataRow getLastNonNullRow() {
        if (numRows == 0) {
            return null;
        }

        if (lastNonNullIndexFound) {
            return dataRow[lastNonNullIndex];
        }

        // When every row is null the flag stays false, so each later call scans the whole array
        // again.
        for (int i = numRows - 1; i >= 0; i--) {
            if (!dataRow[i].isNull()) {
                lastNonNullIndexFound = true;
                lastNonNullIndex = i;
                return dataRow[i];
            }
        }

        return null;
    }

    public DataRow getFirstNonNullRow() {
        if (numRows == 0) {
            return null;
        }

        if (firstNonNullIndexFound) {
            return dataRow[firstNonNullIndex];
        }

        for (int i = 0; i < numRows; i++) {
            if (!dataRow[i].isNull()) {
                firstNonNullIndexFound = true;
                firstNonNullIndex = i;
                return dataRow[i];
            }
        }

        return null;
    }

    public int getLastNonNullIndex() {
        if (numRows == 0) {
            return -1;
        }
        if (lastNonNullIndexFound) {
            return lastNonNullIndex;
        }

        // Same scan as getLastNonNullRow, sharing its cache, but it returns the index, or -1 when
        // no row is non-null.
        for (int i = numRows - 1; i >= 0; i--) {
            if (!dataRow[i].isNull()) {
                        lastNonNullIndexFound = true;
                        lastNonNullIndex = i;
                        return i;
            }
        }

        return -1;
    }

    public int getFirstNonNullIndex() {
        if (numRows == 0) {
            return -1;
        }
        if (firstNonNullIndexFound) {
            return firstNonNullIndex;
        }

        for (int i = 0; i < numRows; i++) {
            if (!dataRow[i].isNull()) {
                        firstNonNullIndexFound = true;
                        firstNonNullIndex = i;
                        return i;
            }
        }

        return -1;
    }

    public DataSet duplicate() {
        // Rows are copied with DataRow.duplicate, but the new set has no parent, filter name,
        // company info or current quote.
        DataRow[] newRow = new DataRow[dataRow.length];

        for (int i = 0; i < dataRow.length; i++) {
            newRow[i] = dataRow[i].duplicate();
        }

        DataSet ds = new DataSet(name, newRow, isRealTime);

        return ds;
    }

    /**
     * This method is used to make the dataset eligible for garbage collection by
     *   setting references to other objects to null.
     */
    public void prepareForGC() {
    	// Each row's start, end and period are cleared before its slot is nulled; numRows and the
    	// array length are left unchanged.
    	for (int i=0; i<dataRow.length; i++) {
    		dataRow[i].setStart(null);
    		dataRow[i].setEnd(null);
    		dataRow[i].setDataPeriod(null);
    		dataRow[i] = null;
    		dataPeriod = null;
    	}
    }

    public DataSet getSubSet(int fieldNum) {
        // Each row is narrowed to one field; company info and current quote carry over, filter and
        // parent do not.
        DataRow[] newRow = new DataRow[numRows];

        for (int i = 0; i < numRows; i++) {
            newRow[i] = dataRow[i].getSubRow(fieldNum);
        }

        DataSet ds = new DataSet(name, newRow, isRealTime);

        ds.setCompanyInfo(companyInfo);
        ds.setCurrentQuote(currentQuote);

        return ds;
    }

    /** Return a subset of data in the range of the Start and End TimeStamps. */
    public DataSet getSubSet(TimeStamp start, TimeStamp end) {
        // The start is matched forward and the end backward, so the subset keeps the rows between
        // the two timestamps; a timestamp outside the data makes the whole result null.
        int iStart = start != null ? getRowNum(start, "forward") : 0;
        int iEnd = end != null ? getRowNum(end, "backward") : numRows - 1;

        if (iStart == -1 || iEnd == -1) {
            return null;
        }

        DataRow[] newRow = new DataRow[iEnd - iStart + 1];

        for (int i = iStart; i <= iEnd; i++) {
            // The selected rows are shared with this set, not duplicated.
            newRow[i - iStart] = dataRow[i];
        }

        DataSet ds = new DataSet(name, newRow, isRealTime);


        return ds;
    }

    public DataSet getSubSet(TimeStamp start) {
        return getSubSet(start, null);
    }

    // only called by getSubSet
    private int getRowNum(TimeStamp t, String bias) {
        // Any bias other than "forward", in any case, counts as backward.
        boolean biasForward = bias.equalsIgnoreCase("forward");
        boolean biasBackward = !biasForward;

        // Timestamps before the first row's start or after the last row's start are rejected with
        // -1.
        if (t.isBefore(getStart(0))){
            return -1;
        }
        if (t.isAfter(getStart(numRows - 1))) {
            return -1;
        }

        // A daily set matches on the same day and an intraday set on an exact timestamp; otherwise
        // forward takes the first row starting after t and backward the row before it: with starts
        // 10:00, 10:05, 10:10 and t 10:07, forward gives 2 and backward gives 1.
        for (int i = 0; i < dataRow.length; i++) {
            if (!dataPeriod.isIntraday() && t.isSameDay(getStart(i))) {
                return i;
            }
            if (dataPeriod.isIntraday() && t.isEqual(getStart(i))) {
                return i;
            }
            if (biasForward && t.isBefore(getStart(i))) {
                return i;
            }
            if (biasBackward && i > 0 && t.isBefore(getStart(i))) {
                return i - 1;
            }
        }

        return -1;
    }

    public float getField(int i, int j) {
        // A bad row index gives NaN, but a bad field index falls back to field 0 of that row.
        if (i < 0 || i > dataRow.length - 1) {
            return Float.NaN;
        }

        if (j < 0 || j > dataRow[i].getNumFields() - 1) {
            return dataRow[i].getField(0);
        }

        return dataRow[i].getField(j);
    }

    /**
     * Reads the nearest non-null row, the one before i on a tie; if no row is non-null, row i
     * itself is read.
     */
    public float getClosestNonNullDataField(int i, int j) {
        if (dataRow.length == 0) {
            return Float.NaN;
        }
        if (i < 0) {
            i = 0;
        }
        if (i > dataRow.length - 1) {
            i = dataRow.length - 1;
        }

        if (!dataRow[i].isNull()) {
            return dataRow[i].getField(j);
        }

        // A delta of 0 means nothing was found on that side, since real distances are at least 1.
        int deltaBack = 0;
        int deltaFwd = 0;
        int iNew;
        for (iNew = i-1; iNew >= 0; iNew--) {
            if (!dataRow[iNew].isNull()) {
                deltaBack = i - iNew;
                break;
            }
        }
        for (iNew = i+1; iNew < dataRow.length; iNew++) {
            if (!dataRow[iNew].isNull()) {
                deltaFwd = iNew - i;
                break;
            }
        }

        // With i 5 null and non-null rows 3 and 6, back is 2 and forward 1, so row 6 is read; a
        // tie reads the earlier row, and no match on either side leaves deltaFwd 0, so row i is
        // read.
        if (deltaBack != 0 && (deltaFwd == 0 || deltaBack <= deltaFwd)) {
            return dataRow[i - deltaBack].getField(j);
        }

        return dataRow[i + deltaFwd].getField(j);
    }

    public int getIndex(TimeStamp t) {
        // Gives the exact match, else the row before the first later start, or 0 when t precedes
        // every row; after all rows it returns the last index, which is -1 for an empty set.
        for (int i = 0; i < dataRow.length; i++) {
            if (t.isEqual(dataRow[i].getStart())) {
                    return i;
            }

            if (t.isBefore(dataRow[i].getStart())) {
                    return i > 0 ? i - 1 : i;
            }
        }

        return dataRow.length -1;
    }

    public TimeStamp getStart(int i) {
        if (i < 0 || i > dataRow.length - 1) {
            return null;
        }

        return dataRow[i].getStart();
    }

    public TimeStamp getEnd(int i) {
        if (i < 0 || i > dataRow.length - 1) {
            return null;
        }

        return dataRow[i].getEnd();
    }

    public DataPeriod getDataPeriod() {
        return dataPeriod;
    }

    public String toString() {
        // companyInfo and currentQuote are dereferenced, so both must be set before printing; null
        // rows print a marker line instead.
        String cr = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();

        buf.append(companyInfo.toString() + cr);
        buf.append("Current Quote: " + currentQuote.toString() + cr + cr);

        for (int i = 0; i < numRows; i++) {
            if (dataRow[i] == null) {
                buf.append("dataRow[" + i + "]==null" + cr);
            }
            else {
                buf.append(dataRow[i].toString() + cr);
            }
        }
        return buf.toString();
    }

    public String getName() {
        return name;
    }

    public DataRow[] getRows() {
        // The internal array is returned, so changes through it alter this set and any set sharing
        // it.
        return dataRow;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getNumFields() {
        return numFields;
    }

    public CompanyInfo getCompanyInfo() {
        return companyInfo;
    }

    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    public boolean hasCompanyInfo() {
        return companyInfo != null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRealTime() {
        return isRealTime;
    }

    public boolean isBats() {
        // companyInfo must be set; true only for a set that is not real-time and has one of the
        // four listed exchanges.
        String exch = companyInfo.getExchange();
        boolean isUS = exch != null &&
            (     exch.equals("NYSE")
               || exch.equals("NASD")
               || exch.equals("AMEX")
               || exch.equals("BATS"));

        return !isRealTime && isUS;
    }

    public boolean isRealtimeOrBats() {
        return isRealTime() || isBats();
    }

    public boolean hasBatsData() {
    	boolean hasBatsData = false;
    	int source;
        // Scans from the last row back and stops at the first IDC_BATS row; every row visited must
        // have a data source.
        for (int i = numRows-1; i >= 0; i--) {
			source = dataRow[i].getDataSource().getSource();
			if (source == DataSource.IDC_BATS) {
				hasBatsData = true;
				break;
			}
        }
        
    	return hasBatsData;
    }
    
    public boolean isIntraday() {
        return dataPeriod.isIntraday();
    }

    public DataRow getCurrentQuote() {
        return currentQuote;
    }

    public void setCurrentQuote(DataRow currentQuote) {
        this.currentQuote = currentQuote;
    }

    public float getCurrentOp() {
        // The current-quote accessors read fields by position: 0 open, 1 high, 2 low, 3 close, 4
        // volume and 5 previous close; each needs currentQuote to be set.
        return currentQuote.getField(0);
    }

    public TimeStamp getCurrentTimeStamp() {
        return currentQuote.getEnd();
    }

    public float getCurrentHi() {
        return currentQuote.getField(1);
    }

    public float getCurrentLo() {
        return currentQuote.getField(2);
    }

    public float getCurrentCl() {
        return currentQuote.getField(3);
    }

    public float getCurrentVol() {
        return currentQuote.getField(4);
    }

    public float getPrevCl() {
        return currentQuote.getField(5);
    }

    public float getCurrentChg() {
        // Field 3 minus field 5, for example 10.5 - 10.0 = 0.5.
        return currentQuote.getField(3) - currentQuote.getField(5);
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public DataSet getParent() {
        return parent;
    }

    public static DataSet subtract(DataSet ds1, DataSet ds2) {
        // Pairs rows by index, so ds1 must have at least one row and ds2 at least as many rows;
        // the field count comes from ds1's first row.
        DataRow[] row1 = ds1.getRows();
        DataRow[] row2 = ds2.getRows();
        DataRow[] row3 = new DataRow[row1.length];

        int nRows = row1.length;
        int nFields = row1[0].getNumFields();

        for (int i = 0; i < nRows; i++) {
            if (row1[i].isNull() || row2[i].isNull()) {
				// A null row on either side gives a row with ds1's timestamps and nFields fields
				// instead of a difference.
				row3[i] = new DataRow(row1[i].getStart(), row1[i].getEnd(), nFields);
            } else {
				float[] field = new float[nFields];
				for (int j = 0; j < nFields; j++) {
					field[j] = row1[i].getField(j) - row2[i].getField(j);
				}
				row3[i] = new DataRow(row1[i].getStart(),
						      row1[i].getEnd(),
						      row1[i].getDataPeriod(),
						      row1[i].getDataSource(),
						      field);
            }
		}

		return new DataSet(ds1.getName() + " minus " + ds2.getName(),
				   row3,
				   ds1.isRealTime());
	}
}
