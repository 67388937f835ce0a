/*
 * Holds one bar of data: start and end timestamps, an array of float values where NaN marks a
 * missing value, and the bar's period, source and a note. Every constructor ends in init, which
 * also sets numFields, and setFields keeps numFields in step when the array is replaced.
 * Constructors that take another row reuse its timestamp, period and source references. duplicate
 * instead calls duplicate on each of them and copies the values into a new array. isConcurrent and
 * the comparison methods match rows by their start timestamps.
 */
package com.dorlania.commons.dataset;

import com.dorlania.commons.StringLib;

import java.io.Serializable;

public class DataRow implements Serializable {
    private TimeStamp start;
    private TimeStamp end;
    /**
     * NaN in a slot means "no value"; isNull and getField rely on this.
     */
    private float[] field;
    private int numFields;
    private DataPeriod dataPeriod;
    private DataSource dataSource;
    private String note = "";

    /**
     * The array f is stored as given, so later changes to it are visible in this row.
     */
    public DataRow(DataRow row, float[] f) {
        this(row.getStart(), row.getEnd(), row.getDataPeriod(), 
            row.getDataSource(), f);
    }

    public DataRow(DataRow row, float f) {
        this(row.getStart(), row.getEnd(), row.getDataPeriod(),
            row.getDataSource(), f);
    }

    /**
     * Only the field count is taken from row; every value starts as NaN.
     */
    public DataRow(DataRow row, int numFields) {
        this(row.getStart(), row.getEnd(), row.getDataPeriod(),
            row.getDataSource(), numFields);
    }

    /**
     * Copies the row's metadata and width but not its values or note; every field starts as NaN.
     */
    public DataRow(DataRow row) {
        this(row.getStart(), row.getEnd(), row.getDataPeriod(),
            row.getDataSource(), row.getNumFields());
    }

    public DataRow(TimeStamp start, TimeStamp end, DataPeriod dataPeriod, 
        DataSource dataSource, float[] f) {
            init(start, end, dataPeriod, dataSource, f);
    }

    public DataRow(TimeStamp start, TimeStamp end, DataPeriod dataPeriod, 
        DataSource dataSource, float f) {
            field = new float[1];
            field[0] = f;
            init(start, end, dataPeriod, dataSource, field);
    }

    public DataRow(TimeStamp start, TimeStamp end, DataPeriod dataPeriod, 
        DataSource dataSource, int numFields) {
            field = new float[numFields];
            for (int j=0; j < numFields; j++)
                field[j] = Float.NaN;
            init(start, end, dataPeriod, dataSource, field);
    }

    public DataRow(TimeStamp start, TimeStamp end, int numFields) {
            field = new float[numFields];
            for (int j=0; j < numFields; j++)
                field[j] = Float.NaN;
            init(start, end, new DataPeriod(), new DataSource(), field);
    }

    /**
     * start and end stay null until setStart or setEnd is called. The period is the default "NULL"
     * one.
     */
    public DataRow(int numFields) {
            field = new float[numFields];
            for (int j=0; j < numFields; j++)
                field[j] = Float.NaN;
            init(null, null, new DataPeriod(), new DataSource(), field);
    }

    private void init(TimeStamp start, TimeStamp end, DataPeriod dataPeriod, 
        DataSource dataSource, float[] field) {
        this.start = start;
        this.end = end;
        this.field = field;
        this.dataPeriod = dataPeriod;
        this.dataSource = dataSource;
            // A null array gives zero fields.
            numFields = (field!=null ? field.length : 0);
    }

    /**
     * True when there are no fields or every field is NaN. For example, [NaN, 3.0] is not null.
     */
    public boolean isNull() {
        if (field==null || field.length==0)
            return true;
        for (int j=0; j < numFields; j++) {
            boolean isNull = Float.isNaN(field[j]);
            if (!isNull)
                return false;       
        }
        return true;
    }

    /**
     * When the whole row is null, each slot prints a placeholder. Otherwise every value, including
     * a NaN one, is right-justified to width 12.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(start +" "+ end);
        for (int j=0; j < field.length; j++) {
            String f = (!isNull()?
                " "+ StringLib.rightJustify(field[j], 12) : "         null");
            buf.append(f);
        }
        buf.append(" "+ dataPeriod.toString() +" "+ dataSource.toString() 
            +" "+ note);
        return buf.toString();
    }

    /**
     * The note is not compared. Values are compared with !=, and NaN never equals itself, so a row
     * holding any NaN value is never equal to another row.
     */
    public boolean equals(DataRow inRow) {
        if (!start.isEqual(inRow.getStart()))
            return false;
        if (!end.isEqual(inRow.getEnd()))
            return false;
        if (numFields!=inRow.getNumFields())
            return false;
        if (!dataPeriod.equals(inRow.getDataPeriod()))
            return false;
        if (!dataSource.equals(inRow.getDataSource()))
            return false;
        for (int i=0; i < field.length; i++)
            if (field[i]!=inRow.getField(i))
                return false;
        return true;
    }

