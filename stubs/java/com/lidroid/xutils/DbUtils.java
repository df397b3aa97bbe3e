// Stand-in for xUtils 2 (com.lidroid.xutils), which no Maven registry serves.
// Written from the app's call sites: DbUtils.create(...), createTableIfNotExist, save, saveAll,
// saveOrUpdateAll, update(entity, columns...), delete(entity), delete(Class, WhereBuilder),
// deleteAll(List), deleteAll(Class), deleteById, findById, findFirst(Selector),
// findAll(Selector), findAll(Class), count(Selector), count(Class), execNonQuery, close.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object storage in an SQLite database. An entity's table: @Table(name), else the class name
 * with '.' replaced by '_'. Its columns: every non-static, non-transient field (own and
 * superclass fields) of type String, int/Integer, long/Long, boolean/Boolean (stored 0/1),
 * double/Double, float/Float or java.util.Date (stored as millis); the column name is
 * @Column(column), else the field name. Fields of other types are not stored. Primary key: the
 * @Id field, else a field named "id" or "_id"; an int/long key is INTEGER PRIMARY KEY
 * AUTOINCREMENT, left out of inserts and set back on the entity after save. Every method that
 * touches a table first creates it if it does not exist. Values always go in as SQL parameters.
 */
public final class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final Context context;
    private final String dir;
    private final String name;
    private SQLiteDatabase database;

    private DbUtils(Context context, String dir, String name) {
        this.context = context;
        this.dir = dir;
        this.name = name;
    }

    /** The database dbName in the app's database directory. One instance per database file. */
    public static DbUtils create(Context context, String dbName) {
        return instance(context, null, dbName);
    }

    /** The database dbDir/dbName (dbDir is created if needed). One instance per database file. */
    public static DbUtils create(Context context, String dbDir, String dbName) {
        return instance(context, dbDir, dbName);
    }

    /**
     * Cached by database file and application context, so that a new Application (each
     * Robolectric test has one, with its own files) gets its own instance.
     */
    private static synchronized DbUtils instance(Context context, String dir, String name) {
        // xUtils 2 keys its cache by database name only; here the key is the full file path, so
        // the same name in two directories gives two instances.
        File file = dir == null ? context.getDatabasePath(name) : new File(dir, name);
        String key = file.getAbsolutePath();
        DbUtils db = INSTANCES.get(key);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (db == null || db.context != app) {
            db = new DbUtils(app, dir, name);
            INSTANCES.put(key, db);
        }
        return db;
    }

    /**
     * The open database. After close() the next operation opens it again, because the app
     * keeps old DbUtils references after closing (CalviBexApp.closeDbUtil/createDbUtil).
     */
    private synchronized SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            if (dir == null) {
                database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            } else {
                File file = new File(dir, name);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
            }
        }
        return database;
    }

    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        // xUtils 2 also drops the instance from its cache on close; this one stays cached and
        // reopens on its next use.
        database = null;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo t = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.name)).append(" (");
        for (int i = 0; i < t.columns.size(); i++) {
            ColumnInfo c = t.columns.get(i);
            sql.append(i == 0 ? "" : ", ").append(q(c.name)).append(' ').append(c.sqlType());
            if (c == t.id) {
                sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        exec(sql.toString(), new Object[0]);
    }

    /** INSERT; a row with the same primary key already there is an error. */
    public void save(Object entity) throws DbException {
        insert(entity, false);
    }

    /** save() for each entity, in one transaction (all or none). A null list does nothing. */
    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /**
     * For each entity: an auto-increment id of 0/null is inserted; any other entity replaces the
     * row with the same primary key, or is inserted. One transaction. A null list does nothing.
     */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row with the entity's id: the named columns, or all columns if none are named. */
    public void update(Object entity, String... columns) throws DbException {
        TableInfo t = tableFor(entity);
        Object id = idValue(t, entity);
        List<ColumnInfo> set = new ArrayList<ColumnInfo>();
        if (columns == null || columns.length == 0) {
            for (ColumnInfo c : t.columns) {
                if (c != t.id) {
                    set.add(c);
                }
            }
        } else {
            for (String column : columns) {
                ColumnInfo c = t.column(column);
                if (c == null) {
                    throw new DbException("no column " + column + " in " + t.name, null);
                }
                set.add(c);
            }
        }
        if (set.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.name)).append(" SET ");
        Object[] args = new Object[set.size() + 1];
        for (int i = 0; i < set.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(q(set.get(i).name)).append(" = ?");
            args[i] = set.get(i).dbValue(entity);
        }
        sql.append(" WHERE ").append(q(t.id.name)).append(" = ?");
        args[set.size()] = arg(id);
        exec(sql.toString(), args);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableInfo t = tableFor(entity);
        deleteRow(t, idValue(t, entity));
    }

    /** Deletes the rows that match; a null WhereBuilder deletes every row. */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo t = table(entityType);
        // xUtils 2 returns without touching a table that does not exist; here the table is created
        // first.
        createTableIfNotExist(entityType);
        List<String> args = new ArrayList<String>();
        String sql = "DELETE FROM " + q(t.name);
        if (whereBuilder != null) {
            String condition = whereBuilder.toSql(args);
            if (condition.length() > 0) {
                sql += " WHERE " + condition;
            }
        }
        exec(sql, args.toArray());
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo t = table(entityType);
        if (t.id == null) {
            throw new DbException(entityType.getName() + " has no id", null);
        }
        createTableIfNotExist(entityType);
        deleteRow(t, idValue);
    }

    /** delete(entity) for each entity, in one transaction. A null list does nothing. */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                delete(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes every row of the table. */
    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /** The entity with that id, or null. */
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo t = table(entityType);
        if (t.id == null) {
            throw new DbException(entityType.getName() + " has no id", null);
        }
        if (idValue == null) {
            return null;
        }
        createTableIfNotExist(entityType);
        List<T> found = query(entityType,
                "SELECT * FROM " + q(t.name) + " WHERE " + q(t.id.name) + " = ? LIMIT 1",
                new String[] {arg(idValue)}, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first matching entity, or null. */
    public <T> T findFirst(Selector<T> selector) throws DbException {
        List<T> found = select(selector, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The matching entities; never null (an ArrayList, possibly empty). */
    public <T> List<T> findAll(Selector<T> selector) throws DbException {
        return select(selector, false);
    }

    /** Every row of the table; never null (an ArrayList, possibly empty). */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return select(Selector.from(entityType), false);
    }

    /** Number of rows the selector matches (its order, limit and offset included). */
    public long count(Selector<?> selector) throws DbException {
        TableInfo t = table(selector.getEntityType());
        // For a table that does not exist, xUtils 2 returns 0 without creating it; here it is
        // created and counted as 0.
        createTableIfNotExist(selector.getEntityType());
        List<String> args = new ArrayList<String>();
        String sql = "SELECT COUNT(*) FROM (SELECT * FROM " + q(t.name) + selector.toSql(args) + ")";
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, args.toArray(new String[0]));
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    /** Runs one SQL statement that returns no rows. */
    public void execNonQuery(String sql) throws DbException {
        exec(sql, new Object[0]);
    }

    // ---------------------------------------------------------------- internals

    /** INSERT (replace: INSERT OR REPLACE); an unset auto-increment id is left out and set back. */
    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo t = tableFor(entity);
        boolean newAutoId = t.autoIncrement && isUnsetAutoId(t.id.get(entity));
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (ColumnInfo c : t.columns) {
            if (c == t.id && newAutoId) {
                continue;
            }
            names.append(values.isEmpty() ? "" : ", ").append(q(c.name));
            marks.append(values.isEmpty() ? "?" : ", ?");
            values.add(c.dbValue(entity));
        }
        String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + q(t.name)
                + (values.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        long rowId;
        SQLiteStatement statement = null;
        try {
            statement = db().compileStatement(sql);
            for (int i = 0; i < values.size(); i++) {
                Object v = values.get(i);
                if (v == null) {
                    statement.bindNull(i + 1);
                } else if (v instanceof Long) {
                    statement.bindLong(i + 1, (Long) v);
                } else if (v instanceof Double) {
                    statement.bindDouble(i + 1, (Double) v);
                } else {
                    statement.bindString(i + 1, (String) v);
                }
            }
            rowId = statement.executeInsert();
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        if (rowId == -1) {
            throw new DbException("insert into " + t.name + " failed", null);
        }
        if (t.autoIncrement) {
            // Done for save too; in xUtils 2 only saveBindingId and saveOrUpdate set the new id on
            // the entity, and save leaves the field as it was.
            t.id.setLong(entity, rowId);
        }
    }

    private static boolean isUnsetAutoId(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private void deleteRow(TableInfo t, Object id) throws DbException {
        exec("DELETE FROM " + q(t.name) + " WHERE " + q(t.id.name) + " = ?", new Object[] {arg(id)});
    }

    private <T> List<T> select(Selector<T> selector, boolean firstOnly) throws DbException {
        Class<T> type = selector.getEntityType();
        TableInfo t = table(type);
        // A missing table is created and then gives an empty list; xUtils 2 creates nothing and
        // returns null from findAll for a missing table, so callers never see that null from this
        // stub.
        createTableIfNotExist(type);
        List<String> args = new ArrayList<String>();
        String sql = "SELECT * FROM " + q(t.name) + selector.toSql(args);
        return query(type, sql, args.toArray(new String[0]), firstOnly);
    }

    private <T> List<T> query(Class<T> type, String sql, String[] args, boolean firstOnly) throws DbException {
        TableInfo t = table(type);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T entity = t.newInstance(type);
                for (ColumnInfo c : t.columns) {
                    int index = cursor.getColumnIndex(c.name);
                    if (index >= 0) {
                        c.read(cursor, index, entity);
                    }
                }
                result.add(entity);
                if (firstOnly) {
                    break;
                }
            }
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            db().execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /** The table of the entity's class, created if it does not exist. */
    private TableInfo tableFor(Object entity) throws DbException {
        if (entity == null) {
            throw new DbException("entity is null", null);
        }
        createTableIfNotExist(entity.getClass());
        return table(entity.getClass());
    }

    private static Object idValue(TableInfo t, Object entity) throws DbException {
        if (t.id == null) {
            throw new DbException(entity.getClass().getName() + " has no id", null);
        }
        Object id = t.id.get(entity);
        if (id == null) {
            throw new DbException("id of " + entity.getClass().getName() + " is null", null);
        }
        return id;
    }

    /** A value as a query parameter: boolean as 1/0, Date as millis. */
    private static String arg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    /** Identifier quoting with backticks: an unknown name is then an error, never a string. */
    private static String q(String identifier) {
        return "`" + identifier.replace("`", "``") + "`";
    }

    private static TableInfo table(Class<?> type) {
        synchronized (TABLES) {
            TableInfo t = TABLES.get(type);
            if (t == null) {
                t = new TableInfo(type);
                TABLES.put(type, t);
            }
            return t;
        }
    }

    /** How a class maps to a table. */
    private static final class TableInfo {
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final ColumnInfo id;
        final boolean autoIncrement;

        TableInfo(Class<?> type) {
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Set<String> names = new HashSet<String>();
            ColumnInfo annotatedId = null;
            ColumnInfo namedId = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || ColumnInfo.kindOf(f.getType()) == null) {
                        continue;
                    }
                    ColumnInfo col = new ColumnInfo(f);
                    if (!names.add(col.name)) {
                        continue;
                    }
                    columns.add(col);
                    if (f.isAnnotationPresent(Id.class)) {
                        if (annotatedId == null) {
                            annotatedId = col;
                        }
                    } else if (namedId == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
                        namedId = col;
                    }
                }
            }
            id = annotatedId != null ? annotatedId : namedId;
            autoIncrement = id != null && (id.kind == Kind.INT || id.kind == Kind.LONG);
        }

        ColumnInfo column(String columnName) {
            for (ColumnInfo c : columns) {
                if (c.name.equals(columnName)) {
                    return c;
                }
            }
            return null;
        }

        <T> T newInstance(Class<T> type) throws DbException {
            try {
                Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                return ctor.newInstance();
            } catch (Exception e) {
                throw new DbException("cannot create " + type.getName() + " (a no-argument constructor is needed)", e);
            }
        }
    }

    private enum Kind {
        STRING, INT, LONG, BOOLEAN, DOUBLE, FLOAT, DATE
    }

    /** One stored field. */
    private static final class ColumnInfo {
        final Field field;
        final String name;
        final Kind kind;

        ColumnInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            Id id = field.getAnnotation(Id.class);
            Column column = field.getAnnotation(Column.class);
            if (id != null && id.column().length() > 0) {
                name = id.column();
            } else if (column != null && column.column().length() > 0) {
                name = column.column();
            } else {
                name = field.getName();
            }
            kind = kindOf(field.getType());
        }

        static Kind kindOf(Class<?> t) {
            if (t == String.class) {
                return Kind.STRING;
            } else if (t == int.class || t == Integer.class) {
                return Kind.INT;
            } else if (t == long.class || t == Long.class) {
                return Kind.LONG;
            } else if (t == boolean.class || t == Boolean.class) {
                return Kind.BOOLEAN;
            } else if (t == double.class || t == Double.class) {
                return Kind.DOUBLE;
            } else if (t == float.class || t == Float.class) {
                return Kind.FLOAT;
            } else if (t == Date.class) {
                return Kind.DATE;
            }
            return null;
        }

        String sqlType() {
            switch (kind) {
                case STRING:
                    return "TEXT";
                case DOUBLE:
                case FLOAT:
                    return "REAL";
                default:
                    return "INTEGER";
            }
        }

        Object get(Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The field's value as stored: null, String, Long (int, long, boolean 1/0, Date millis) or Double. */
        Object dbValue(Object entity) {
            Object v = get(entity);
            if (v == null) {
                return null;
            }
            switch (kind) {
                case STRING:
                    return v;
                case INT:
                case LONG:
                    return ((Number) v).longValue();
                case BOOLEAN:
                    return ((Boolean) v) ? 1L : 0L;
                case DOUBLE:
                case FLOAT:
                    return ((Number) v).doubleValue();
                default:
                    return ((Date) v).getTime();
            }
        }

        /** Sets an auto-increment id (int or long field) after an insert. */
        void setLong(Object entity, long value) {
            try {
                if (kind == Kind.INT) {
                    field.set(entity, (int) value);
                } else {
                    field.set(entity, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void read(Cursor cursor, int index, Object entity) {
            Object v;
            if (cursor.isNull(index)) {
                if (field.getType().isPrimitive()) {
                    return; // keep the default value
                }
                v = null;
            } else {
                switch (kind) {
                    case STRING:
                        v = cursor.getString(index);
                        break;
                    case INT:
                        v = cursor.getInt(index);
                        break;
                    case LONG:
                        v = cursor.getLong(index);
                        break;
                    case BOOLEAN:
                        v = cursor.getInt(index) != 0;
                        break;
                    case DOUBLE:
                        v = cursor.getDouble(index);
                        break;
                    case FLOAT:
                        v = cursor.getFloat(index);
                        break;
                    default:
                        v = new Date(cursor.getLong(index));
                        break;
                }
            }
            try {
                field.set(entity, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
