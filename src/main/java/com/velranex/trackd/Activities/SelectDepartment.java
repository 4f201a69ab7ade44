/*
 * Shows a searchable list of departments and returns the one tapped to the calling activity. The
 * result is a RESULT_OK intent carrying the department's name, id and isComp value. onCreate reads
 * the issue settings from preferences into alldeptstrue and allowedDepartments. It then fills
 * deptList from the local database, choosing by the stored user type and, for that type, the
 * user's permissions. loadDepartments keeps only departments that have users at the current site
 * and that pass those settings. The toolbar search field filters the adapter as the text changes,
 * and updateSearchviews switches the toolbar between title mode and search mode.
 */
package com.velranex.trackd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velranex.trackd.Adapter.DeptListAdapter;
import com.velranex.trackd.DataModels.Department;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartment extends AppCompatActivity {

    TextView title;
    private Global global;
    private RelativeLayout rl_container;
    private ListView lv_departments;
    private ArrayList<Department> deptList;
    private TextView tvnodepartments;
    String navigate;
    EditText etToolbarSearch;
    ImageView ivToolbarBack, ivToolbarSearch, ivToolbarSearchCancel;
    private DeptListAdapter adapter;
    Toolbar toolbar;
    LinearLayout parent;
    /**
     * Holds the rows of the latest getAllDepartments call before loadDepartments turns them into
     * Department objects.
     */
    ArrayList<HashMap<String, String>> deptdataList = new ArrayList<HashMap<String, String>>();
    /**
     * Department ids from the "issueRaisedDepts" setting. It is null when the setting object lacks
     * that key, and empty when the stored JSON cannot be parsed.
     */
    JSONArray allowedDepartments;

    RelativeLayout rlToolbarBack;

    /**
     * Passed to loadDepartments to tell which branch of onCreate supplied the rows.
     */
    int issuer = 1, fielduser = 2;

    /**
     * Set from the "allDepts" setting. When true, loadDepartments adds every department that has
     * users, without checking allowedDepartments.
     */
    boolean alldeptstrue = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_department);

        global = new Global(SelectDepartment.this);

        parent = (LinearLayout) findViewById(R.id.parent);
        // Has to run before setSupportActionBar and before the listeners further down, because it
        // assigns toolbar and the search views they use.
        setupToolbar();
        setSupportActionBar(toolbar);

        // This is the same view that setupToolbar stores in rlToolbarBack. A view keeps a single
        // click listener, so the listener set later in onCreate, which calls backPressed, replaces
        // this one.
        RelativeLayout rellayListener = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);
        rl_container = (RelativeLayout) findViewById(R.id.container);
        rellayListener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // The default is an empty JSON array, so optJSONObject(0) returns null and an empty
            // object stands in. That gives allDepts false and a null allowedDepartments.
            JSONObject issettings = new JSONArray(Global.appPref.getString("issueSettings", "" + new JSONArray())).optJSONObject(0);
            if (issettings == null)
                issettings = new JSONObject();

            alldeptstrue = issettings.optBoolean("allDepts");
            allowedDepartments = issettings.optJSONArray("issueRaisedDepts");
        } catch (JSONException e) {
            allowedDepartments = new JSONArray();
            e.printStackTrace();
        }

        title = (TextView) findViewById(R.id.menuSelected);
        title.setText(String.format(getResources().getString(R.string.selectdept), Global.globalization("department")));

        title.setTypeface(global.typefacebold);

        global = new Global(SelectDepartment.this);

        try {
            // A missing extras bundle throws here and is caught, which leaves navigate null.
            navigate = getIntent().getExtras().getString("navigate");
        } catch (Exception e) {
            e.printStackTrace();
        }


        tvnodepartments = (TextView) findViewById(R.id.nodepartment);
        lv_departments = (ListView) findViewById(R.id.lvDepartment);
        tvnodepartments.setVisibility(View.GONE);
        lv_departments.setVisibility(View.GONE);
        try {
            deptList = new ArrayList<>();

            // With usertype "true" and userid "1", no branch below adds anything, so deptList
            // stays empty and the no-department text is shown.
            if (Global.loginPref.getString("usertype", "nil").equals("true")) {

                if (!Global.loginPref.getString("userid", "1").matches("1")) {
                    HashMap<String, String> userperm = Global.trakdDB.getcurrentuserPerm(global.getSiteId());
                    String departments = userperm.get("departments");


                    // The permission's "departments" value is parsed as a JSON array of department
                    // ids.
                    JSONArray issuedepartments = new JSONArray(departments);

                    // Full access still goes through loadDepartments, so the user-count and
                    // settings checks apply to it.
                    if (userperm.get("alldeptaccess").equals("true")) {

                        deptdataList = Global.trakdDB.getAllDepartments();

                        loadDepartments(deptdataList, issuer);

                    } else {
                        if (issuedepartments.length() > 0) {

                            // Each permitted id is looked up on its own, and ids with no matching
                            // row are skipped. This path bypasses loadDepartments, so neither the
                            // site user count nor the issue settings filter these departments.
                            for (int i = 0; i < issuedepartments.length(); i++) {

                                ArrayList<HashMap<String, String>> department = Global.trakdDB.getDepartment(issuedepartments.getString(i));
                                if (department.isEmpty())
                                    continue;

                                Department dept = new Department();

                                dept.setdeptid(department.get(0).get("deptid"));
                                dept.setdeptName(department.get(0).get("deptname"));
                                dept.setIsComp(department.get(0).get("isComp"));
                                dept.setCurrentdept("no");
                                dept.setIsEnabled(department.get(0).get("enabled"));

                                deptList.add(dept);


                            }

                        } else {
                            // An empty permission list is handled like full access.
                            deptdataList = Global.trakdDB.getAllDepartments();
                            loadDepartments(deptdataList, issuer);


                        }
                    }


                }


            } else {

                deptdataList = Global.trakdDB.getAllDepartments();

                loadDepartments(deptdataList, fielduser);
            }

            // Disabled departments are removed only after every branch has filled the list, and
            // only when it has entries.
            if (deptList != null && deptList.size() > 0) {
                deptList = SupportMethods.removeDisabledDepartments(deptList);
            }

            // An empty list shows the message and never creates an adapter, which leaves adapter
            // null for the search handlers below.
            if (deptList.size() == 0) {
                tvnodepartments.setVisibility(View.VISIBLE);
                lv_departments.setVisibility(View.GONE);
            } else {
                lv_departments.setVisibility(View.VISIBLE);
                adapter = new DeptListAdapter(SelectDepartment.this, deptList);
                lv_departments.setAdapter(adapter);

                lv_departments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                        // The tapped item is read from the ListView's adapter rather than from
                        // deptList, so it comes from whatever the adapter is currently presenting
                        // after a search filter.
                        Department dept = (Department) parent.getAdapter().getItem(postion);
                        Intent intent = new Intent();
                        intent.putExtra("deptName", dept.getdeptName());
                        intent.putExtra("deptId", dept.getdeptid());
                        intent.putExtra("isComp", dept.getIsComp());
                        // The caller receives the department through the result intent, and
                        // finish() returns control to it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        etToolbarSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null when no departments were found, so typing then has no
                // effect.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rlToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        ivToolbarSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This call shows the search field and hides the title.
                updateSearchviews(View.VISIBLE, View.GONE);
            }
        });

        ivToolbarSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text and running an empty filter restores the full list before the
                // search views are hidden.
                etToolbarSearch.setText("");
                if (adapter != null)
                    adapter.getFilter().filter("");
                updateSearchviews(View.GONE, View.VISIBLE);
            }
        });

    }


    /**
     * Unlike onBackPressed, this closes the screen without the left-to-right transition.
     */
    public void backPressed() {
        finish();
    }

    /**
     * The first argument is the visibility for the back arrow, search field and cancel icon. The
     * second is for the title and search icon. A first argument of View.VISIBLE also switches to the shadow
     * background.
     */
    public void updateSearchviews(int searchVisibility, int titleVisibility) {
        if (searchVisibility == View.VISIBLE)
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_bottom_shadow));
        else
            toolbar.setBackground(getResources().getDrawable(R.color.pazopurple));

        ivToolbarBack.setVisibility(searchVisibility);
        title.setVisibility(titleVisibility);
        etToolbarSearch.setVisibility(searchVisibility);
        ivToolbarSearchCancel.setVisibility(searchVisibility);
        ivToolbarSearch.setVisibility(titleVisibility);
    }


    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_selectlocation);

        rlToolbarBack = (RelativeLayout) toolbar.findViewById(R.id.rellaylistener);

        ivToolbarSearch = toolbar.findViewById(com.pazoinc.app.R.id.iv_searchicon);
        ivToolbarSearchCancel = toolbar.findViewById(com.pazoinc.app.R.id.iv_searchcancelicon);
        ivToolbarBack = toolbar.findViewById(com.pazoinc.app.R.id.bckarowblack);
        etToolbarSearch = toolbar.findViewById(com.pazoinc.app.R.id.et_searchtext);
    }

    /**
     * Adds to deptList, and never clears it, one Department per row whose department has at least
     * one user at the current site. When alldeptstrue is false, the row must also be listed in
     * allowedDepartments. Each department's "current" flag is set to "no".
     */
    public void loadDepartments(ArrayList<HashMap<String, String>> deptdataList, int usertype) {
        if (alldeptstrue) {
            for (HashMap<String, String> deptmnames : deptdataList) {
                if (Global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), deptmnames.get("deptid")) > 0) {
                    Department department = new Department();
                    department.setdeptid(deptmnames.get("deptid"));
                    department.setdeptName(deptmnames.get("deptname"));
                    department.setIsComp(deptmnames.get("isComp"));
                    department.setIsEnabled(deptmnames.get("enabled"));
                    department.setCurrentdept("no");
                    deptList.add(department);
                }
            }
        } else {
            for (HashMap<String, String> deptmnames : deptdataList) {

                // In this branch alldeptstrue is false, so the "|| alldeptstrue" term never holds.
                // Only ids found in allowedDepartments pass, and a null allowedDepartments adds
                // nothing.
                if (Global.trakdDB.getUsersWithSiteIdDeptIdCOUNT(global.getSiteId(), deptmnames.get("deptid")) > 0) {

                    // The id is compared with each entry of allowedDepartments.
                    if ((allowedDepartments != null && isAllowedDepartment(deptmnames.get("deptid"))) || alldeptstrue) {
                        Department department = new Department();
                        department.setdeptid(deptmnames.get("deptid"));
                        department.setdeptName(deptmnames.get("deptname"));
                        department.setIsComp(deptmnames.get("isComp"));
                        department.setIsEnabled(deptmnames.get("enabled"));
                        department.setCurrentdept("no");

                        deptList.add(department);
                    }
                }
            }
        }
    }


    /**
     * Linear scan with string equality. For example, allowed ids ["3","7"] return true for "7" and
     * false for "5", and a number 7 in the array also matches "7" because optString converts it.
     */
    private boolean isAllowedDepartment(String deptid) {
        for (int i = 0; i < allowedDepartments.length(); i++) {
            if (allowedDepartments.optString(i).equals(deptid))
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These two calls tell Global when this screen comes to the front and when it leaves the
        // front.
        Global.setAppStateForeground(SelectDepartment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Global.setAppStateBackground(SelectDepartment.this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The transition is overridden right after finish() so that this exit uses the
        // left-to-right animation.
        finish();
        overridePendingTransition(R.anim.ltor, R.anim.rtol);
        super.onBackPressed();
    }
}