    /**
     * The note is carried over through setNote, which appends it to the new row's empty note.
     */
    public DataRow duplicate() {
        TimeStamp newStart = start.duplicate();
        TimeStamp newEnd = end.duplicate();
        DataPeriod newDataPeriod = dataPeriod.duplicate();
        DataSource newDataSource = dataSource.duplicate();
        float[] newfield = new float[field.length];
        for (int i=0; i<field.length; i++)
            newfield[i] = field[i];
        DataRow duplicate = new DataRow(newStart, newEnd, newDataPeriod, 
            newDataSource, newfield);
        duplicate.setNote(note);
        return duplicate;
    }

    public TimeStamp getStart() {
        return start;
    }

    public TimeStamp getEnd() {
        return end;
    }

    /**
     * An out-of-range index returns NaN, the same value used for a missing field, instead of
     * throwing.
     */
    public float getField(int j) {
        if (j<0 || j>(field.length-1))
            return Float.NaN;
        return field[j];
    }

    /**
     * Returns the internal array, so writing to it changes this row.
     */
    public float[] getFields() {
        return field;
    }

    public DataPeriod getDataPeriod() {
        return dataPeriod;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public int getNumFields() {
        return numFields;
    }

    public String getNote() {
        return note;
    }

    /**
     * Appends rather than replaces: setNote("a") followed by setNote("b") leaves "ab".
     */
    public void setNote(String note) {
        this.note = this.note + note;
    }

    /**
     * Unlike getField, this does not check bounds, so a bad index throws
     * ArrayIndexOutOfBoundsException.
     */
    public DataRow getSubRow(int fieldNum) {
        return new DataRow(start, end, dataPeriod, dataSource, field[fieldNum]);
    }

    public void setStart(TimeStamp start) {
        this.start = start;
    }

    public void setEnd(TimeStamp end) {
        this.end = end;
    }

    public void setField(int j, float value) {
        // An out-of-range index is ignored without any error.
        if (j<0 || j>(field.length-1))
            return;
        field[j] = value;
    }

    public void setFields(float[] field) {
        this.field = field;
        numFields = (field!=null ? field.length : 0);
    }

    public void setDataPeriod(DataPeriod dataPeriod) {
        this.dataPeriod = dataPeriod;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    // Comparison Methods: ---------------------------------------------------

    public boolean isBefore(DataRow row) {
        // Ordering uses start timestamps only; end is ignored.
        return getStart().isBefore(row.getStart());
    }

    public boolean isAfter(DataRow row) {
        return getStart().isAfter(row.getStart());
    }

    public boolean isSameWeek(DataRow row) {
        return getStart().isSameWeek(row.getStart());
    }

    public boolean isSameMonth(DataRow row) {
        return getStart().isSameMonth(row.getStart());
    }

    /**
     * The bucket size comes from row1's period alone; row2's period is never read. Intraday,
     * BARSOFAR and NULL periods, including the default from new DataPeriod(), need an exact start
     * match.
     */
    public static boolean isConcurrent(DataRow row1, DataRow row2) {
        boolean isConcurrent = false;
        if (row1.getDataPeriod().isDaily()) {
            isConcurrent = (row1.getStart().isSameDay(row2.getStart()));
        }
        else if (row1.getDataPeriod().isWeekly()) {
            isConcurrent = (row1.getStart().isSameWeek(row2.getStart()));
        }
        else if (row1.getDataPeriod().isMonthly()) {
            isConcurrent = (row1.getStart().isSameMonth(row2.getStart()));
        }
        else if (row1.getDataPeriod().isQuarterly()) {
            isConcurrent = (row1.getStart().isSameQuarter(row2.getStart()));
        }
        else if (row1.getDataPeriod().isYearly()) {
            isConcurrent = (row1.getStart().isSameYear(row2.getStart()));
        }
        else { // other periods require an exact start match
            isConcurrent = (row1.getStart().isEqual(row2.getStart()));
        }
        return isConcurrent;
    }

}
