/* Stand-in for afinal's FinalDb (not served): a small object store over android.database.sqlite.
 * One table per class, one column per field of a plain type, the primary key from @Id or a field named
 * id (auto-increment when it is an int). Values always go in as ? parameters; the where clauses are
 * the callers' own. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {

	private static final Map<String, FinalDb> DBS = new HashMap<String, FinalDb>();

	private final Context appContext;
	private final SQLiteDatabase db;
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private FinalDb(Context appContext, String dbName) {
		this.appContext = appContext;
		this.db = appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** The store kept in the file dbName of the application's databases. */
	public static synchronized FinalDb create(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		FinalDb finalDb = DBS.get(dbName);
		if (finalDb == null || finalDb.appContext != app || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(app, dbName);
			DBS.put(dbName, finalDb);
		}
		return finalDb;
	}

	public synchronized void save(Object entity) {
		Table t = table(entity.getClass());
		ContentValues values = t.values(entity, !t.autoId);
		db.insertOrThrow(t.name, null, values);
	}

	/** Updates the row with the entity's primary key. */
	public synchronized void update(Object entity) {
		Table t = table(entity.getClass());
		Object id = t.get(t.id, entity);
		db.update(t.name, t.values(entity, false), t.idColumn + " = ?", new String[] { String.valueOf(sqlValue(id)) });
	}

	/** Updates every row matching strWhere with the entity's values (the key left as it is). */
	public synchronized void update(Object entity, String strWhere) {
		Table t = table(entity.getClass());
		db.update(t.name, t.values(entity, false), strWhere, null);
	}

	public synchronized void deleteAll(Class<?> clazz) {
		db.delete(table(clazz).name, null, null);
	}

	public synchronized void deleteById(Class<?> clazz, Object id) {
		Table t = table(clazz);
		db.delete(t.name, t.idColumn + " = ?", new String[] { String.valueOf(sqlValue(id)) });
	}

	public synchronized void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz).name, strWhere, null);
	}

	public synchronized <T> T findById(Object id, Class<T> clazz) {
		Table t = table(clazz);
		List<T> list = query(t, clazz, t.idColumn + " = ?", new String[] { String.valueOf(sqlValue(id)) });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Class<T> clazz) {
		return query(table(clazz), clazz, null, null);
	}

	public synchronized <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(table(clazz), clazz, strWhere, null);
	}

	private <T> ArrayList<T> query(Table t, Class<T> clazz, String where, String[] args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db.query(t.name, null, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				T entity = newInstance(clazz);
				for (int i = 0; i < t.fields.size(); i++) {
					Field f = t.fields.get(i);
					int col = c.getColumnIndex(t.columns.get(i));
					if (col < 0 || c.isNull(col)) {
						continue;
					}
					t.set(f, entity, read(c, col, f.getType()));
				}
				list.add(entity);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("FinalDb needs a no-arg constructor in " + clazz.getName(), e);
		}
	}

	private static Object read(Cursor c, int col, Class<?> type) {
		if (type == String.class) return c.getString(col);
		if (type == int.class || type == Integer.class) return c.getInt(col);
		if (type == long.class || type == Long.class) return c.getLong(col);
		if (type == double.class || type == Double.class) return c.getDouble(col);
		if (type == float.class || type == Float.class) return c.getFloat(col);
		if (type == short.class || type == Short.class) return c.getShort(col);
		if (type == byte.class || type == Byte.class) return (byte) c.getInt(col);
		if (type == boolean.class || type == Boolean.class) return c.getInt(col) != 0;
		if (type == char.class || type == Character.class) {
			String s = c.getString(col);
			return s.length() > 0 ? s.charAt(0) : '\0';
		}
		if (type == Date.class) return new Date(c.getLong(col));
		return null;
	}

	/** The value as SQLite keeps it: booleans as 1/0, dates as milliseconds. */
	private static Object sqlValue(Object v) {
		if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
		if (v instanceof Date) return ((Date) v).getTime();
		if (v instanceof Character) return v.toString();
		return v;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) return "TEXT";
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
		return "INTEGER";
	}

	private static boolean isPlain(Class<?> type) {
		return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
				|| type == Double.class || type == Float.class || type == Short.class || type == Byte.class
				|| type == Boolean.class || type == Character.class || type == Date.class;
	}

	private Table table(Class<?> clazz) {
		Table t = new Table(clazz);
		if (!checkedTables.contains(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
			for (int i = 0; i < t.fields.size(); i++) {
				if (i > 0) sql.append(", ");
				Field f = t.fields.get(i);
				sql.append(t.columns.get(i)).append(' ').append(sqlType(f.getType()));
				if (f == t.id) {
					sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			sql.append(')');
			db.execSQL(sql.toString());
			checkedTables.add(clazz);
		}
		return t;
	}

	/** How a class maps on its table. */
	private static class Table {
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field id;
		String idColumn;
		boolean autoId;

		Table(Class<?> clazz) {
			name = clazz.getName().replace('.', '_').replace('$', '_');
			Field named = null;
			for (Field f : clazz.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isPlain(f.getType())) {
					continue;
				}
				f.setAccessible(true);
				String column = f.getName();
				Id idAnnotation = f.getAnnotation(Id.class);
				if (idAnnotation != null) {
					id = f;
					if (idAnnotation.column().length() > 0) {
						column = idAnnotation.column();
					}
					idColumn = column;
				} else if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
					named = f;
				}
				fields.add(f);
				columns.add(column);
			}
			if (id == null) {
				if (named == null) {
					throw new RuntimeException("FinalDb: " + clazz.getName() + " has no @Id or id field");
				}
				id = named;
				idColumn = named.getName();
			}
			autoId = id.getType() == int.class || id.getType() == Integer.class;
		}

		/** Column values of the entity; the key only when withId. Null values are left out. */
		ContentValues values(Object entity, boolean withId) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				if (f == id && !withId) {
					continue;
				}
				Object v = sqlValue(get(f, entity));
				String col = columns.get(i);
				if (v == null) {
					continue;
				} else if (v instanceof String) {
					values.put(col, (String) v);
				} else if (v instanceof Integer) {
					values.put(col, (Integer) v);
				} else if (v instanceof Long) {
					values.put(col, (Long) v);
				} else if (v instanceof Double) {
					values.put(col, (Double) v);
				} else if (v instanceof Float) {
					values.put(col, (Float) v);
				} else if (v instanceof Short) {
					values.put(col, (Short) v);
				} else if (v instanceof Byte) {
					values.put(col, (Byte) v);
				}
			}
			return values;
		}

		Object get(Field f, Object entity) {
			try {
				return f.get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		void set(Field f, Object entity, Object value) {
			try {
				f.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
