/*
 * Copies a bundled SQLite database from the app assets into the app's databases directory on first
 * run, then opens it and runs statements and queries against it. initDB must run before openDB,
 * because only initDB sets dbPath. The single connection is static and shared. When openDB finds
 * no file, the connection stays null, so executeSql does nothing and executeQuery returns an empty
 * string. executeQuery turns the cursor rows into a JSON array string, using a column list that
 * the caller supplies as JSON.
 */
package com.lansarix.triviasurvivalnew.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansarix.triviasurvivalnew.bean.TableBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUtil {
    private static final String TAG = "DatabaseUtil";
    /**
     * Shared connection set by openDB; every query method checks it for null before use.
     */
    private static SQLiteDatabase db;
    private String dbName = "word_db.db";
    /**
     * Absolute path of the copied database, set only by initDB; calling openDB first hands null to
     * the File constructor, which throws NullPointerException.
     */
    private String dbPath;

    private static DatabaseUtil util = null;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DatabaseUtil getInstance() {
        if (util == null) {
            util = new DatabaseUtil();
        }
        return util;
    }

    /**
     * 打开数据库
     */
    public void openDB() {
        Log.e(TAG, "openDB");
        File dbFile = new File(dbPath);
        // Missing file means the copy never happened or failed, so no connection is opened and the
        // previous value of db is kept.
        if (!dbFile.exists()) {
            return;
        }
        // The existence check above ensures this opens the copied file rather than creating a new
        // empty database.
        db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        Log.d(TAG, "closeDB");
        if (db != null) {
            db.close();
        }
    }

    /**
     * 初始化数据库：首次运行时从 assets 复制数据库文件
     */
    public void initDB(Context context) {
        // The databases directory sits beside the files directory under the app data directory,
        // e.g. <data>/files gives <data>/databases.
        File databasesDir = new File(context.getFilesDir().getParent(), "databases");
        if (!databasesDir.exists()) {
            databasesDir.mkdirs();
        }
        File dbFile = new File(databasesDir, dbName);
        dbPath = dbFile.getAbsolutePath();
        // An existing file is kept, so the asset is copied only once and later asset changes do
        // not replace it.
        if (dbFile.exists()) {
            return;
        }
        Log.e(TAG, "initDB");
        AssetManager assets = context.getAssets();
        try (InputStream input = assets.open(dbName);
             FileOutputStream output = new FileOutputStream(dbFile)) {
            byte[] bytes = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream; writing only len bytes keeps a final partial chunk
            // from being padded.
            while ((len = input.read(bytes)) != -1) {
                output.write(bytes, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file makes the next initDB retry the copy instead of treating a
            // truncated file as ready.
            dbFile.delete();
        }
    }

    public void executeSql(String sql) {
        if (db != null) {
            db.execSQL(sql);
        }
    }

    /**
     * 查询
     *
     * @param sql       要执行的sql语句
     * @param tableInfo 返回的表的信息
     */
    public String executeQuery(String sql, String tableInfo) {
        // Stays empty when there is no connection or when tableInfo is not valid JSON.
        String tbStr = "";
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, null);
            try {
                // tableInfo is a JSON array like
                // [{"name":"id","type":"int"},{"name":"word","type":"text"}]; an entry lacking
                // name or type throws JSONException.
                JSONArray jsonArr = new JSONArray(tableInfo);
                List<TableBean> listTb = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                    String name = jsonObj.getString("name");
                    String type = jsonObj.getString("type");
                    TableBean bean = new TableBean();
                    bean.setName(name);
                    bean.setType(type);
                    listTb.add(bean);
                }

                JSONArray resArr = new JSONArray();
                while (cursor.moveToNext()) {
                    JSONObject resObj = new JSONObject();
                    for (TableBean bean : listTb) {
                        // Only the exact type "int" is read as an integer; any other type is read
                        // as a string. Example: a row with id 3 and word "cat" gives
                        // {"id":3,"word":"cat"}. Each name must match a column in the query
                        // result.
                        if (bean.getType().equals("int")) {
                            int intValue = cursor.getInt(cursor.getColumnIndex(bean.getName()));
                            resObj.put(bean.getName(), intValue);
                        } else {
                            String strValue = cursor.getString(cursor.getColumnIndex(bean.getName()));
                            resObj.put(bean.getName(), strValue);
                        }
                    }
                    resArr.put(resObj);
                }
                tbStr = resArr.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // Runs on both success and JSON failure, so the cursor is always released.
                    cursor.close();
                }
            }
        }
        return tbStr;
    }
}
