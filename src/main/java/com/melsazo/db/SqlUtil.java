/*
 * Turns grid filter, sort and paging input into a SqlCriteria: a Where, Group By, Order By, Limit
 * and Offset tail of SQL text, plus the list of values bound to its ? placeholders. Every overload
 * leads into the array-based constructCriteria, either by pulling fields out of DataGridParams or
 * by wrapping single filter values into one-element arrays. Filter values become bound params.
 * Column names, operator words, link words and the sort direction are matched against fixed
 * patterns by checked, which throws IllegalArgumentException on anything else. Lists for isAnyOf
 * and In, and sort columns containing spaces, are escaped and written inline instead.
 */
package com.melsazo.db;

import com.melsazo.StringUtil;
import com.melsazo.datagrid.DataGridParams;
import com.melsazo.time.TimeUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SqlUtil {
    /**
     * A column reference is word characters and dots, so a qualified name such as t.name passes
     * but spaces, quotes or parentheses do not.
     */
    private static final Pattern COLUMN = Pattern.compile("[\\w.]+");
    /**
     * An operator is either a run of comparison symbols, or one or two letter words separated by a
     * single space.
     */
    private static final Pattern OPERATOR = Pattern.compile("[<>=!~*]+|[A-Za-z]+( [A-Za-z]+)?");
    private static final Pattern LINK_OPERATOR = Pattern.compile("(?i)And|Or");
    /**
     * The trailing empty alternative lets an empty direction through, leaving the database's
     * default order; null is still rejected by checked.
     */
    private static final Pattern DIRECTION = Pattern.compile("(?i)Asc|Desc|");

    /**
     * Delegates with nesting off, so the result carries no Order By, Limit or Offset.
     */
    public static SqlCriteria constructCriteria(DataGridParams dataGridParams, SqlCriteria customCriteria) {
        return constructCriteria(dataGridParams,customCriteria,false);
    }

    public static SqlCriteria constructCriteria(DataGridParams dataGridParams, SqlCriteria customCriteria, boolean supportNesting) {
        return constructCriteria(dataGridParams,customCriteria,supportNesting,null);
    }

    /**
     * Unpacks the grid's filter arrays, link operator, sort and paging fields into the full
     * array-based overload.
     */
    public static SqlCriteria constructCriteria(DataGridParams dataGridParams, SqlCriteria customCriteria, boolean supportNesting, String groupBy) {
        return constructCriteria(
                dataGridParams.getFilterColumn(),
                dataGridParams.getFilterOperator(),
                dataGridParams.getFilterValue(),
                dataGridParams.getLinkOperator(),
                dataGridParams.getSortColumn(),
                dataGridParams.getSortDirection(),
                dataGridParams.getStart(),
                dataGridParams.getLength(),
                customCriteria,
                supportNesting,
                groupBy
        );
    }

    public static SqlCriteria constructCriteria(DataGridParams dataGridParams) {
        return constructCriteria(dataGridParams,null,false);
    }

    /**
     * Same as the full overload, but with no Group By text.
     */
    public static SqlCriteria constructCriteria(
            String[] filterColumnArray,
            String[] filterOperatorArray,
            String[] filterValue,
            String linkOperator,
            String column,
            String direction,
            Integer start,
            Integer pageSize,
            SqlCriteria customCriteria,
            boolean supportNesting
    ) {
        return constructCriteria(
                filterColumnArray,
                filterOperatorArray,
                filterValue,
                linkOperator,
                column,
                direction,
                start,
                pageSize,
                customCriteria,
                supportNesting,
                null
        );
    }

    public static SqlCriteria constructCriteria(
            String filterColumn,
            String filterOperator,
            String filterValue,
            String column,
            String direction,
            Integer start,
            Integer pageSize,
            SqlCriteria customCriteria,
            boolean supportNesting
    ) {
        return constructCriteria(filterColumn, filterOperator, filterValue, column, direction, start, pageSize,customCriteria,supportNesting, null);
    }

    /**
     * With no filter column the filter step is skipped. The result is the current criteria as a
     * Where clause, then Order By, with no Limit or Offset; a null column falls back to Order By
     * Id Desc.
     */
    public static SqlCriteria constructCriteria(SqlCriteria currentCriteria, String column, String direction) {
        return constructCriteria(null, null, null, column, direction, null, null, currentCriteria, true);
    }

    /**
     * Builds the text in a fixed order: a Where clause of grouped filters, then custom criteria,
     * then the Group By text, then Order By, Limit and Offset. Example: column name, operator
     * contains, value bob and custom criteria x = ? give roughly Where ((name iLike ?) ) And x =
     * ?, with params %bob% followed by the custom params.
     */
    public static SqlCriteria constructCriteria(
            String[] filterColumnArray,
            String[] filterOperatorArray,
            String[] filterValue,
            String linkOperator,
            String column,
            String direction,
            Integer start,
            Integer pageSize,
            SqlCriteria customCriteria,
            boolean supportNesting,
            String groupBy) {
        // Params are added strictly in placeholder order: filter values first, then custom
        // criteria params, matching the order of the text.
        ArrayList<Object> criteriaParams = new ArrayList<>();
        StringBuilder criteria = new StringBuilder(" ");

        // The filter block runs only when the first column is non-empty and either the first
        // operator needs no value (isEmpty or isNotEmpty) or a first value exists and is
        // non-empty. Only index 0 is tested here; later rows are checked one by one below, and
        // when this test fails only the custom criteria are used.
        if(filterColumnArray != null && filterColumnArray.length > 0 && filterColumnArray[0] != null && !"".equals(filterColumnArray[0]) && (("isEmpty".equals(filterOperatorArray[0]) || "isNotEmpty".equals(filterOperatorArray[0])) || filterValue.length > 0) && (("isEmpty".equals(filterOperatorArray[0]) || "isNotEmpty".equals(filterOperatorArray[0])) || !"".equals(filterValue[0]))) {
            boolean written = false;
            for(int i = 0; i < filterColumnArray.length; i++) {
                // A row is written when its operator needs no value, or when its value is neither
                // empty nor the text undefined; a skipped row adds neither text nor params.
                if("isEmpty".equals(filterOperatorArray[i]) || "isNotEmpty".equals(filterOperatorArray[i]) || !(filterValue.length > 0 && (filterValue[i].equals("") || filterValue[i].equals("undefined")))) {
                    // The first written row opens the outer parenthesis; later rows are joined by
                    // the link word (linkOperator or And), which must match LINK_OPERATOR.
                    if(!written) {
                        criteria.append(" Where (");
                    } else {
                        criteria.append(" ");
                        criteria.append(checked(StringUtil.coalesce(linkOperator, "And"), LINK_OPERATOR));
                        criteria.append(" ");
                    }
                    written = true;
                    criteria.append("(");
                    criteria.append(checked(filterColumnArray[i], COLUMN)).append(" ");
                    // Text matches use iLike and add % wildcards to the bound value: startsWith ab
                    // binds ab%, endsWith binds %ab, and contains binds %ab%.
                    switch(filterOperatorArray[i]) {
                        case "equals":
                            criteria.append(" = ?");
                            criteriaParams.add(filterValue[i]);
                            break;
                        case "startsWith":
                            criteria.append(" iLike ?");
                            criteriaParams.add(filterValue[i] + "%");
                            break;
                        case "endsWith":
                            criteria.append(" iLike ?");
                            criteriaParams.add("%" + filterValue[i]);
                            break;
                        case "contains":
                            criteria.append(" iLike ?");
                            criteriaParams.add("%" + filterValue[i] + "%");
                            break;
                        // No placeholder and no param, so any value given for this row is ignored.
                        case "isEmpty":
                            criteria.append(" Is Null");
                            break;
                        case "isNotEmpty":
                            criteria.append(" Is Not Null");
                            break;
                        // These comparisons bind whatever parseFilterValue returns, which may be a
                        // Boolean, a parsed date or time, or the raw string.
                        case "is":
                            criteria.append(" = ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "not":
                            criteria.append(" != ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "after":
                            criteria.append(" > ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "onOrAfter":
                            criteria.append(" >= ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "before":
                            criteria.append(" < ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "onOrBefore":
                            criteria.append(" <= ?");
                            criteriaParams.add(parseFilterValue(filterValue[i]));
                            break;
                        case "isAnyOf":
                        case "In":
                            // Values go inline: unless every one is numeric, they are written as escaped string literals
                            boolean allNumbers = true;
                            // One non-numeric entry switches the whole list to the quoted form.
                            for (String value : filterValue[i].split(",")) {
                                if (!StringUtil.isNumber(value)) {
                                    allNumbers = false;
                                    break;
                                }
                            }
                            if (!allNumbers) {
                                // Each quote is doubled, then each comma becomes a closing quote,
                                // comma and opening quote, so a,b'c becomes 'a','b''c'. The quoted
                                // text is stored back into the caller's filterValue array.
                                filterValue[i] = "'" + filterValue[i].replace("'", "''").replace(",", "','") + "'";
                            }
                            criteria.append(" In (").append(filterValue[i]).append(")");
                            break;
                        case "=":
                        case "!=":
                        case ">":
                        case ">=":
                        case "<":
                        case "<=":
                            // Symbol operators come verbatim from this fixed case list and always
                            // bind a Double, so a non-numeric value throws NumberFormatException.
                            criteria.append(filterOperatorArray[i]).append(" ?");
                            criteriaParams.add(Double.parseDouble(filterValue[i]));
                            break;
                        default:
                            // Any other operator must match OPERATOR and binds the raw value.
                            criteria.append(checked(filterOperatorArray[i], OPERATOR)).append(" ?");
                            criteriaParams.add(filterValue[i]);
                            break;
                    }
                    criteria.append(") ");
                }
            }
            // The filters are kept together, so that an Or among them can't pass the custom criteria by
            if(written) criteria.append(")");
            // Custom criteria are joined with And after the closing parenthesis, or start the
            // Where clause themselves if every filter row was skipped.
            if(customCriteria != null) {
                criteria.append(written ? " And " : " Where ");
                criteria.append(customCriteria.getCriteria());
                criteriaParams.addAll(customCriteria.getParams());
                criteria.append(" ");
            }
        } else {
            if(customCriteria != null) {
                criteria.append(" Where ");
                criteria.append(customCriteria.getCriteria());
                criteriaParams.addAll(customCriteria.getParams());
                criteria.append(" ");
            }
        }

        if(groupBy != null) {
            // groupBy is appended verbatim after the Where part, so it must carry its own Group By
            // keyword.
            criteria.append(" ").append(groupBy).append(" ");
        }

        // Ordering and paging are added only when nesting is on; otherwise the text ends after the
        // Where or Group By part.
        if (supportNesting) {
            // Empty text, undefined, the text null and the row-grouping column name all count as
            // no sort column.
            if (column != null && !"".equals(column) && !"undefined".equals(column) && !"null".equals(column) && !column.equals("__row_group_by_columns_group__")) {
                criteria.append(" Order By ");
                // A column with a space is wrapped in double quotes with inner quotes doubled, so
                // first name becomes "first name"; any other column must match COLUMN.
                boolean hasSpaces = column.contains(" ");
                if (hasSpaces) criteria.append("\"");
                criteria.append(hasSpaces ? column.replace("\"", "\"\"") : checked(column, COLUMN));
                if (hasSpaces) criteria.append("\"");
                // checked rejects a null direction with IllegalArgumentException, so a real sort
                // column needs a direction, even if only an empty one.
                criteria.append(" ").append(checked(direction, DIRECTION)).append(" ");
            }else{
                criteria.append(" Order By Id Desc");
            }
            // Limit comes before Offset, and a null pageSize or start leaves that part out;
            // pageSize 25 and start 50 give Limit 25 Offset 50.
            if(pageSize != null) criteria.append(" Limit ").append(pageSize);
            if (start != null) criteria.append(" Offset ").append(start);
        }

        return new SqlCriteria(criteria.toString(),criteriaParams);
    }

    /**
     * Wraps the single filter into one-element arrays and passes a null link operator, which is
     * never read because at most one row can be written.
     */
    public static SqlCriteria constructCriteria(
            String filterColumn,
            String filterOperator,
            String filterValue,
            String column,
            String direction,
            Integer start,
            Integer pageSize,
            SqlCriteria customCriteria,
            boolean supportNesting,
            String groupBy) {
        return constructCriteria(
                new String[] {filterColumn},
                new String[]{filterOperator},
                new String[]{filterValue},
                null,
                column,
                direction,
                start,
                pageSize,
                customCriteria,
                supportNesting,
                groupBy
        );
    }

    // Names, operators and the sort direction can't be params: only a plain name, word or symbol goes into the SQL
    private static String checked(String sql, Pattern allowed) {
        if(sql == null || !allowed.matcher(sql).matches()) {
            throw new IllegalArgumentException("Not allowed in SQL: " + sql);
        }
        return sql;
    }

    /**
     * Tries Boolean first. Next it tries a date-time, whose T separator is replaced by a space
     * before parsing as yyyy-MM-dd HH:mm, and then a plain yyyy-MM-dd date. Anything else stays a
     * String.
     */
    private static Object parseFilterValue(String value) {
        if(StringUtil.isBoolean(value)) {
            return Boolean.parseBoolean(value);
        } else if(StringUtil.isTime(value)) {
            return TimeUtil.parse(value.replace("T", " "), "yyyy-MM-dd HH:mm");
        } else if(StringUtil.isDate(value)) {
            return TimeUtil.parse(value, "yyyy-MM-dd");
        }
        return value;
    }
}
