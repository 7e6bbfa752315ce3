/*
 * Stores point records in the local SQLite table and exposes them as RxJava observables. One
 * instance wraps MyDbHelper with SqlBrite, so getAll gives a live query that re-emits the whole
 * list when the table is changed through the same BriteDatabase. The other observable methods do
 * one-shot work inside Observable.create, which runs only on subscription and again on every
 * subscription. getPoint turns a cursor row into a PointBean and beanToContentValues does the
 * reverse, writing flags as 1 or 0 so the == 1 checks on read round-trip them. setDefault and
 * getDefault together keep one row marked as default.
 */
package com.cyveren.grandvpn.bean.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.bean.source.PointSource;
import com.cyveren.grandvpn.util.schedulers.SchedulerProvider;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

public class PointLocalSource implements PointSource {

    /**
     * Holds the instance built from the first context and scheduler given to getInstance; only
     * destroyInstance clears it.
     */
    private static PointLocalSource INSTANCE;

    /**
     * Writes made through this wrapper notify queries created by createQuery on the same table,
     * which is what refreshes getAll subscribers.
     */
    private final BriteDatabase mDatabaseHelper;

    private Func1<Cursor, PointBean> mPointMapperFunction;

    // Prevent direct instantiation.
    private PointLocalSource(Context context,
                        SchedulerProvider schedulerProvider) {

        MyDbHelper dbHelper = new MyDbHelper(context);
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // Results of createQuery are delivered on the scheduler supplied here.
        this.mDatabaseHelper = sqlBrite
                .wrapDatabaseHelper(dbHelper, schedulerProvider.getScheduler());

        // Adapter that lets mapToList in getAll reuse getPoint for every row.
        mPointMapperFunction = new Func1<Cursor, PointBean>() {
            @Override
            public PointBean call(Cursor c) {
                return getPoint(c);
            }
        };
    }

