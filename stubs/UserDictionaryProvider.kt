/*
 * Stand-in for Android's user dictionary provider, which Robolectric lacks: it keeps the words
 * in SQLite under UserDictionary's columns. The run or test registers it under the user
 * dictionary's authority (the host's part). [failBulkInserts] makes bulk inserts fail, as a
 * provider without them does.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.UserDictionary.Words

class UserDictionaryProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL("CREATE TABLE words (${Words._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Words.WORD} TEXT, " +
                    "${Words.FREQUENCY} INTEGER, ${Words.LOCALE} TEXT, ${Words.APP_ID} INTEGER, ${Words.SHORTCUT} TEXT)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("words", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(Words.CONTENT_URI, db.insertOrThrow("words", null, values))

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int {
        if (failBulkInserts) throw UnsupportedOperationException("no bulk inserts")
        return super.bulkInsert(uri, values)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = db.delete("words", selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        db.update("words", values, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null

    companion object {
        var failBulkInserts = false
    }
}
