/*
 * Stores chat messages in a per-user SQLite database named prefix + "weimaiim.db", with one table
 * per conversation named "tb_im" + tmid. getInstance keeps a single shared helper and rebuilds it
 * when the prefix changes. onCreate does nothing, so saveIm creates the conversation's table on
 * demand before writing. Callers open the database and pass it in with the tmid.
 */
package com.torvilor.weimai.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvilor.weimai.dto.v4.ImData;

import org.apache.commons.lang3.StringUtils;

public class ImDbHelper extends SQLiteOpenHelper {
    private static ImDbHelper instance = null;
    /**
     * Static, so it is shared by every instance and always holds the prefix from the most recent
     * constructor call.
     */
    private static String userPrefix = "";

    public ImDbHelper(Context context, String prefix) {
        super(context, prefix + "weimaiim.db", null, 1);
        setPrefix(prefix);
    }

    /**
     * localid is always put; every other column only when its value is non-null, so an update
     * keeps stored values for absent fields. Several names differ from the getters: pic maps to
     * imgurl, sendtime to time, sendid to sender, and recvid to reciever.
     */
    public static ContentValues toContentValues(ImData data) {
        ContentValues values = new ContentValues();
        values.put("localid", data.getLocalid());
        if (data.getTitle() != null)
            values.put("title", data.getTitle());
        if (data.getMsg() != null)
            values.put("msg", data.getMsg());
        if (data.getMsgid() != null) {
            values.put("msgid", data.getMsgid());
        }
        if (data.getDesc() != null)
            values.put("desc", data.getDesc());
        if (data.getLinkUrl() != null)
            values.put("linkurl", data.getLinkUrl());
        if (data.getType() != null)
            values.put("type", data.getType());
        if (data.getWidth() != null)
            values.put("width", data.getWidth());
        if (data.getHeight() != null)
            values.put("height", data.getHeight());
        if (data.getPic() != null)
            values.put("imgurl", data.getPic());
        if (data.getPid() != null)
            values.put("pid", data.getPid());
        if (data.getPtype() != null)
            values.put("ptype", data.getPtype());
        if (data.getStatus() != null)
            values.put("status", data.getStatus());
        if (data.getReadtime() != null)
            values.put("readtime", data.getReadtime());
        if (data.getSendtime() != null) {
            values.put("time", data.getSendtime());
        }
        if (data.getSendid() != null) {
            values.put("sender", data.getSendid());
        }
        if (data.getRecvid() != null) {
            values.put("reciever", data.getRecvid());
        }
        if (data.getPrice() != null) {
            values.put("price", data.getPrice());
        }
        return values;
    }


    /**
     * Returns the cached helper only when its prefix is non-empty and equal to the one requested.
     * For example, "u1" then "u2" builds a second helper that points at "u2weimaiim.db".
     */
    public static ImDbHelper getInstance(Context context, String prefix) {
        if (instance == null) {
            instance = new ImDbHelper(context, prefix);
        } else {
            System.out.println("11111111  prefix " + instance.getPrefix() + "   user:" + prefix);
            if (StringUtils.isEmpty(instance.getPrefix()) || !instance.getPrefix().equals(prefix)) {
                instance = new ImDbHelper(context, prefix);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Upserts by localid into the conversation table: an existing row is updated, otherwise a row
     * is inserted. The result is the updated-row count or the insert's row id, which is -1 on
     * failure. An empty localid returns 0, but the table has already been created.
     */
    public synchronized long saveIm(SQLiteDatabase db, ContentValues values, String tmid) {

        createTable(db, tmid);
        String localId = values.getAsString("localid");

        long returnValue = 0;

        if (StringUtils.isEmpty(localId))
            return 0;

        Cursor cursor = db.query("tb_im" + tmid, null, "localid=?", new String[]{localId}, null, null, null);
        if (cursor.moveToFirst()) {
            returnValue = db.update("tb_im" + tmid, values, "localid=?", new String[]{localId});
        } else {
            returnValue = db.insert("tb_im" + tmid, null, values);
        }

        cursor.close();

        return returnValue;
    }

    /**
     * tmid selects the table, so saveIm must have created tb_im + tmid first or the query fails.
     */
    public synchronized Cursor queryIm(SQLiteDatabase db, String tmid, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {

        return db.query("tb_im" + tmid, columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
    }

    public String getPrefix() {
        return userPrefix;
    }

    public void createTable(SQLiteDatabase db, String tmid) {
        // tmid is concatenated straight into the SQL, so it must form a valid table-name suffix.
        // For example, tmid "42" gives the table tb_im42.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_im" + tmid + " (localid TEXT NOT NULL PRIMARY KEY ,msgid TEXT,title TEXT ,desc TEXT,sender TEXT NULL ,time long,reciever TEXT NULL ,readtime long,linkurl TEXT ,msg TEXT ,imgurl TEXT ,pid Integer ,ptype Integer ,type text ,width Integer ,height Integer ,price float ,status Integer);");
    }

    public void setPrefix(String prefix) {
        this.userPrefix = prefix;
    }
}
