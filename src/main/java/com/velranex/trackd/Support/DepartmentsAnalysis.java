package com.velranex.trackd.Support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The department filter of the dashboard ("DEPTFILTER"): per site id the chosen departments,
 * siteId + "firsttime", and "actualdepts", the departments the user may see on the site.
 */
public class DepartmentsAnalysis {

    private final Global global;
    private final SharedPreferences deptpref;

    public DepartmentsAnalysis(Global global, Context context) {
        this.global = global;
        this.deptpref = context.getSharedPreferences("DEPTFILTER", Context.MODE_PRIVATE);
    }

    /**
     * The departments of the user's permission row for the site: all of them with all-department
     * access in the role held, otherwise the row's combined list.
     */
    Set<String> userDepartments() {
        HashMap<String, String> perm = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
        String role = perm.get("isissuer") != null ? perm.get("isissuer") : "";
        boolean all = false;
        if (role.equals("false") || role.equals("fieldviewer") || role.equals("siteadminfielduser")) {
            all = "true".equals(perm.get("alldeptaccess"));
        }
        if (role.equals("viewer") || role.equals("fieldviewer")) {
            all = all || "true".equals(perm.get("alldeptaccessviewer"));
        }
        if (role.equals("siteadmin") || role.equals("siteadminfielduser")) {
            all = all || "true".equals(perm.get("alldeptsiteadmin"));
        }
        if (all) {
            return Global.trakdDB.getAllDepartmentsSet();
        }
        Set<String> departments = new HashSet<>();
        try {
            JSONArray combined = new JSONArray(perm.get("combined") != null ? perm.get("combined") : "[]");
            for (int i = 0; i < combined.length(); i++) {
                departments.add(combined.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return departments;
    }

    /** On the first visit of a site an empty filter is filled with the user's departments. */
    public void CheckDeptsFirstLogin() {
        String site = global.getSiteId();
        Set<String> allowed = userDepartments();
        SharedPreferences.Editor editor = deptpref.edit();
        Set<String> chosen = deptpref.getStringSet(site, new HashSet<String>());
        if (deptpref.getString(site + "firsttime", "yes").equals("yes") && chosen.isEmpty()) {
            editor.putStringSet(site, allowed);
            editor.putString(site + "firsttime", "no");
        }
        editor.putStringSet("actualdepts", allowed);
        editor.commit();
    }

    /**
     * After new permissions arrive: departments the user lost leave the site's filter; an
     * emptied filter takes all of the user's departments.
     */
    public void RefreshUserDepartments() {
        String site = global.getSiteId();
        Set<String> allowed = userDepartments();
        Set<String> chosen = new HashSet<>(deptpref.getStringSet(site, new HashSet<String>()));
        chosen.retainAll(allowed);
        if (chosen.isEmpty()) {
            chosen = allowed;
        }
        deptpref.edit().putStringSet(site, chosen).putStringSet("actualdepts", allowed).commit();
    }
}
