/*
 * Pairs an SQL fragment with the values for its ? placeholders, in order, keeping the list it is
 * given rather than a copy.
 */
package com.melsazo.db;

import java.util.List;

public class SqlCriteria {
    private final String criteria;
    private final List<Object> params;

    public SqlCriteria(String criteria, List<Object> params) {
        this.criteria = criteria;
        this.params = params;
    }

    public String getCriteria() { return criteria; }

    public List<Object> getParams() { return params; }
}
