/*
 * Keeps the game's settings and record in the one row that onCreate inserts into game3824.db.
 * detail reads that row into ContentValues and change updates it, and each call opens and closes
 * the database itself.
 */
package bkp.game3824.mode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 游戏设置: 数据库里的一行 (SoundOpen, BestScore, RoundCount, CostTime, PlayDate, Name)
 */
public class Config extends SQLiteOpenHelper {
	private static final String TABLE = "Config";

	public Config(Context context) {
		super(context, "game3824.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (SoundOpen INTEGER, BestScore INTEGER, RoundCount INTEGER, CostTime INTEGER, PlayDate TEXT, Name TEXT)");
		// 第一次启动: 声音打开, 成绩为 0, 日期和昵称为空
		ContentValues values = new ContentValues();
		values.put("SoundOpen", 1);
		values.put("BestScore", 0);
		values.put("RoundCount", 0);
		values.put("CostTime", 0);
		values.put("PlayDate", "");
		values.put("Name", "");
		db.insert(TABLE, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 读取设置
	public ContentValues detail() {
		ContentValues row = new ContentValues();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE, null, null, null, null, null, null);
		// If the table has no row, the returned ContentValues is empty and getAsInteger gives
		// null.
		if (cursor.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(cursor, row);
		}
		cursor.close();
		db.close();
		return row;
	}

	// 保存给出的字段
	public void change(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		// With no where clause, the update applies to every row of the table, and only the columns
		// present in values change.
		db.update(TABLE, values, null, null);
		db.close();
	}
}
