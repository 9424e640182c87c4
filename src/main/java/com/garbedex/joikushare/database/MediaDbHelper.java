package com.garbedex.joikushare.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The catalog holds one table per media category with identical columns; the table names must
 * match the category strings used by the provider.
 */
public class MediaDbHelper extends SQLiteOpenHelper {

    public MediaDbHelper(Context ctx){
        super(ctx, "mediashare.db", null, 1);
    }

    //Called when no database exists in disk and the helper class needs
    //to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db) {
    	String create = "create table %s(_id integer primary key, _data text not null, name text not null, date integer not null, mime text not null, size integer not null, album text, artist text, share integer, title text  );";
    	String images = String.format(create, "images");
    	String video = String.format(create, "video");
    	String audio = String.format(create, "audio");
    	db.execSQL(images);
    	db.execSQL(video);
    	db.execSQL(audio);
    }

    //Called when there is a database version mismatch 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    	db.execSQL("DROP TABLE IF EXISTS images");
    	db.execSQL("DROP TABLE IF EXISTS video");
    	db.execSQL("DROP TABLE IF EXISTS audio");
    	onCreate(db);
    }
}
