/*
 * Provides the app's SQLite database by copying a prebuilt file from the app assets into a v2
 * folder under the app's data directory and opening it there directly. The path fields are static
 * and set by the constructor, so an instance must exist before createDataBase or openDataBase run.
 * createDataBase copies only when the v2 file is absent, then deletes any file left at the older
 * path.
 */
package com.fenmelix.android.mysqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	 
    // The Android's default system path of your application database.
    private static String DB_PATH;
 
    private static String DB_PATH_V2;
    
    private static String DB_NAME;
 
    @SuppressLint("SdCardPath")
	public DataBaseHelper(Context context) {
 
        // Schema version 3 for the helper; raising it leads only to the empty onUpgrade, so no
        // migration runs.
        super(context, DB_NAME, null, 3);
        this.context = context;
        
        DB_NAME="fenmelix.sqlite";
        DB_PATH = "/data/data/com.fenmelix.android/databases/";
        DB_PATH_V2 = "/data/data/com.fenmelix.android/databases/v2/";

    }	
 
    private final Context context;
 
    /**
     * Copies the bundled asset only when no v2 copy exists, so an installed file is never replaced
     * by a newer asset. A failed copy is deleted, so the next start copies again, and its error
     * is passed on.
     */
    public void createDataBase() throws IOException
    {
    	boolean dbExistV2 = checkDataBaseV2();
    	Log.v("dbExist", dbExistV2+"");
    	if(!dbExistV2){
    		try {
    			copyDataBase();
    		} catch (IOException e) {
    			e.printStackTrace();
    			new File(DB_PATH_V2, DB_NAME).delete();
    			throw e;
        	}
    	}
    	
    	// Remove the database left at the old location.
    	boolean dbExist = checkDataBase();
    	Log.v("dbExist", dbExist+"");
    	if(dbExist){
    		File db = new File(DB_PATH, DB_NAME);
    		db.delete();
    	}
    }

    private boolean checkDataBase() {
 
    	File dataBase = new File(DB_PATH, DB_NAME);
 
        return dataBase.exists();
    }
    
    private boolean checkDataBaseV2() {
    	
    	File dataBase = new File(DB_PATH_V2, DB_NAME);
    	
    	return dataBase.exists();
    }
    
    /**
     * Streams the asset in 1024-byte chunks until read returns -1 at end of input; the v2 folder
     * is created first because FileOutputStream does not create parent directories.
     */
    private void copyDataBase() throws IOException {
    	InputStream myInput;
    	OutputStream myOutput;
    	
    	myInput = context.getAssets().open(DB_NAME);
 
    	String outFileName = DB_PATH_V2 + DB_NAME;
 
    	if(!new File(DB_PATH_V2).exists()){
    		new File(DB_PATH_V2).mkdirs();
    	}
    	
    	myOutput = new FileOutputStream(outFileName);
 
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
 
    }
 
    /**
     * Opens the v2 copy itself, not the helper's own database, so createDataBase must have
     * produced the file first or openDatabase throws.
     */
    public SQLiteDatabase openDataBase() throws SQLException
    {
    	String myPath = DB_PATH_V2 + DB_NAME;
    	return SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
	/**
	 * Left empty; the tables in use come with the copied asset file opened by openDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {}
 
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
