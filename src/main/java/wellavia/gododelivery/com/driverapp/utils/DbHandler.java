/*
 * Keeps the logged-in driver's credentials and pending order updates in a local SQLite database
 * with two tables, user_details and temp_data. Each public method opens the database through the
 * helper and stores it in the shared database field. It then does one read or write and closes the
 * helper again. insertValueToDB, insertTempDataToDB and getUserUserId reuse that field without
 * opening it, so they work only between such an open and close. Reads return just the first row,
 * as a map keyed by column-like names.
 */
package wellavia.gododelivery.com.driverapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class DbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * both tables and their rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DeliveryUserDB.db";

    /**
     * emp_id is an integer primary key, so inserting a second row with the same id fails.
     * SQLiteDatabase.insert then returns -1 instead of throwing, and that result is ignored.
     */
    private static final String CREATE_TABLE =
            "create table user_details(emp_id integer primary key , " +
                    "orgid text, bussid text, password text);";

    /**
     * order_id is the key that updateimage and updatefield match on, so at most one row exists per
     * order.
     */
    private static final String CREATE_TABLE_TEMP =
            "create table temp_data(order_id text primary key , " +
                    "status text, images text, update_status text , lat text , longi text , remarks text ) ;";

    /**
     * Set by every public method before use and left pointing at a closed database after close(),
     * so helpers must not be called on it without reopening.
     */
    private SQLiteDatabase database;

    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(CREATE_TABLE);
        sqLiteDatabase.execSQL(CREATE_TABLE_TEMP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        // Upgrades keep no data: both tables are dropped and recreated empty by onCreate.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "user_details");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "temp_data");
        onCreate(sqLiteDatabase);
    }

    public void insertUser(String empid, String orgid,
                               String bussid, String password)
            throws IOException, InterruptedException {
        // insertValueToDB writes through the field, so it must be assigned here first.
        database = this.getWritableDatabase();
        insertValueToDB(empid,orgid,bussid,password);
        this.close();
    }

    public void insertTempData(String order_id, String status,
                           String images, String update_status ,String lat,
                           String longi , String remarks)
            throws IOException, InterruptedException {
        database = this.getWritableDatabase();
        insertTempDataToDB(order_id,status,images,update_status,lat,longi,remarks);
        this.close();
    }

    public HashMap<String, String> getUserDetails(){
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM user_details";
        database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // An empty table leaves the map empty, so callers get null for every key; with several
        // rows only the first is read.
        if(cursor.getCount() > 0){
            user.put("empid", cursor.getString(0));
            user.put("orgid", cursor.getString(1));
            user.put("bussid", cursor.getString(2));
            user.put("password", cursor.getString(3));
        }
        cursor.close();
        this.close();
        // Keep the password out of the log
        HashMap<String,String> loggedUser = new HashMap<String,String>(user);
        loggedUser.remove("password");
        Log.d("user","Fetching user from Sqlite: "+ loggedUser.toString());
        return user;
    }

    public HashMap<String, String> getDataToSynch(){
        HashMap<String,String> data = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM temp_data";
        database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // Only one pending row is returned even if temp_data holds several, and an empty table
        // gives an empty map.
        if(cursor.getCount() > 0){
            data.put("order_id", cursor.getString(0));
            data.put("status", cursor.getString(1));
            data.put("images", cursor.getString(2));
            data.put("update_status", cursor.getString(3));
            data.put("lat", cursor.getString(4));
            data.put("longi", cursor.getString(5));
            data.put("remarks", cursor.getString(6));
        }
        cursor.close();
        this.close();
        Log.d("user","Fetching user from Sqlite: "+ data.toString());
        return data;
    }

    public void insertValueToDB(String empid, String orgid,
                                String bussid, String password) {

        ContentValues cv = new ContentValues();
        System.out.println("user inserted in database");
        cv.put("emp_id", empid);
        cv.put("orgid", orgid);
        cv.put("bussid", bussid);
        cv.put("password", password);
        database.insert("user_details", null, cv);
    }

    public void insertTempDataToDB(String order_id, String status,
                                String images, String update_status ,String lat,
                                String longi , String remarks) {

        ContentValues cv = new ContentValues();
        System.out.println("user inserted in database");
        cv.put("order_id", order_id);
        cv.put("status", status);
        cv.put("images", images);
        cv.put("update_status", update_status);
        cv.put("lat", lat);
        cv.put("longi", longi);
        cv.put("remarks", remarks);
        database.insert("temp_data", null, cv);
    }

    public int getUserIdformDB() {
        // getUserUserId reads through the shared field, so the database is opened here and closed
        // after the id is read.
        database = this.getWritableDatabase();
        int userId = getUserUserId();
        this.close();
        return userId;
    }

    public int getUserUserId() {
        int uniquekey = 0;
        String qry = "SELECT * FROM user_details";
        Cursor cur = database.rawQuery(qry, null);
        if (cur.moveToFirst()) {
            // emp_id is read as text and parsed, for example "42" becomes 42; an empty table
            // leaves the result at 0.
            uniquekey = Integer.parseInt(cur.getString(cur.getColumnIndex("emp_id")));
        }
        cur.close();
        return uniquekey;
    }

    public void updatepassword(String password, String empid) {
        database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("password", password);
        // The update matches on emp_id, so if no stored row has that id, nothing changes.
        database.update("user_details", args, "emp_id=?", new String[]{String.valueOf(empid)});
        this.close();
    }

    public void updateimage(String images, String orderid) {
        database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("images", images);
        System.out.println(images);
        database.update("temp_data", args, "order_id=?", new String[]{String.valueOf(orderid)});
        this.close();
    }

    /**
     * column is used as a temp_data column name as given, so it must be one of that table's
     * columns for the update to apply.
     */
    public void updatefield(String column,String data,String orderid){
        database = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put(column,data);
        System.out.println(column+":"+data);
        database.update("temp_data", args, "order_id=?", new String[]{String.valueOf(orderid)});
        this.close();
    }

    public void deleteUsers() {
        // Uses a local handle rather than the shared field, closing that handle directly when
        // done.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("user_details", null, null);
        db.close();
    }

    public void deleteTemp() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete("temp_data", null, null);
        db.close();
    }
}
