package com.velranex.trackd.Support;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.Realm.RealmModules.UsersRealm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLiteOpenHelper over the currentuser, users and schedulestable tables. Every synchronized
 * method locks this instance, so calls through one helper run one at a time. Several user lookups
 * are answered by UsersRealm instead of SQLite.
 */
public class TrakdDB extends SQLiteOpenHelper {

    public synchronized HashMap<String, String> getCurrentUserInfo(String siteid, String userid){
        HashMap<String, String> values = new HashMap<>();
        // Only rows whose permissions value is one of these five strings are read. A user with any
        // other value gets an empty map.
        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND (permissions ='fieldviewer' OR permissions ='false' OR permissions ='viewer' OR permissions ='siteadminfielduser' OR permissions ='siteadmin')";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            // A null siteid or userid makes the bind throw. The exception is caught, so an empty
            // map is returned.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    // Columns are read by position, so this depends on the currentuser column
                    // order. With several matching rows, each put overwrites the last, so the
                    // final row wins.
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsViewer(String siteid, String userid){

        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? " +
                "AND permissions ='viewer'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    // For a viewer, the viewer columns 6 and 7 are returned under the same keys
                    // the field-user lookup fills from columns 4 and 5. Callers can then read
                    // "alldeptaccess" and "departments" whatever the role.
                    values.put("alldeptaccess",cursor.getString(6));
                    values.put("departments",cursor.getString(7));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    public synchronized void updateCombinedDeptsFieldUser(String siteId,String combine){
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets combinedDepts on every currentuser row of the site, whatever its userid.
        String sql="UPDATE currentuser SET combinedDepts=? where siteid=?";
        try{
            db.execSQL(sql, new Object[]{combine, siteId});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized HashMap<String, String> getCurrentUserPermDeptsfieldViewer(String siteid, String userid){
        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND" +
                " permissions ='fieldviewer'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("combined",cursor.getString(8));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }


    public synchronized HashMap<String, String> getCurrentUserPermDeptsfielduser(String siteid, String userid){

        HashMap<String, String> values = new HashMap<>();

        String selectQuery = "SELECT  * FROM currentuser WHERE userid=?" + " AND siteid = ? AND " +
                "permissions ='false'";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{userid, siteid});
            if(cursor.moveToFirst()){
                do{
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }


    public synchronized String getSiteperms(String siteid){
        String siteUserid="";
        String selectQuery = "SELECT  * FROM currentuser WHERE " +
                  " siteid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{siteid});
            if(cursor.moveToFirst()){
                do{
                    // Returns column 2 of the last row for the site, the same column
                    // getcurrentuserPerm exposes as "isissuer". Returns "" when the site has no
                    // row.
                    siteUserid=cursor.getString(2);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserid;
    }


    public synchronized String getcurrentuserId(){
        String siteUserid=null;
        String selectQuery = "SELECT  * FROM currentuser";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                do{
                    // Returns column 0 of the last row, or null when currentuser is empty.
                    siteUserid=cursor.getString(0);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserid;
    }


    public synchronized JSONArray getcurrentuserSiteIds(){
        org.json.JSONArray siteUserids = new org.json.JSONArray();
        String selectQuery = "SELECT  * FROM currentuser";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                do{
                    // String concatenation turns a null site id into the text "null". A site id is
                    // listed once per row that holds it.
                    siteUserids.put(""+cursor.getString(1));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return siteUserids;
    }

    public synchronized HashMap<String, String> getcurrentuserPerm(String siteid){
        String selectQuery = "SELECT  * FROM currentuser where siteid=?";

        SQLiteDatabase db = this.getReadableDatabase();
        HashMap<String, String> values = new HashMap<>();
        try{
            Cursor cursor = db.rawQuery(selectQuery, new String[]{siteid});
            if(cursor.moveToFirst()){
                do{

                    // With several rows for the site, each key holds the value from the last row.
                    values.put("isissuer",cursor.getString(2));
                    values.put("name",cursor.getString(3));
                    values.put("alldeptaccess",cursor.getString(4));
                    values.put("departments",cursor.getString(5));
                    values.put("alldeptaccessviewer",cursor.getString(6));
                    values.put("departmentsviewer",cursor.getString(7));
                    values.put("combined",cursor.getString(8));
                    values.put("siteAdminDepartments",cursor.getString(9));
                    values.put("alldeptsiteadmin",cursor.getString(10));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }




    public String deleteAllPermsCurrentUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The result is always "yes", even when the delete throws.
            db.execSQL("DELETE from currentuser");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }




    public synchronized void insertUsersTableNew(ArrayList<HashMap<String, String>> maplist){
        SQLiteDatabase database = this.getWritableDatabase();
        // All rows are inserted in one transaction through one compiled statement. clearBindings
        // resets the parameters between rows. bindString throws on a null value, which ends the
        // loop at that row.
        database.beginTransaction();
        SQLiteStatement stmtObj = database.compileStatement(
                "INSERT INTO users (userid,siteid,name,permissions,departments,access,viewerdepartments,vieweraccess" +
                ",isuserfielduser) VALUES (?,?,?,?,?,?,?,?,?)");
        try{
            int num = maplist.size();
            for(int i = 0; i < num;i++) {
                HashMap<String, String> values=maplist.get(i);
                stmtObj.bindString(1, values.get("userid"));
                stmtObj.bindString(2, values.get("siteid"));
                stmtObj.bindString(3, values.get("name"));
                stmtObj.bindString(4, values.get("permissions"));
                stmtObj.bindString(5, values.get("departments"));
                stmtObj.bindString(6, values.get("access"));
                stmtObj.bindString(7,values.get("viewerdepartments"));
                stmtObj.bindString(8,values.get("vieweraccess"));
                stmtObj.bindString(9,values.get("isuserfielduser"));
                stmtObj.execute();
                stmtObj.clearBindings();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }



    public synchronized void insertUserstable(HashMap<String, String> queryValues){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userid", queryValues.get("userid"));
        values.put("siteid", queryValues.get("siteid"));
        // name is trimmed before storing. The other values are stored as given, and null values
        // become NULL columns.
        values.put("name", queryValues.get("name").trim());
        values.put("permissions", queryValues.get("permissions"));
        values.put("departments", queryValues.get("departments"));
        values.put("access", queryValues.get("access"));
        values.put("viewerdepartments",queryValues.get("viewerdepartments"));
        values.put("vieweraccess",queryValues.get("vieweraccess"));
        values.put("isuserfielduser",queryValues.get("isuserfielduser"));
        try {
            db.insert("users", null, values);
        }catch(Exception e){
            e.printStackTrace();
        }
    }



    public synchronized void removeWebDeletedUsers(ArrayList<String> editedList){
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<editedList.size();i++){
            // quotes are doubled so that an id cannot end the SQL string literal
            sb.append("'"+String.valueOf(editedList.get(i)).replace("'", "''")+"',");
        }
        // Drops the trailing comma left by the loop, so "'a','b'," becomes "'a','b'".
        String substring = (""+sb).substring(0, (""+sb).length() - 1);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every user, on every site, whose id is not in the given list.
        String sql = "DELETE  FROM users where userid  not in("+substring+")";
        try{
            db.execSQL(sql);
            Log.i("editedlist","trueusers");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answered by UsersRealm. The lock on this instance only orders the call with the other
     * synchronized methods.
     */
    public synchronized HashMap<String, String> getUsersMap(){
        return new UsersRealm().getUsersMap();
    }

    public synchronized String getUsersname(String userid){
        return new UsersRealm().getUsersname(userid);
    }

    /**
     * Returns true when at least one row matches. Any permissions value containing the digit 6 is
     * excluded, and departments is a substring match, so deptid "4" also matches a departments
     * value containing "14".
     */
    public  synchronized boolean getUsersWithSiteIdDeptIdUserId(String siteid, String deptid, String userid){
        boolean containsForm = false;
        ArrayList<HashMap<String,String>> list = new ArrayList<>();
        String query = "SELECT * FROM users where siteid=?" + " AND userid =? AND permissions NOT LIKE '%6%' AND (access='true' OR departments LIKE ?)";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, userid, "%"+deptid+"%"});
            if(cursor.moveToFirst()){
                containsForm = true;
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return containsForm;
    }

    public  synchronized int getUsersWithSiteIdDeptIdCOUNT(String siteid, String deptid){
        return new UsersRealm().getUsersWithSiteIdDeptIdCOUNT(siteid, deptid);
    }

    public synchronized String getFieldUserPermOfSite(String siteid, String userid) {
        String perm="";
        // userid is matched as a substring, so "12" also matches "123". The access column (5) of
        // the last matching row is returned, or "" when none match.
        String query = "SELECT * FROM users where siteid=?"+" AND permissions NOT LIKE '%6%' AND (userid LIKE ? )";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, "%"+userid+"%"});
            if(cursor.moveToFirst()){
                do{
                    perm=cursor.getString(5);
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  perm;
    }

    public synchronized ArrayList<HashMap<String,String>> getUsersWithSiteId(String siteid){
       return new UsersRealm().getUsersWithSiteId(siteid);
    }

    public synchronized ArrayList<HashMap<String,String>> getUsersWithSiteIdDeptId(String siteid, String deptid){
        return new UsersRealm().getUsersWithSiteIdDeptId(siteid, deptid);
    }

    public  synchronized Set<String> getUsersCount(String sessionuserid){
        HashMap<String, String> values = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Set<String> usersname = new HashSet<>();

        try{
            // Only users whose permissions value is exactly '4' are collected, excluding the
            // session user. A null sessionuserid throws inside the try, so the set built so far is
            // returned.
            Cursor cursor = db.rawQuery("SELECT * FROM users where permissions='4'", null);
            if(cursor.moveToFirst()){
                do{
                    if (!sessionuserid.equals(cursor.getString(0))){
                        usersname.add(cursor.getString(0));
                        Log.i("uniqueusersnames",""+cursor.getString(0));
                    }
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return usersname;
    }

    public  synchronized Set<String> getUsersForRepeat(JSONArray siteids,JSONArray deptids,String currentuserid){
        Set<String> useraccess = new HashSet<>();
        Set<String> usersname = new HashSet<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String conQ="";
        ArrayList<String> deptArgs = new ArrayList<>();
        for (int i=0;i<deptids.length();i++){
            try {
                // The pattern and its " OR departments LIKE ?" clause are added together after
                // getString succeeds. An element that cannot be read therefore adds neither, and
                // the placeholders stay in step with the arguments.
                deptArgs.add("%"+deptids.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int j=0;j<siteids.length();j++){
            try {
                ArrayList<String> args = new ArrayList<>();
                args.add(siteids.getString(j));
                args.addAll(deptArgs);
                // The same department clause and patterns are reused for every site. The site id
                // is bound first because its placeholder comes before the LIKE placeholders. One
                // query runs per site, and the set drops a user id found under more than one site.
                Cursor cursor = db.rawQuery("SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true'"+conQ+")", args.toArray(new String[0]));
                if(cursor.moveToFirst()){
                    do{
                        if (!(currentuserid.equals(cursor.getString(0)))) {
                            usersname.add(cursor.getString(0));
                        }
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return usersname;
    }

    /**
     * Returns the user ids other than currentuserid. A failed query leaves the set empty.
     */
    public  synchronized Set<String> getUsersCountDeptid(String siteid, JSONArray deptidjarray, String currentuserid){
        Set<String> usersname = new HashSet<>();
        Set<String> users = new HashSet<>();
        String conQ="";
        ArrayList<String> args = new ArrayList<>();
        args.add(siteid);
        for (int i=0;i<deptidjarray.length();i++){
            try {
                args.add("%"+deptidjarray.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String query = "SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true' "+conQ+")";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if(cursor.moveToFirst()){
                do{
                    if(!currentuserid.equals(cursor.getString(0))) {
                        users.add(cursor.getString(0));
                        usersname.add(cursor.getString(2));
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }

        return  users;
    }


    /**
     * The result starts with currenttededitfeed when it has entries, otherwise with the values of
     * alreadyselectedusers. The UsersRealm matches are then appended after them.
     */
    public  synchronized ArrayList<Peoplemodel> getFilteredusers(Set<String> siteidsarray,Set<String> deptidsarray, String currentuserid,
                                                                 Set<String> alreadyselecteduserid, HashMap<String,Peoplemodel> alreadyselectedusers,ArrayList<Peoplemodel> currenttededitfeed) {
        ArrayList<Peoplemodel> filteredpeopledata = new ArrayList<>();
        ArrayList<String> viewerpeopleusersids = new ArrayList<>();
        ArrayList<String> fieldpeopleusersids = new ArrayList<>();
        String conQ="";
        if (currenttededitfeed !=null){
            if (currenttededitfeed.size()>0){
                filteredpeopledata.addAll(currenttededitfeed);
            }else {
                for(Peoplemodel value: alreadyselectedusers.values()) {
                    filteredpeopledata.add(value);
                }
            }
        }
        else {
            for(Peoplemodel values: alreadyselectedusers.values()) {
                filteredpeopledata.add(values);
            }
        }

        StringBuilder sbWhom = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        if (alreadyselecteduserid !=null){
            if (alreadyselecteduserid.size()>0){
                Iterator<String> iterator = alreadyselecteduserid.iterator();
                while (iterator.hasNext()){
                    sb.append("'"+iterator.next()+"',");
                }
                sb = new StringBuilder(sb.toString().substring(0, sb.toString().length()-1));
            }
        }

        Iterator<String> itr2 = siteidsarray.iterator();
        while(itr2.hasNext()) {
            sbWhom.append("'"+itr2.next()+"',");
        }
        sbWhom = new StringBuilder(sbWhom.toString().substring(0, sbWhom.toString().length()-1));
        try {
            Iterator<String> dept = deptidsarray.iterator();
            while (dept.hasNext()){
                try {
                    conQ=conQ+"OR departments LIKE '%"+dept.next()+"%'";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            filteredpeopledata.addAll(new UsersRealm().getFilteredusers(siteidsarray,deptidsarray,alreadyselecteduserid,currentuserid));
        }catch(Exception e){
            e.printStackTrace();
        }
        return  filteredpeopledata;
    }


    public  synchronized ArrayList<Peoplemodel> getusersAddparticipants(String currentuserid,
                                                                        Set<String> alreadyselecteduserid, HashMap<String,Peoplemodel> alreadyselectedusers) {
        ArrayList<Peoplemodel> filteredpeopledata = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (alreadyselecteduserid !=null){
            if (alreadyselecteduserid.size()>0){
                Iterator<String> iterator = alreadyselecteduserid.iterator();
                while (iterator.hasNext()){
                    sb.append("'"+iterator.next()+"',");
                }
                sb = new StringBuilder(sb.toString().substring(0, sb.toString().length()-1));

            }
        }

        return  new UsersRealm().getusersAddparticipants(currentuserid,alreadyselecteduserid,alreadyselectedusers);
    }



    public synchronized Peoplemodel getUserSites(String userids){
        Peoplemodel allpeopledata = new Peoplemodel();
        Peoplemodel filteredpeopledata = new Peoplemodel();
        return new UsersRealm().getUserSites(userids);

    }

    public  synchronized ArrayList<Peoplemodel> getAllUserSites(JSONArray userids){
        ArrayList<Peoplemodel> allpeopledata = new ArrayList<>();
        return new UsersRealm().getAllUserSites(userids);
    }


    public  synchronized ArrayList<Peoplemodel> getAllusersmodelbyid(Set<String> userids){
        ArrayList<Peoplemodel> allpeopledata = new ArrayList<>();
        return new UsersRealm().getAllusersmodel(userids);
    }

    public  synchronized ArrayList<Peoplemodel> getAllusersforUsersfragment(String currentuserid){

        return new UsersRealm().getAllusersforUsersfragment(currentuserid);
    }

    public  synchronized HashMap<String,String> getAllusersforUserspage(String currentuserid){
        HashMap<String,String> allpeopledata = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();

        try{
            Cursor cursor = db.rawQuery("SELECT * FROM users where permissions NOT LIKE '%6%' ", null);
            if(cursor.moveToFirst()){
                do{
                    Peoplemodel filteredpeopledata = new Peoplemodel();
                    if(!currentuserid.equals(cursor.getString(0))) {
                        // The map is keyed by name (column 2) and maps to user id. Two users with
                        // the same name keep only the id read last.
                        allpeopledata.put(cursor.getString(2),cursor.getString(0));}
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return allpeopledata;
    }

    public synchronized HashMap<String,String> getUsersAssignpage(String siteid, JSONArray deptarray,
                                 String currentuserid){
        HashMap<String, String> values = new HashMap<>();
        String conQ="";
        ArrayList<String> args = new ArrayList<>();
        args.add(siteid);
        for (int i=0;i<deptarray.length();i++){
            try {
                args.add("%"+deptarray.getString(i)+"%");
                conQ=conQ+" OR departments LIKE ?";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String query = "SELECT * FROM users where siteid=?" + " AND permissions NOT LIKE '%6%' AND (access='true'"+conQ+")";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, args.toArray(new String[0]));
            if(cursor.moveToFirst()){
                do{
                    if (!currentuserid.equals(cursor.getString(0))){
                        // Keyed by name, so users sharing a name collapse to the last id read. An
                        // empty deptarray leaves only the access='true' condition.
                        values.put(cursor.getString(2),cursor.getString(0));}
                }while (cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  values;
    }



    public String deleteAllUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The result is always "yes", even when the delete throws.
            db.execSQL("DELETE from users");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "yes";
    }



    public  synchronized String getscheduleDetails(String shcid){
        // Returns "0" when no schedule row matches, otherwise column 1 of the last matching row.
        String details="0";
        String query = "SELECT * FROM schedulestable where scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{shcid});
            if(cursor.moveToFirst()){
                do{
                    details=cursor.getString(1);
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  details;
    }


    public synchronized JSONObject getscheduleDeptid(String siteid,String shcid){
        JSONObject deptid=new JSONObject();
        String query = "SELECT * FROM schedulestable where siteid=? AND scheduleid = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            Cursor cursor = db.rawQuery(query, new String[]{siteid, shcid});
            if(cursor.moveToFirst()){
                do{
                    // Column 5 is parsed as JSON. If several rows match, the last one parsed wins.
                    // A parse failure is caught, so the object from an earlier row, or an empty
                    // one, is returned.
                    deptid=new JSONObject(cursor.getString(5));
                }while(cursor.moveToNext());
            }
            cursor.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return  deptid;
    }






}
