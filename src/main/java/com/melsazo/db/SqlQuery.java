/*
 * Holds a SQL text and optional criteria, and renders the two as one statement string.
 */
package com.melsazo.db;

public class SqlQuery {
    private String query;
    private SqlCriteria criteria;

    public SqlQuery(String query) { this.query = query; }

    public SqlQuery(String query, SqlCriteria criteria) {
        this.query = query;
        this.criteria = criteria;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public SqlCriteria getCriteria() { return criteria; }

    public void setCriteria(SqlCriteria criteria) { this.criteria = criteria; }

    @Override
    public String toString() {
        // The criteria text follows after one space only when both the criteria object and its
        // text are non-null; otherwise the query stands alone.
        return query + ((criteria != null && criteria.getCriteria() != null) ? " " + criteria.getCriteria() : "");
    }
}
