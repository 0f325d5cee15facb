/*
 * Opens the app's SQLite database through SQLiteOpenHelper and creates its one table, NORMAL,
 * which holds a level number and a solved flag in each row, the first time the file is opened.
 */
package com.dorrinix.AnimeMusicQuizFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The progress store shared by ListaNiveles and PantallaJuego. Table NORMAL holds a row for each
 * solved level, and the reads take the first row of a level.
 */
public class DBSQLite extends SQLiteOpenHelper
{
	 String sqlCreate="CREATE TABLE NORMAL (nivel INTEGER, superado INTEGER)";

	 public DBSQLite(Context contexto, String nombre, CursorFactory factory, int version)
	 {
		 super(contexto, nombre, factory, version);
	 }

	 @Override
	 public void onCreate(SQLiteDatabase db)
	 {
		 // Android calls this only when the database file does not exist yet, so an existing file
		 // keeps whatever table it already has.
		 db.execSQL(sqlCreate);
	 }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva)
	 {
	 }
}
