/*
 * Stores contact summaries in a per-user SQLite database named prefix + "weimaicontact.db".
 * getInstance hands out one shared helper and rebuilds it when the prefix changes. onCreate does
 * nothing, so the tb_contacts table is created lazily each time saveContact runs. Callers open the
 * database themselves and pass it to saveContact and queryContacts.
 */
package com.torvilor.weimai.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvilor.weimai.dto.v4.ContactMsg;

import org.apache.commons.lang3.StringUtils;

public class ContactDbHelper extends SQLiteOpenHelper {
    private static ContactDbHelper instance = null;
    /**
     * Static, so it is shared by all instances. getPrefix reports the prefix of the most recently
     * constructed helper.
     */
    private static String userPrefix = "";

    public ContactDbHelper(Context context, String prefix) {
        super(context, prefix + "weimaicontact.db", null, 1);
        setPrefix(prefix);
    }

    /**
     * Only id is always put. Other columns are added only when non-null, so an update through
     * saveContact leaves stored values for absent fields untouched. shop maps to shopurl, lastMsg
     * to msg, and unreadNum to state.
     */
    public static ContentValues toContentValues(ContactMsg msg) {
        ContentValues values = new ContentValues();
        values.put("id", msg.getId());
        if (msg.getAvatar() != null)
            values.put("avatar", msg.getAvatar());
        if (msg.getName() != null)
            values.put("name", msg.getName());
        if (msg.getShop() != null)
            values.put("shopurl", msg.getShop());
        if (msg.getLastMsg() != null)
            values.put("msg", msg.getLastMsg());
        if (msg.getTime() != null) {
            values.put("time", msg.getTime());
        }
        if(msg.getUnreadNum()!=null){
            values.put("state", msg.getUnreadNum());

        }
        return values;
    }


    /**
     * The same prefix returns the cached helper, while a different prefix replaces it. For
     * example, calls with "a", "a", "b" create, reuse, then create again. An empty stored prefix
     * causes a new helper on every call.
     */
    public static ContactDbHelper getInstance(Context context, String prefix) {
        if (instance == null) {
            instance = new ContactDbHelper(context, prefix);
        } else {
            System.out.println("11111111  prefix " + instance.getPrefix() + "   user:" + prefix);
            if (StringUtils.isEmpty(instance.getPrefix()) || !instance.getPrefix().equals(prefix)) {
                instance = new ContactDbHelper(context, prefix);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Upserts by id: an existing row is updated, otherwise a row is inserted. The result is the
     * updated-row count or the new row id, and SQLiteDatabase.insert gives -1 on failure. An empty
     * or missing id returns 0 without writing, though the table has already been created.
     */
    public synchronized long saveContact(SQLiteDatabase db, ContentValues values) {

        createTable(db);
        String memberId = values.getAsString("id");

        long returnValue = 0;

        if (StringUtils.isEmpty(memberId))
            return 0;

        Cursor cursor = db.query("tb_contacts", null, "id=?", new String[]{memberId}, null, null, null);
        if (cursor.moveToFirst()) {
            returnValue = db.update("tb_contacts", values, "id=?", new String[]{memberId});
        } else {
            returnValue = db.insert("tb_contacts", null, values);
        }

        cursor.close();

        return returnValue;
    }

    /**
     * Does not create the table, so saveContact must have run on this database first or the query
     * fails.
     */
    public synchronized Cursor queryContacts(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {

        return db.query("tb_contacts", columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("ALTER TABLE person ADD COLUMN other STRING");
    }

    public String getPrefix() {
        return userPrefix;
    }

    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_contacts (id TEXT NOT NULL PRIMARY KEY ,avatar TEXT,name TEXT ,shopurl TEXT, msg TEXT,time long,state Integer);");
    }

    public void setPrefix(String prefix) {
        this.userPrefix = prefix;
    }
}
