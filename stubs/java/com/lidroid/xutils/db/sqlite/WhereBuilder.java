// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: WhereBuilder.b(col, op, value).and(col, op, value),
// passed to DbUtils.delete(Class, WhereBuilder) and Selector.where(WhereBuilder).
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A WHERE condition. Values always become '?' parameters. Operators: =, !=, <>, >, <, >=, <=,
 * like, is, is not, in (value: a Collection or an array). A null value with =, is gives
 * "col IS NULL"; with !=, <>, is not it gives "col IS NOT NULL".
 */
public final class WhereBuilder {

    private static final List<String> OPERATORS = Arrays.asList(
            "=", "!=", "<>", ">", "<", ">=", "<=", "LIKE", "IS", "IS NOT", "IN");

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder wb = new WhereBuilder();
        wb.append(null, column, op, value);
        return wb;
    }

    public WhereBuilder and(String column, String op, Object value) {
        append("AND", column, op, value);
        return this;
    }

    /** Used by DbUtils and Selector: the condition text; its parameters are added to argsOut. */
    public String toSql(List<String> argsOut) {
        argsOut.addAll(args);
        return sql.toString();
    }

    private void append(String connector, String column, String op, Object value) {
        String o = op.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
        if (!OPERATORS.contains(o)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (connector != null && sql.length() > 0) {
            sql.append(' ').append(connector).append(' ');
        }
        sql.append(quote(column));
        if (value == null) {
            if (o.equals("=") || o.equals("IS")) {
                sql.append(" IS NULL");
                return;
            }
            if (o.equals("!=") || o.equals("<>") || o.equals("IS NOT")) {
                sql.append(" IS NOT NULL");
                return;
            }
        }
        if (o.equals("IN")) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            sql.append(" IN (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "" : ", ");
                if (items.get(i) == null) {
                    sql.append("NULL");
                } else {
                    sql.append('?');
                    args.add(toSqlArg(items.get(i)));
                }
            }
            sql.append(')');
            return;
        }
        if (value == null) {
            // >, <, like ... null: never true in SQL
            sql.append(' ').append(o).append(" NULL");
            return;
        }
        sql.append(' ').append(o).append(" ?");
        args.add(toSqlArg(value));
    }

    /** A column name quoted with backticks (an unknown column is then an SQL error, not a string). */
    static String quote(String column) {
        return "`" + column.replace("`", "``") + "`";
    }

    /** Values as stored by DbUtils: boolean as 1/0, Date as millis. */
    private static String toSqlArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
