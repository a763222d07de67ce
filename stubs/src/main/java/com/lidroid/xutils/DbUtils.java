/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members the apps call,
 * over the platform's SQLite. Entities map to tables as db.sqlite.Table describes. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.Table;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** One instance per database file, as in xUtils. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            context.getDatabasePath(dbName).getParentFile().mkdirs();
            db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
            INSTANCES.put(path, db);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execNonQuery(Table.of(entityType).createSql());
    }

    public void save(Object entity) throws DbException {
        saveAll(java.util.Collections.singletonList(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        write(entities, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        saveOrUpdateAll(java.util.Collections.singletonList(entity));
    }

    /** Rows whose key is set replace the row with that key; the others are inserted. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        write(entities, true);
    }

    private void write(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) return;
        begin();
        try {
            for (Object e : entities) {
                Table t = Table.of(e.getClass());
                createTableIfNotExist(e.getClass());
                boolean withId = t.hasAssignedId(e);
                long row = replace && withId
                        ? database.replaceOrThrow(t.name, null, t.values(e, true))
                        : database.insertOrThrow(t.name, null, t.values(e, withId));
                // Here save and saveAll also write the new row id into an auto-increment key,
                // while in xUtils a plain save leaves the entity's key unset and only
                // saveBindingId and saveOrUpdate fill it.
                if (!withId) t.setId(e, row);
            }
            succeed();
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        } finally {
            end();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            database.delete(Table.of(entityType).name, where == null ? null : where.toString(),
                    where == null ? null : where.argArray());
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType, WhereBuilder where) throws DbException {
        return query(entityType, "SELECT * FROM \"" + Table.of(entityType).name + "\" WHERE " + where, where.argArray());
    }

    /** Rows of any SELECT, read into entities by column name. */
    public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
        return query(entityType, sql, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        return query(type, selector.toSql(Table.of(type).name), selector.args());
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        Table t = Table.of(type);
        try (Cursor c = database.rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(t.read(type, c));
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
        return list;
    }

    private void begin() {
        if (allowTransaction) database.beginTransaction();
    }

    private void succeed() {
        if (allowTransaction) database.setTransactionSuccessful();
    }

    private void end() {
        if (allowTransaction) database.endTransaction();
    }
}
