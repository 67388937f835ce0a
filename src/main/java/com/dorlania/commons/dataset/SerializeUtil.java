/*
 * Converts a DataSet to and from a Vector of plain arrays and objects, using two fixed layouts:
 * getVector writes a layout that getDataSet reads, and getVector2 writes a layout that getDataSet2
 * reads. Each write pass breaks the rows apart into parallel per-column arrays, one slot per row.
 * Each read pass rebuilds one DataRow per index from those arrays. Elements are found only by
 * their position, so the order of addElement calls in each writer must match the elementAt indices
 * in its reader exactly. The two layouts cannot be mixed.
 */
package com.dorlania.commons.dataset;

import java.util.Vector;

/**
 * Stateless helpers; every method is static and builds its result from its argument alone.
 */
public class SerializeUtil {

    // Rebuilds a DataSet from the element layout written by getVector.
    public static DataSet getDataSet(Vector values) {
        // Stays null unless the DataSet constructor succeeds, so any failure while decoding the
        // elements or building the rows returns null.
        DataSet ds = null;

        try {
            // Positions 0 to 23 mirror the addElement order in getVector. A wrong type at any
            // position throws ClassCastException, and a Vector with fewer than 24 elements throws
            // ArrayIndexOutOfBoundsException. Both are caught below.
            String symbol = (String) values.elementAt(0);
            boolean isRealTime = ((Boolean) values.elementAt(1)).booleanValue();
            int[] yearOp = (int[]) (int[]) values.elementAt(2);
            int[] monthOp = (int[]) (int[]) values.elementAt(3);
            int[] dayOp = (int[]) (int[]) values.elementAt(4);
            int[] hourOp = (int[]) (int[]) values.elementAt(5);
            int[] minuteOp = (int[]) (int[]) values.elementAt(6);
            int[] wkdayOp = (int[]) (int[]) values.elementAt(7);
            int[] yearCl = (int[]) (int[]) values.elementAt(8);
            int[] monthCl = (int[]) (int[]) values.elementAt(9);
            int[] dayCl = (int[]) (int[]) values.elementAt(10);
            int[] hourCl = (int[]) (int[]) values.elementAt(11);
            int[] minuteCl = (int[]) (int[]) values.elementAt(12);
            int[] wkdayCl = (int[]) (int[]) values.elementAt(13);
            float[] open = (float[]) ((float[]) values.elementAt(14));
            float[] high = (float[]) ((float[]) values.elementAt(15));
            float[] low = (float[]) ((float[]) values.elementAt(16));
            float[] close = (float[]) ((float[]) values.elementAt(17));
            float[] vol = (float[]) ((float[]) values.elementAt(18));
            String[] period = (String[]) (String[]) values.elementAt(19);
            int[] source = (int[]) (int[]) values.elementAt(20);
            CompanyInfo companyInfo = (CompanyInfo) values.elementAt(21);
            DataRow rowBarSoFar = (DataRow) values.elementAt(22);
            String note = (String) values.elementAt(23);

            // The row array is sized by the close prices, while the loop below runs over the
            // source array. Every array read in the loop must hold at least source.length entries.
            // For example, 3 sources with 2 close prices throws at index 2, and the method returns
            // null.
            int nPeriods = close.length;
            DataRow[] dataRow = new DataRow[nPeriods];

            for (int i = 0; i < source.length; i++) {
                // Rebuilds the five-value field array in the order getVector read it with
                // getField(0) to getField(4): open, high, low, close, volume.
                float[] field = new float[5];
                field[0] = open[i];
                field[1] = high[i];
                field[2] = low[i];
                field[3] = close[i];
                field[4] = vol[i];

                // The start and end stamps are rebuilt from year, month, day, hour and minute,
                // with 0 passed as the last argument.
                TimeStamp start = new TimeStamp(yearOp[i], monthOp[i], dayOp[i], hourOp[i], minuteOp[i], 0);
                TimeStamp end = new TimeStamp(yearCl[i], monthCl[i], dayCl[i], hourCl[i], minuteCl[i], 0);
                DataPeriod dataPeriod = new DataPeriod(period[i]);
                DataSource dataSource = new DataSource(source[i]);

                dataRow[i] = new DataRow(start, end, dataPeriod, dataSource, field);
            }

            // The rows are complete at this point. The company info, current quote and note are
            // then applied through setters, in the same order they were appended.
            ds = new DataSet(symbol, dataRow, isRealTime);
            ds.setCompanyInfo(companyInfo);
            ds.setCurrentQuote(rowBarSoFar);
            ds.setNote(note);

        } catch (Exception e) {
            // If a setter throws after the constructor succeeded, the exception is only printed
            // and the partly filled DataSet is still returned.
            e.printStackTrace();
        }

        return ds;
    }

