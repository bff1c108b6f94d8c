/*
 * Wraps an SQLiteOpenHelper at version 1 for a database whose name the caller picks. It creates
 * five app tables when the file is first created and offers generic insert, update, select, count,
 * delete and drop helpers. Most helpers build SQL by joining the given table names, column lists
 * and where clauses into statement text, so callers must pass valid SQL fragments; where values
 * are bound only in the upDateTable overload taking whereArg. Reads return each row as a list of
 * strings or byte arrays, and no helper closes the database it opens.
 */
package com.rallerel.pay.softpay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SqLite extends SQLiteOpenHelper {
    Context con;
    public SqLite(Context context,final String databaseName){
        // Version 1 with no cursor factory; because onUpgrade is empty, raising the version would
        // run no migration.
        super(context,databaseName,null,1);
        con=context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so tables added here are missing from
        // databases that already exist; callers that create a table later check isTablePresent
        // first.
        String query1="create table loc_ation(row_id text primary key,latitude text,longitude text)" ;
        db.execSQL(query1);
        String query2 = "create table mypincode(row_id integer primary key autoincrement," +
                "phone text," +
                "password text," +
                "name text," +
                "lockcode text" +
                ")";
        db.execSQL(query2);
        String query3 = "create table fingureprint(row_id integer primary key autoincrement," +
                "phone text," +
                "password text," +
                "name text" +
                ")";
        db.execSQL(query3);
        String query4 = "create table defaultloginoption(row_id integer primary key autoincrement," +
                "optionlogin text" +
                ")";
        db.execSQL(query4);
        String query5 = "create table gamerecord(" +
                "row_id integer primary key autoincrement," +
                "uid text," +
                "point text" +
                ")";
        db.execSQL(query5);
    }

    public boolean isTablePresent(String tablename) {
        boolean found = false;
        // Matching ignores case, and names come from sqlite_master, so internal tables such as
        // sqlite_sequence, which appears once an autoincrement table exists, also count.
        for (Object table : getTableName()) {
            if (table.toString().equalsIgnoreCase(tablename)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * This override and the three after it only delegate to the base helper.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public String getDatabaseName() {
        return super.getDatabaseName();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    /**
     * Executes any statement text, not only CREATE TABLE, and errors propagate to the caller.
     */
    public void createTable(String query){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL(query);
    }
    /**
     * Column names and values pair by index. If the arrays differ in length, nothing is written
     * and 0 is returned; otherwise the result is the row id from insert, or -1 when the insert
     * fails.
     */
    public long insertIntoTable(String TableName, String[]ColumnNames,String[]columnValues) {
        long rowID=0;
        int i, n = ColumnNames.length;
        if (n == columnValues.length) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            for (i = 0; i < n; i++)
                values.put(ColumnNames[i], columnValues[i]);
            rowID = db.insert(TableName, null, values);
        }
        return rowID;
    }
    /**
     * Types[i] chooses how columnValues[i] is stored: "string" stores its String.valueOf text,
     * "blob" casts it to byte[], and any other type leaves the column out. Types needs at least as
     * many entries as ColumnNames, and a failed cast throws to the caller.
     */
    public long insertBlobIntoTable(String TableName, String[]ColumnNames,ArrayList<Object>columnValues,String[]Types) throws Exception {
        long rowID=0;
        int i, n = ColumnNames.length;
        if (n == columnValues.size()) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            for (i = 0; i < n; i++) {
                final Object value = columnValues.get(i);
                if (Types[i].equalsIgnoreCase("string")) {
                    values.put(ColumnNames[i], String.valueOf(value));
                } else if (Types[i].equalsIgnoreCase("blob")) {
                    byte[] b=(byte[])value;
                    values.put(ColumnNames[i], b);
                }
            }
            rowID = db.insert(TableName, null, values);
        }
        return rowID;
    }
    /**
     * Returns the number of rows changed, or 0 if the arrays differ. whereArg fills the ?
     * placeholders in whereCl, and a null whereCl updates every row.
     */
    public long upDateTable(String TableName, String whereCl,String[] whereArg,String[]ColumnName,String[]columnValues){
        long rowID=0;
        int i, n = ColumnName.length;
        if (n == columnValues.length) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            for (i = 0; i < n; i++)
                values.put(ColumnName[i],columnValues[i]);
            rowID = db.update(TableName, values, whereCl, whereArg);
        }
        return rowID;
    }
    /**
     * Same as the overload above but without arguments, so whereCl must carry its values as
     * literal text.
     */
    public long upDateTable(String TableName, String whereCl,String[]ColumnName,String[]columnValues){
        long rowID=0;
        int i,n=ColumnName.length;
        if(n==columnValues.length){
            SQLiteDatabase db=this.getWritableDatabase();
            ContentValues values=new ContentValues();
            for(i=0;i<n;i++)
                values.put(ColumnName[i],columnValues[i]);
            rowID=db.update(TableName,values,whereCl,null);
        }
        return rowID;
    }
    /**
     * Reads every row of the table. Columns named image, app, pdf, video, document or imagemessage
     * are read as byte arrays, and all others as strings. A cell whose read throws is skipped, so
     * later values in that row move one place left.
     */
    public ArrayList<ArrayList> getElement(String TableName){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ArrayList>arrayList=new ArrayList<>();
        String query="SELECT * FROM "+TableName;
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
            while(!cursor.isAfterLast()){
                ArrayList<Object>a=new ArrayList<>();
                for(int i=0;i<cursor.getColumnCount();i++)
                    try {
                        if (cursor.getColumnName(i).equalsIgnoreCase("image") || cursor.getColumnName(i).equalsIgnoreCase("app") || cursor.getColumnName(i).equalsIgnoreCase("pdf") || cursor.getColumnName(i).equalsIgnoreCase("video") || cursor.getColumnName(i).equalsIgnoreCase("document") || cursor.getColumnName(i).equalsIgnoreCase("imagemessage"))
                            a.add(cursor.getBlob(i));
                        else
                            a.add(cursor.getString(i));
                    } catch (Exception e) {
                    }
                arrayList.add(a);
                cursor.moveToNext();
            }
        cursor.close();
        return arrayList;
    }
    /**
     * Same row reading as getElement, over the given column list, with the raw clause appended
     * after " WHERE ".
     */
    public ArrayList<ArrayList> getSpecificElement(String Fild_Names,String TableName,String WhereClause){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ArrayList>arrayList=new ArrayList<>();
        String query="SELECT "+ Fild_Names +" FROM "+TableName+" WHERE "+WhereClause;
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
            while(!cursor.isAfterLast()){
                ArrayList<Object>a=new ArrayList<>();
                for(int i=0;i<cursor.getColumnCount();i++)
                    try {
                        if (cursor.getColumnName(i).equalsIgnoreCase("image") || cursor.getColumnName(i).equalsIgnoreCase("app") || cursor.getColumnName(i).equalsIgnoreCase("pdf") || cursor.getColumnName(i).equalsIgnoreCase("video") || cursor.getColumnName(i).equalsIgnoreCase("document") || cursor.getColumnName(i).equalsIgnoreCase("imagemessage"))
                            a.add(cursor.getBlob(i));
                        else
                            a.add(cursor.getString(i));
                    } catch (Exception e) {
                    }
                arrayList.add(a);
                cursor.moveToNext();
            }
        cursor.close();
        return arrayList;
    }
    /**
     * Same row reading over the given columns of every row, with no WHERE clause.
     */
    public ArrayList<ArrayList> getSpecificElement(String Fild_Names,String TableName) throws Exception {
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ArrayList>arrayList=new ArrayList<>();
        String query="SELECT "+ Fild_Names +" FROM "+TableName;
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
            while(!cursor.isAfterLast()){
                ArrayList<Object>a=new ArrayList<>();
                for(int i=0;i<cursor.getColumnCount();i++)
                    try {
                        if (cursor.getColumnName(i).equalsIgnoreCase("image") || cursor.getColumnName(i).equalsIgnoreCase("app") || cursor.getColumnName(i).equalsIgnoreCase("pdf") || cursor.getColumnName(i).equalsIgnoreCase("video") || cursor.getColumnName(i).equalsIgnoreCase("document") || cursor.getColumnName(i).equalsIgnoreCase("imagemessage"))
                            a.add(cursor.getBlob(i));
                        else
                            a.add(cursor.getString(i));
                    } catch (Exception e) {
                    }
                arrayList.add(a);
                cursor.moveToNext();
            }
        cursor.close();
        return arrayList;
    }
    /**
     * COUNT(*) yields one row with one column, which is parsed as an int; any other result shape
     * returns 0.
     */
    public int getRowCount(String TableName){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<ArrayList>arrayList=new ArrayList<>();
        String query="SELECT COUNT(*) FROM "+TableName;
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
            while(!cursor.isAfterLast()){
                ArrayList<Object>a=new ArrayList<>();
                for(int i=0;i<cursor.getColumnCount();i++)
                    a.add(cursor.getString(i));
                arrayList.add(a);
                cursor.moveToNext();
            }
        cursor.close();
        if(arrayList.size()==1)
            return Integer.parseInt((String) arrayList.get(0).get(0));
        else
            return 0;
    }
    /**
     * Removes all rows but keeps the table, and any failure is ignored.
     */
    public void deleteElement(String table_name){
        try{
            SQLiteDatabase db=this.getWritableDatabase();
            String query="DELETE FROM "+table_name;
            db.execSQL(query);
        }catch (Exception e){}
    }
    /**
     * whereCL is appended after " where " as raw text; errors are ignored, so a bad clause deletes
     * nothing and reports nothing.
     */
    public void deleteElement(String table_name,String whereCL){
        try{
            SQLiteDatabase db=this.getWritableDatabase();

            String query="DELETE FROM "+table_name+" where "+whereCL;
            db.execSQL(query);
        }catch (Exception e){}
    }
    /**
     * Returns the name of each table listed in sqlite_master, as Strings inside an Object array.
     */
    public Object[] getTableName(){
        SQLiteDatabase db=this.getReadableDatabase();
        ArrayList<Object>arrayList=new ArrayList<>();
        String query="SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor=db.rawQuery(query,null);
        if(cursor.moveToFirst())
            while(!cursor.isAfterLast()){
                arrayList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        cursor.close();
        return arrayList.toArray();
    }
    /**
     * Returns false whenever the ALTER statement throws, for instance when the SQLite build
     * rejects DROP, and true otherwise.
     */
    public boolean dropSpecificColumn(String TableName,String ColumnName){
        boolean result=true;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "ALTER table " + TableName + " DROP " + ColumnName;
            db.execSQL(query);
        }catch (Exception e){
            result=false;
        }
        return result;
    }
    /**
     * The query is used only for its cursor's column names, so no rows are read; null is returned
     * if the table is missing or the query fails.
     */
    public String[] getColumnNames(String tableName){
        try{
            SQLiteDatabase db=this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM '" + tableName + "'", null);
            String[] names = cursor.getColumnNames();
            cursor.close();
            return names;
        }catch (Exception e){}
        return null;
    }
    /**
     * Drops each table named in sqlite_master in turn; any exception stops the loop and gives
     * false.
     */
    private boolean dropTable(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for (Object table1 : getTableName()) {
                String table = table1.toString();
                db.execSQL("drop table " + table);
            }
            db.endTransaction();
            return true;
        }catch (Exception e){}
        return false;
    }
    /**
     * Drops one named table, and any exception gives false.
     */
    private boolean dropTable(String TableName){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("drop table " + TableName);
            db.endTransaction();
            return true;
        }catch (Exception e){}
        return false;
    }
}
