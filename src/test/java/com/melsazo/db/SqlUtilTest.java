/*
 * Checks how SqlUtil turns data grid filters, sorting and paging into an SQL fragment with ?
 * placeholders, plus a parameter list in the same order. The grid helper fills the parallel filter
 * arrays and the link operator, and filter builds one criterion on column c with every other
 * argument null or false. The expected strings pin exact spacing, so changing how keywords are
 * padded breaks them.
 */
package com.melsazo.db;

import com.melsazo.datagrid.DataGridParams;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SqlUtilTest {
    private static DataGridParams grid(String[] columns, String[] operators, String[] values, String linkOperator) {
        DataGridParams params = new DataGridParams();
        params.setFilterColumn(columns);
        params.setFilterOperator(operators);
        params.setFilterValue(values);
        params.setLinkOperator(linkOperator);
        return params;
    }

    private static SqlCriteria filter(String operator, String value) {
        return SqlUtil.constructCriteria("c", operator, value, null, null, null, null, null, false);
    }

    @Test
    void filtersRowsFromDataGridParams() {
        SqlCriteria criteria = SqlUtil.constructCriteria(grid(
                new String[]{"name", "name", "name", "name", "age"},
                new String[]{"equals", "startsWith", "endsWith", "contains", ">="},
                new String[]{"a", "b", "c", "d", "18"}, "Or"));
        // equals binds the value unchanged; startsWith, endsWith and contains become iLike with %
        // after, before or around it; the numeric 18 is bound as the Double 18.0.
        assertEquals("  Where ((name  = ?)  Or (name  iLike ?)  Or (name  iLike ?)  Or (name  iLike ?)  Or (age >= ?) )", criteria.getCriteria());
        assertEquals(List.of("a", "b%", "%c", "%d%", 18.0), criteria.getParams());
    }

    @Test
    void sortsAndPages() {
        DataGridParams params = new DataGridParams();
        params.setSortColumn("created at");
        params.setSortDirection("desc");
        params.setStart(20);
        params.setLength(10);
        assertEquals("  Order By \"created at\" desc  Limit 10 Offset 20", SqlUtil.constructCriteria(params, null, true).getCriteria());
        params.setSortColumn("__row_group_by_columns_group__");
        // The row-group placeholder and a null column both fall back to Id Desc, while keeping
        // Limit 10 Offset 20 from start 20 and length 10.
        assertEquals("  Order By Id Desc Limit 10 Offset 20", SqlUtil.constructCriteria(params, null, true).getCriteria());
        params.setSortColumn(null);
        assertEquals("  Order By Id Desc Limit 10 Offset 20", SqlUtil.constructCriteria(params, null, true).getCriteria());
    }

    @Test
    void joinsCustomCriteriaAndGroupBy() {
        SqlCriteria custom = new SqlCriteria("status = ?", List.of("open"));
        SqlCriteria criteria = SqlUtil.constructCriteria(grid(new String[]{"name", "code"}, new String[]{"equals", "equals"}, new String[]{"a", "b"}, "or"), custom, false, "Group By name");
        // Grid filters come first, then the custom criteria after And, then the group-by text;
        // params follow that order.
        assertEquals("  Where ((name  = ?)  or (code  = ?) ) And status = ?  Group By name ", criteria.getCriteria());
        assertEquals(List.of("a", "b", "open"), criteria.getParams());
        assertEquals("  Where status = ? ", SqlUtil.constructCriteria(new DataGridParams(), custom).getCriteria());
    }

    @Test
    void resortsExistingCriteria() {
        // Re-sorting keeps the existing params and appends Order By with the given column and
        // direction.
        SqlCriteria criteria = SqlUtil.constructCriteria(new SqlCriteria("status = ?", List.of("open")), "name", "Asc");
        assertEquals("  Where status = ?  Order By name Asc ", criteria.getCriteria());
        assertEquals(List.of("open"), criteria.getParams());
    }

    @Test
    void letsOnlyPlainNamesOperatorsAndDirectionsIntoTheSql() {
        assertEquals("  Where ((c not like ?) )", filter("not like", "a%").getCriteria());
        assertEquals("  Order By \"a \"\"b\" desc ", SqlUtil.constructCriteria(null, null, null, "a \"b", "desc", null, null, null, true).getCriteria());
        // Each remaining case puts SQL syntax into a column, operator, link operator, sort column
        // or direction, and each must end in IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SqlUtil.constructCriteria("c) Or (1=1", "equals", "a", null, null, null, null, null, false));
        assertThrows(IllegalArgumentException.class, () -> filter("= ? Or c =", "a"));
        assertThrows(IllegalArgumentException.class, () -> SqlUtil.constructCriteria(grid(new String[]{"a", "b"}, new String[]{"equals", "equals"}, new String[]{"1", "2"}, "Or 1=1 Or")));
        assertThrows(IllegalArgumentException.class, () -> SqlUtil.constructCriteria(null, null, null, "id,(Select(1))", "Asc", null, null, null, true));
        assertThrows(IllegalArgumentException.class, () -> SqlUtil.constructCriteria(null, null, null, "id", "Asc, (Select 1)", null, null, null, true));
    }

    @Test
    void sqlQueryJoinsQueryAndCriteria() {
        SqlCriteria criteria = filter("equals", "a");
        // With no criteria, SqlQuery returns the query text unchanged.
        assertEquals("Select * From t   Where ((c  = ?) )", new SqlQuery("Select * From t", criteria).toString());
        assertEquals("Select * From t", new SqlQuery("Select * From t").toString());
    }

    @Test
    void typedFiltersParseBooleansAndTimesInIst() {
        assertEquals(List.of(true), filter("is", "TRUE").getParams());
        // A yyyy-MM-ddTHH:mm value is read in IST, so 10:30 on 2 January is 05:00 UTC; a bare date
        // is midnight IST, which is 18:30 UTC the day before.
        assertEquals(List.of(Timestamp.from(Instant.parse("2024-01-02T05:00:00Z"))), filter("after", "2024-01-02T10:30").getParams());
        assertEquals(List.of(Timestamp.from(Instant.parse("2024-01-01T18:30:00Z"))), filter("onOrBefore", "2024-01-02").getParams());
        // A value matching neither pattern stays a string, but a well-shaped impossible date is
        // refused.
        assertEquals(List.of("2024-01-02x"), filter("not", "2024-01-02x").getParams());
        assertThrows(IllegalArgumentException.class, () -> filter("before", "2024-13-45"));
    }

    @Test
    void isAnyOfWritesNumbersInlineAndQuotesStrings() {
        // Items are written inline only when all of them are numeric; otherwise every item, 1
        // included, is single-quoted with inner quotes doubled.
        assertEquals("  Where ((c  In (1,-2.5)) )", filter("isAnyOf", "1,-2.5").getCriteria());
        assertEquals("  Where ((c  In ('1','o''k','2 or 1=1')) )", filter("In", "1,o'k,2 or 1=1").getCriteria());
    }

    @Test
    void skipsFiltersWithoutValueButNotEmptinessChecks() {
        SqlCriteria criteria = SqlUtil.constructCriteria(grid(
                new String[]{"a", "b", "c", "d"},
                new String[]{"equals", "isEmpty", "equals", "isNotEmpty"},
                new String[]{"undefined", "", "", null}, null), new SqlCriteria("x = ?", List.of(1)));
        // Filters whose value is undefined, empty or null are dropped, except isEmpty and
        // isNotEmpty; a null link operator joins with And, and if all filters are dropped only the
        // custom criteria remains.
        assertEquals("  Where ((b  Is Null)  And (d  Is Not Null) ) And x = ? ", criteria.getCriteria());
        assertEquals(List.of(1), criteria.getParams());
        SqlCriteria skipped = SqlUtil.constructCriteria(grid(new String[]{"a"}, new String[]{"equals"}, new String[]{"undefined"}, null), new SqlCriteria("x = ?", List.of(1)));
        assertEquals("  Where x = ? ", skipped.getCriteria());
    }
}
