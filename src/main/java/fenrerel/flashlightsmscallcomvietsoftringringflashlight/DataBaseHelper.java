/*
 * Keeps the app's settings in a SQLite file that ships as an asset and is copied into the app's
 * databases folder on first use. createDatabase must run before the other calls, because getData
 * and the update methods open that file path directly rather than through the helper. getData
 * loads the settings row into public int fields that callers read. Each update method writes one
 * column but does not refresh those fields, so callers call getData again to see new values.
 */
package fenrerel.flashlightsmscallcomvietsoftringringflashlight;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    Context mContext;
    String pathDB = "";
    public static final String DATABASE_NAME = "flashlightdata.db";
    public static final String TABLE_NAME = "TBAPPS";
    public static final String COLUMN_PACKAGE = "package";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ID = "id";

    /**
     * Flags hold 1 for on, and callers compare with == 1, so any other value reads as off.
     * MainActivity passes SPEEDCALL to the blink code as its step delay and REPEATSMS as its blink
     * count.
     */
    public int ONoff = 0;
    public int CALL=0;
    public int SMS=0;
    public int RINGRING=0;
    public int SILENT=0;
    public int VIBRATE=0;
    public int SPEEDCALL=0;
    public int SPEEDSMS=0;
    public int REPEATCALL=0;
    public int REPEATSMS=0;

    public DataBaseHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: the schema comes only from the copied
        // asset.
        super(context, DATABASE_NAME, null, 1);
        this.mContext = context;
        // Builds the path by hand as a sibling of the files directory, giving <data
        // dir>/databases/flashlightdata.db, which is where SQLiteOpenHelper keeps databases by
        // default.
        this.pathDB = mContext.getFilesDir().getParent() + "/databases/" + DATABASE_NAME;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase openDatabase() {
        return SQLiteDatabase.openDatabase(pathDB, null, SQLiteDatabase.OPEN_READWRITE);
    }
    public void copyDatabase() {
        try (InputStream is = mContext.getAssets().open("database/" + DATABASE_NAME);
             OutputStream os = new FileOutputStream(this.pathDB)) {

            byte[] buffer = new byte[1024];

            int lenght;

            // Copies in 1024-byte chunks and writes only the bytes read on each pass; read returns
            // -1 at end of stream, which ends the loop.
            while((lenght = is.read(buffer)) > 0) {
                os.write(buffer,0,lenght);
            }
            os.flush();
        }

        catch(IOException e) {
            e.printStackTrace();
        }

    }


    // Kiểm tra thiết bị Android đã có chứa CSDL chưa
    // ...com.your_app_name.your_app_activity/databases/your_app_name
    // Nếu chưa có thì sẽ tạo mới CSDL

    public void createDatabase() {
        if(KiemTraDB()) {
            Log.d("KetNoi","Máy đã có database");
        } else {
            Log.d("KetNoi","Máy chưa có database tiến hành copy dữ liệu");
            // Opening and closing through the helper first creates the databases folder and an
            // empty file, so FileOutputStream has a directory to write into; the copy then
            // overwrites that file.
            this.getWritableDatabase();
            this.close();
            copyDatabase();
        }
    }

    // Kiểm tra xem Android app đã có Database chưa
    // ..../com.your_app_name.your_app_activity/databases/your_app_name

    public boolean KiemTraDB() {
        SQLiteDatabase kiemTraDB = null;
        try {
            // Any failure to open, including a missing file, is caught and leaves kiemTraDB null,
            // so the method returns false.
            kiemTraDB = SQLiteDatabase.openDatabase(this.pathDB, null, SQLiteDatabase.OPEN_READONLY);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(kiemTraDB != null) {
            kiemTraDB.close();
        }

        return kiemTraDB != null;


    }
    public void getData() {
        try {
            SQLiteDatabase myDB = openDatabase();
            String query = "SELECT * FROM data";
            Cursor cursor = myDB.rawQuery(query, null);
            // Each row overwrites the fields, so with several rows the last one wins, and with no
            // rows the fields keep their earlier values. Columns are read by position: index 8
            // goes into REPEATSMS and index 9 into REPEATCALL.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    this.ONoff = cursor.getInt(0);
                    this.CALL = cursor.getInt(1);
                    this.SMS = cursor.getInt(2);
                    this.RINGRING = cursor.getInt(3);
                    this.SILENT = cursor.getInt(4);
                    this.VIBRATE = cursor.getInt(5);
                    this.SPEEDCALL = cursor.getInt(6);
                    this.SPEEDSMS = cursor.getInt(7);
                    this.REPEATSMS = cursor.getInt(8);
                    this.REPEATCALL = cursor.getInt(9);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                myDB.close();
                cursor.close();
            }
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    public void updateOnoff(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        // An update with a null where clause changes every row of table data. Each update method
        // opens and closes its own connection, and SQLite matches column names without regard to
        // case.
        values.put("ONOFF", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateCALL(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("CALL", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateSMS(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("SMS", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateRingRing(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("RINGRING", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateSILENT(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("SILENT", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateVibrate(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("Vibrate", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateSPEEDCall(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("SPEEDCall", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateSPEEDSMS(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("SPEEDSMS", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateRepeatsms(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("RepeatSMS", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }
    public void updateRepeatCALL(int add)
    {
        SQLiteDatabase myDB = openDatabase();
        ContentValues values = new ContentValues();
        values.put("RepeatCALL", add);
        myDB.update("data", values, null, null);
        myDB.close();

    }


}
