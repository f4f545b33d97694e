/*
 * Keeps drawable resource ids in a one-table SQLite database, with each row keyed by an
 * autoincrementing id. insertResourceId first looks the id up with getImgResource and inserts it
 * only when no positive match is found, so repeated calls from setImages add no duplicates.
 * getImgResources returns every stored id for the gallery. Failures are logged and turned into -1
 * or null instead of being thrown.
 */
package uk.co.velvotia.avasig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class clsDB extends SQLiteOpenHelper {
  private static final String TAG = "clsDB";
  
  private static final String DB_NAME = "avasig";
  private static final String TBL_IMG = "tblImgs";
  private static final String IMG_ID = "imgID";
  private static final String IMG_RESID = "resID";
  private static final int DB_VERSION = 1;
  
  // @formatter:off
  private static final String DB_CREATE =
    "CREATE TABLE " + TBL_IMG + " ( "
      + IMG_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + IMG_RESID  + " INTEGER NOT NULL )"
  ;
  // @formatter:on

  public clsDB(Context ctx) {
    super(ctx, DB_NAME, null, DB_VERSION);
  }
  
  /**
   * Returns the matching row's resID, which equals the argument, or -1 when no row matches or the
   * query fails.
   */
  public int getImgResource(int intResId){
    int intRtn = -1;
    try {
      SQLiteDatabase db =  getWritableDatabase();
           
      // @formatter:off
      String strSQL = 
        "SELECT * "                              + 
        " FROM "     + TBL_IMG                   +
        " WHERE "    + IMG_RESID + "='" + intResId + "'"
      ;
      // @formatter:on
      
      Cursor cs = db.rawQuery(strSQL, new String[] {});      
      if(null != cs){
        if(cs.moveToFirst()){
          int intColIdx = cs.getColumnIndex(IMG_RESID);
          intRtn = cs.getInt(intColIdx);
        }
        cs.close();
      }      
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
    
    return intRtn;
  }
  
  /**
   * Returns null, not an empty array, for an empty table or an error; ImageAdapter.getCount treats
   * null as no images.
   */
  public int[] getImgResources(){
    int[] aryRtn = null;
    try {
      SQLiteDatabase db =  getWritableDatabase();
           
      // @formatter:off
      String strSQL = 
        "SELECT * "                              + 
        " FROM "     + TBL_IMG                   
      ;
      // @formatter:on
      
      Cursor cs = db.rawQuery(strSQL, new String[] {});      
      if(null != cs){                        
        int intCount = cs.getCount();
        if(intCount > 0){
          // Sized from the cursor count, so the loop below fills each slot exactly once.
          aryRtn = new int[intCount];
          
          if(cs.moveToFirst()){
            int intColIdx = cs.getColumnIndex(IMG_RESID);
            int intInsAt = 0;
            do{                                                            
              aryRtn[intInsAt++] = cs.getInt(intColIdx);
            }while(cs.moveToNext());            
          }
        }
        cs.close();
      }      
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
    
    return aryRtn;
  }
  
  public long insertResourceId(int intResId){
    long lngRtn = -1;
    try{
      int intDupID = getImgResource(intResId);
      // Only a positive stored value counts as present; for an id already stored, the id itself is
      // returned instead of a row id.
      if(intDupID > 0)
        return intResId; //used as return instead of inserted row id
      
      SQLiteDatabase db = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put(IMG_RESID, intResId);
      
      // The nullColumnHack argument matters only for empty ContentValues, and one column is always
      // put here.
      lngRtn = db.insertOrThrow(TBL_IMG, IMG_RESID, cv);
          
    }catch(Exception e){
      Log.e(TAG, e.getMessage());
    }
    return lngRtn;   
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(DB_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int intOld, int intNew) {
    // A version change discards every stored id; ids are back only after they are inserted again.
    db.execSQL("DROP TABLE IF EXISTS " + TBL_IMG);
    onCreate(db);
    
  }
}