    /**
     * Reads the current row by column name, so the column order in the table does not matter, and
     * getColumnIndexOrThrow throws if a column is missing. Returns null only when the cursor
     * itself is null.
     */
    private PointBean getPoint(Cursor c) {
        PointBean point = null;
        if (null != c) {
            point = new PointBean();
            String name = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_NAME));
            // The integer key becomes a string, e.g. 7 becomes "7", the form that the "_id=?"
            // selection arguments in edit, setDefault and getDefault bind.
            String id = "" + c.getInt(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry._ID));
            String identifier = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_IDENTIFIER));
            String method = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_METHOD));
            String port = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_PORT));
            String ip = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_IP));
            String password = c.getString(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_PASSWORD));
            int isDefault = c.getInt(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_IS_DEFAULT));
            int isSystem = c.getInt(c.getColumnIndexOrThrow(PointPersistenceContract.PointEntry.COLUMN_NAME_IS_SYSTEM));
            point.setName(name);
            point.set_id(id);
            point.setIdentifier(identifier);
            point.setMethod(method);
            point.setPort(port);
            point.setIp(ip);
            point.setPassword(password);
            // Only a stored 1 counts as true; 0 or any other integer reads as false.
            point.setDefault(isDefault == 1);
            point.setSystem(isSystem == 1);
            Log.i("point_id",id);
        }
        return point;
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static PointLocalSource getInstance(Context context,
                                               SchedulerProvider schedulerProvider) {
        if (INSTANCE == null) {
            INSTANCE = new PointLocalSource(context, schedulerProvider);
        }
        return INSTANCE;
    }

    /**
     * After this, the next getInstance builds a new helper and SqlBrite wrapper.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }


    @Override
    public Observable<List<PointBean>> getAll() {
        Log.i("PointLocalSource", "获取所有节点");
        String sql = "SELECT * FROM "
                + PointPersistenceContract.PointEntry.TABLE_NAME;

        // Passing the table name tells SqlBrite which table's changes trigger a re-query; each
        // emission runs the SELECT again and maps every row.
        return mDatabaseHelper.createQuery(PointPersistenceContract.PointEntry.TABLE_NAME, sql)
                .mapToList(mPointMapperFunction);
    }

    @Override
    public Observable<PointBean> getDefault() {
        return Observable.create(new Observable.OnSubscribe<PointBean>() {
            @Override
            public void call(Subscriber<? super PointBean> subscriber) {
                PointBean temp = null;
                Cursor cursor = mDatabaseHelper.query("SELECT * FROM " + PointPersistenceContract.PointEntry.TABLE_NAME + " WHERE " + PointPersistenceContract.PointEntry.COLUMN_NAME_IS_DEFAULT + "= 1");
                // When no row is marked default, the first row with isSystem=1 is marked default
                // and saved. If there is none, the last row scanned is emitted unsaved; only an
                // empty table leaves temp null and emits an error.
                if (null == cursor || cursor.getCount() <= 0) {
                    Cursor c = mDatabaseHelper.query("SELECT * FROM " + PointPersistenceContract.PointEntry.TABLE_NAME); // 如果未找到默认，设置官方为默认
                    Log.i("Pointinfo","获取所有节点"+c.getCount());
                    while (c.moveToNext()) {
                        temp = getPoint(c);
                        if (temp.isSystem()) {
                            temp.setDefault(true);
                            // Writing the promoted row back matched on its _id means later calls
                            // find it with the first query and skip this scan.
                            ContentValues values = beanToContentValues(temp);
                            long l = mDatabaseHelper.update(PointPersistenceContract.PointEntry.TABLE_NAME, values, PointPersistenceContract.PointEntry._ID + "=?", new String[]{temp.get_id()});
                            Log.i("Pointinfo", "" + l);

                            break;
                        }
                    }
                    c.close();
                }else{
                    // If several rows have isDefault=1, the loop leaves temp on the last of them.
                    while (cursor.moveToNext()) {
                        temp = getPoint(cursor);
                    }
                }
                cursor.close();
                if (null==temp)
                    subscriber.onError(new Exception("Point is null"));
                else
                    subscriber.onNext(temp);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<PointBean> save(final PointBean point) {
        return Observable.create(new Observable.OnSubscribe<PointBean>() {
            @Override
            public void call(Subscriber<? super PointBean> subscriber) {
                // A null point makes the subscriber receive nothing, not even completion. The
                // values carry no _ID, so each insert gets a new autoincrement key; saving the
                // same bean twice gives two rows.
                if (null != point) {
                    // 获取数据
                    ContentValues values = beanToContentValues(point);
                    // 插入数据
                    long id = mDatabaseHelper.insert(PointPersistenceContract.PointEntry.TABLE_NAME, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    Log.i("PointLocalSource", "数据保存" + point.getName());
                    // Insert returns the new row id, or -1 when it fails, so id > 0 means a row
                    // was written.
                    if (id > 0)
                        subscriber.onNext(point);
                    else
                        subscriber.onError(new Exception(""));
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    public Boolean saveAll(final List<PointBean> points) {
        // Each row is inserted separately with no enclosing transaction, and true is returned
        // whatever the inserts return; an empty list inserts nothing.
        for (int i = 0; i < points.size(); i++) {
            ContentValues values = beanToContentValues(points.get(i));
            mDatabaseHelper.insert(PointPersistenceContract.PointEntry.TABLE_NAME, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
        return true;
    }


    @Override
    public Boolean deleteAll() {
        // A null where clause deletes every row.
        mDatabaseHelper.delete(PointPersistenceContract.PointEntry.TABLE_NAME, null);
        return true;
    }

    @Override
    public Boolean deleteSystem() {
        // Only rows flagged as system are removed; rows with isSystem=0 remain.
        String where = PointPersistenceContract.PointEntry.COLUMN_NAME_IS_SYSTEM + "=1";
        mDatabaseHelper.delete(PointPersistenceContract.PointEntry.TABLE_NAME, where);
        return true;
    }

    @Override
    public Observable<Boolean> delById(final String pointId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String where = PointPersistenceContract.PointEntry._ID + "=?";
                // A null id skips the database and reports false; otherwise the flag tells whether
                // the delete removed at least one row.
                long index = pointId == null ? 0 : mDatabaseHelper.delete(PointPersistenceContract.PointEntry.TABLE_NAME, where, pointId);
                if (index > 0) {
                    subscriber.onNext(true);
                } else {
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }
        });

    }

    @Override
    public Observable<PointBean> edit(final PointBean point) {
        return Observable.create(new Observable.OnSubscribe<PointBean>() {
            @Override
            public void call(Subscriber<? super PointBean> subscriber) {
                if (null != point) {
                    ContentValues values = beanToContentValues(point);
                    // Rows are matched by _id, so the bean must carry the id that getPoint set.
                    // Update returns the number of rows changed, and 0 is turned into an error.
                    int id = mDatabaseHelper.update(PointPersistenceContract.PointEntry.TABLE_NAME, values, PointPersistenceContract.PointEntry._ID + "=?", new String[]{point.get_id()});
                    Log.i("PointLocalSource", "数据保存" + point.getName());
                    if (id > 0)
                        subscriber.onNext(point);
                    else
                        subscriber.onError(new Exception(""));
                    subscriber.onCompleted();

                }
            }
        });
    }

    @Override
    public Observable<PointBean> setDefault(final PointBean point) {
        return Observable.create(new Observable.OnSubscribe<PointBean>() {
            @Override
            public void call(Subscriber<? super PointBean> subscriber) {
                // Order matters: every row's isDefault is cleared first, then the target row is
                // written with isDefault=1, so afterwards only that row is default, or none if its
                // _id matches no row. A null point emits nothing.
                if (null != point) {
                    // 清除现有默认节点
                    mDatabaseHelper.execute("UPDATE " + PointPersistenceContract.PointEntry.TABLE_NAME + " SET " + PointPersistenceContract.PointEntry.COLUMN_NAME_IS_DEFAULT + " =?", 0);
                    // 修改节点信息
                    point.setDefault(true);
                    ContentValues values = beanToContentValues(point);
                    mDatabaseHelper.update(PointPersistenceContract.PointEntry.TABLE_NAME, values, PointPersistenceContract.PointEntry._ID + "=?", new String[]{point.get_id()});
                    // The point is emitted without checking how many rows the update changed.
                    subscriber.onNext(point);

                    subscriber.onCompleted();

                }
            }
        });
    }

    @Override
    public Observable<List<PointBean>> getRemoteAll() {
        return null;
    }

    /**
     * Builds the column values used by insert and update. _ID is left out, so inserts get a
     * generated key and updates keep the key named in their where clause. Flags become 1 or 0,
     * e.g. isDefault true becomes 1, matching getPoint's == 1 test.
     */
    private ContentValues beanToContentValues(PointBean point) {
        ContentValues values = new ContentValues();
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_NAME, point.getName());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_IDENTIFIER, point.getIdentifier());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_METHOD, point.getMethod());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_PORT, point.getPort());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_IP, point.getIp());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_PASSWORD, point.getPassword());
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_IS_DEFAULT, point.isDefault() ? 1 : 0);
        values.put(PointPersistenceContract.PointEntry.COLUMN_NAME_IS_SYSTEM, point.isSystem() ? 1 : 0);

        return values;
    }
}