    /**
     * Flattens a DataSet into the 24-element layout that getDataSet reads. For a DataSet with 3
     * rows, the result holds the symbol, a Boolean, 17 arrays of length 3, the company info, the
     * current quote and the note. Returns null on any exception.
     */
    public static Vector getVector(DataSet ds) {
        Vector result = null;

        try {
            // One slot per row in each column array below. An empty row array gives zero-length
            // arrays, which getDataSet turns back into an empty row array.
            DataRow[] row = ds.getRows();
            int nPeriods = row.length;
            int[] yearOp = new int[nPeriods];
            int[] monthOp = new int[nPeriods];
            int[] dayOp = new int[nPeriods];
            int[] hourOp = new int[nPeriods];
            int[] minuteOp = new int[nPeriods];
            int[] wkdayOp = new int[nPeriods];
            int[] yearCl = new int[nPeriods];
            int[] monthCl = new int[nPeriods];
            int[] dayCl = new int[nPeriods];
            int[] hourCl = new int[nPeriods];
            int[] minuteCl = new int[nPeriods];
            int[] wkdayCl = new int[nPeriods];
            float[] open = new float[nPeriods];
            float[] high = new float[nPeriods];
            float[] low = new float[nPeriods];
            float[] close = new float[nPeriods];
            float[] vol = new float[nPeriods];
            String[] period = new String[nPeriods];
            int[] source = new int[nPeriods];

            // Reads every value through the row's start and end stamps and its getField accessors.
            // A null stamp, period or source in any row throws NullPointerException, and the whole
            // result becomes null.
            for (int i = 0; i < row.length; i++) {

                yearOp[i] = row[i].getStart().getYear();
                monthOp[i] = row[i].getStart().getMonth();
                dayOp[i] = row[i].getStart().getDay();
                hourOp[i] = row[i].getStart().getHour();
                minuteOp[i] = row[i].getStart().getMinute();
                wkdayOp[i] = row[i].getStart().getWeekDay();
                yearCl[i] = row[i].getEnd().getYear();
                monthCl[i] = row[i].getEnd().getMonth();
                dayCl[i] = row[i].getEnd().getDay();
                hourCl[i] = row[i].getEnd().getHour();
                minuteCl[i] = row[i].getEnd().getMinute();
                wkdayCl[i] = row[i].getEnd().getWeekDay();

                open[i] = row[i].getField(0);
                high[i] = row[i].getField(1);
                low[i] = row[i].getField(2);
                close[i] = row[i].getField(3);
                vol[i] = row[i].getField(4);
                period[i] = row[i].getDataPeriod().getPeriod();
                source[i] = row[i].getDataSource().getSource();
            }

            // The append order below is the format itself. Inserting or moving an element shifts
            // every later index that getDataSet reads.
            result = new Vector();
            // The symbol is taken from the company info, so a DataSet whose company info is null
            // throws here and yields null.
            result.addElement(ds.getCompanyInfo().getSymbol());
            result.addElement(new Boolean(ds.isRealTime()));
            result.addElement(yearOp);
            result.addElement(monthOp);
            result.addElement(dayOp);
            result.addElement(hourOp);
            result.addElement(minuteOp);
            result.addElement(wkdayOp);
            result.addElement(yearCl);
            result.addElement(monthCl);
            result.addElement(dayCl);
            result.addElement(hourCl);
            result.addElement(minuteCl);
            result.addElement(wkdayCl);
            result.addElement(open);
            result.addElement(high);
            result.addElement(low);
            result.addElement(close);
            result.addElement(vol);
            result.addElement(period);
            result.addElement(source);
            // The company info and the current quote are appended as object references, not broken
            // into arrays.
            result.addElement(ds.getCompanyInfo());
            result.addElement(ds.getCurrentQuote());
            result.addElement(ds.getNote());

        } catch (Exception e) {
            e.printStackTrace();
            // Discards any partly built Vector, so callers see either the full 24-element layout
            // or null.
            result = null;
        }

        return result;
    }

