// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: Selector.from(X.class).where(...).and(...)
// .orderBy(col, desc).offset(n).limit(n), passed to DbUtils.findAll/findFirst/count.
package com.lidroid.xutils.db.sqlite;

import java.util.List;

/**
 * A query on the table of entity type T. Generic so that DbUtils.findAll/findFirst return
 * List&lt;T&gt;/T typed by the entity class, which also lets callers cast the result.
 */
public final class Selector<T> {

    private final Class<T> entityType;
    private WhereBuilder where;
    private String orderColumn;
    private boolean orderDesc;
    private int limit = -1;
    private int offset;

    private Selector(Class<T> entityType) {
        this.entityType = entityType;
    }

    public static <T> Selector<T> from(Class<T> entityType) {
        return new Selector<T>(entityType);
    }

    public Selector<T> where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector<T> where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector<T> and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Selector<T> orderBy(String column, boolean desc) {
        orderColumn = column;
        orderDesc = desc;
        return this;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Used by DbUtils. */
    public Class<T> getEntityType() {
        return entityType;
    }

    /**
     * Used by DbUtils: the text after "SELECT * FROM table" (WHERE, ORDER BY, LIMIT/OFFSET);
     * its parameters are added to argsOut.
     */
    public String toSql(List<String> argsOut) {
        StringBuilder sql = new StringBuilder();
        if (where != null) {
            String condition = where.toSql(argsOut);
            if (condition.length() > 0) {
                sql.append(" WHERE ").append(condition);
            }
        }
        if (orderColumn != null) {
            sql.append(" ORDER BY ").append(WhereBuilder.quote(orderColumn)).append(orderDesc ? " DESC" : " ASC");
        }
        if (limit >= 0 || offset > 0) {
            // int values, not text: they cannot carry SQL
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
