/*
 * Holds one data grid request: its filters, how they are joined, a sort and a page window, set and
 * read through plain accessors.
 */
package com.melsazo.datagrid;

public class DataGridParams {
    /**
     * Parallel with filterOperator and filterValue: entry i of each forms one filter, as the
     * SqlUtil tests pair them.
     */
    private String[] filterColumn;
    private String[] filterOperator;
    private String[] filterValue;
    /**
     * Written between filters as given; the tests show null joining them with And.
     */
    private String linkOperator;
    private String sortColumn;
    private String sortDirection;
    /**
     * Page window in rows: start 20 with length 10 yields Limit 10 Offset 20 in the tests.
     */
    private int start;
    private int length;

    public String[] getFilterColumn() { return filterColumn; }

    public void setFilterColumn(String[] filterColumn) { this.filterColumn = filterColumn; }

    public String[] getFilterOperator() { return filterOperator; }

    public void setFilterOperator(String[] filterOperator) { this.filterOperator = filterOperator; }

    public String[] getFilterValue() { return filterValue; }

    public void setFilterValue(String[] filterValue) { this.filterValue = filterValue; }

    public String getLinkOperator() { return linkOperator; }

    public void setLinkOperator(String linkOperator) { this.linkOperator = linkOperator; }

    public String getSortColumn() { return sortColumn; }

    public void setSortColumn(String sortColumn) { this.sortColumn = sortColumn; }

    public String getSortDirection() { return sortDirection; }

    public void setSortDirection(String sortDirection) { this.sortDirection = sortDirection; }

    public int getStart() { return start; }

    public void setStart(int start) { this.start = start; }

    public int getLength() { return length; }

    public void setLength(int length) { this.length = length; }
}