    // Rebuilds a DataSet from the element layout written by getVector2.
    public static DataSet getDataSet2(Vector values) {
        // As in getDataSet, stays null unless the DataSet constructor is reached.
        DataSet ds = null;

        try {
            String symbol = (String) values.elementAt(0);
            boolean isRealTime = ((Boolean) values.elementAt(1)).booleanValue();
            int[] yearOp = (int[]) (int[]) values.elementAt(2);
            int[] monthOp = (int[]) (int[]) values.elementAt(3);
            int[] dayOp = (int[]) (int[]) values.elementAt(4);
            int[] hourOp = (int[]) (int[]) values.elementAt(5);
            int[] minuteOp = (int[]) (int[]) values.elementAt(6);
            int[] wkdayOp = (int[]) (int[]) values.elementAt(7);
            int[] yearCl = (int[]) (int[]) values.elementAt(8);
            int[] monthCl = (int[]) (int[]) values.elementAt(9);
            int[] dayCl = (int[]) (int[]) values.elementAt(10);
            int[] hourCl = (int[]) (int[]) values.elementAt(11);
            int[] minuteCl = (int[]) (int[]) values.elementAt(12);
            int[] wkdayCl = (int[]) (int[]) values.elementAt(13);
            // Position 14 holds one float array per row instead of five column arrays, so this
            // layout has 20 elements. Passing getVector output here fails the cast, because its
            // element 14 is a float[], and the method returns null.
            float[][] field = (float[][]) ((float[][]) values.elementAt(14));
            String[] period = (String[]) (String[]) values.elementAt(15);
            int[] source = (int[]) (int[]) values.elementAt(16);
            CompanyInfo companyInfo = (CompanyInfo) values.elementAt(17);
            DataRow rowBarSoFar = (DataRow) values.elementAt(18);
            String note = (String) values.elementAt(19);

            // The row count comes from the year-open array, and the loop runs over the same count.
            // Each other array must be at least that long.
            int nPeriods = yearOp.length;
            DataRow[] dataRow = new DataRow[nPeriods];

            for (int i = 0; i < nPeriods; i++) {

                TimeStamp start = new TimeStamp(yearOp[i], monthOp[i], dayOp[i], hourOp[i], minuteOp[i], 0);
                TimeStamp end = new TimeStamp(yearCl[i], monthCl[i], dayCl[i], hourCl[i], minuteCl[i], 0);
                DataPeriod dataPeriod = new DataPeriod(period[i]);
                DataSource dataSource = new DataSource(source[i]);

                // Each row receives its float array exactly as it was stored at position 14, with
                // no rebuilding of the field values.
                dataRow[i] = new DataRow(start, end, dataPeriod, dataSource, field[i]);
            }

            ds = new DataSet(symbol, dataRow, isRealTime);
            ds.setCompanyInfo(companyInfo);
            ds.setCurrentQuote(rowBarSoFar);
            ds.setNote(note);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ds;
    }

    /**
     * Writes the 20-element layout that getDataSet2 reads. Each row's values are taken whole from
     * getFields rather than read one by one, so rows with any number of field values pass through
     * unchanged.
     */
    public static Vector getVector2(DataSet ds) {
        Vector result = null;

        try {
            DataRow[] row = ds.getRows();
            int nPeriods = row.length;
            int[] yearOp = new int[nPeriods];
            int[] monthOp = new int[nPeriods];
            int[] dayOp = new int[nPeriods];
            int[] hourOp = new int[nPeriods];
            int[] minuteOp = new int[nPeriods];
            int[] wkdayOp = new int[nPeriods];
            int[] yearCl = new int[nPeriods];
            int[] monthCl = new int[nPeriods];
            int[] dayCl = new int[nPeriods];
            int[] hourCl = new int[nPeriods];
            int[] minuteCl = new int[nPeriods];
            int[] wkdayCl = new int[nPeriods];
            // Only the outer array is allocated here. Each inner slot is filled with the array
            // that the matching row's getFields returns.
            float[][] field = new float[nPeriods][];
            String[] period = new String[nPeriods];
            int[] source = new int[nPeriods];

            for (int i = 0; i < row.length; i++) {

                yearOp[i] = row[i].getStart().getYear();
                monthOp[i] = row[i].getStart().getMonth();
                dayOp[i] = row[i].getStart().getDay();
                hourOp[i] = row[i].getStart().getHour();
                minuteOp[i] = row[i].getStart().getMinute();
                wkdayOp[i] = row[i].getStart().getWeekDay();
                yearCl[i] = row[i].getEnd().getYear();
                monthCl[i] = row[i].getEnd().getMonth();
                dayCl[i] = row[i].getEnd().getDay();
                hourCl[i] = row[i].getEnd().getHour();
                minuteCl[i] = row[i].getEnd().getMinute();
                wkdayCl[i] = row[i].getEnd().getWeekDay();

                field[i] = row[i].getFields();
                period[i] = row[i].getDataPeriod().getPeriod();
                source[i] = row[i].getDataSource().getSource();
            }

            // The append order must match the indices in getDataSet2: 0 is the symbol, 1 the
            // real-time flag, 2 to 13 the stamp columns, 14 the fields, 15 the periods, 16 the
            // sources, and 17 to 19 the company info, current quote and note.
            result = new Vector();
            // As in getVector, a DataSet without company info throws here, and null is returned.
            result.addElement(ds.getCompanyInfo().getSymbol());
            result.addElement(new Boolean(ds.isRealTime()));
            result.addElement(yearOp);
            result.addElement(monthOp);
            result.addElement(dayOp);
            result.addElement(hourOp);
            result.addElement(minuteOp);
            result.addElement(wkdayOp);
            result.addElement(yearCl);
            result.addElement(monthCl);
            result.addElement(dayCl);
            result.addElement(hourCl);
            result.addElement(minuteCl);
            result.addElement(wkdayCl);
            result.addElement(field);
            result.addElement(period);
            result.addElement(source);
            result.addElement(ds.getCompanyInfo());
            result.addElement(ds.getCurrentQuote());
            result.addElement(ds.getNote());

        } catch (Exception e) {
            // The exception is printed and the partial Vector is dropped, so the result is either
            // complete or null.
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
