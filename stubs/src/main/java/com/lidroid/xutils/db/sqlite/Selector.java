/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call. */
package com.lidroid.xutils.db.sqlite;

/** SELECT * FROM the entity's table, with where / and / or, order and limit. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy = "";
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy += (orderBy.isEmpty() ? " ORDER BY " : ", ") + '"' + column + '"' + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public String toSql(String table) {
        return "SELECT * FROM \"" + table + "\"" + (where == null ? "" : " WHERE " + where) + orderBy
                + (limit >= 0 ? " LIMIT " + limit : "");
    }

    public String[] args() {
        return where == null ? new String[0] : where.argArray();
    }
}
