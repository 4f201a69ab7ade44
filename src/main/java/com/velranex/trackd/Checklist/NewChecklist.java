package com.velranex.trackd.Checklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velranex.trackd.Drafts.NewChecklistDraft;
import com.velranex.trackd.R;

/**
 * The plain checklist screen: the draft screen without saving drafts to the server. Its callers
 * (ScheduleLocations, AdhocLocations, MapsActivity, the document quiz in DocsViewer) give the same
 * extras as for NewChecklistDraft, minus the draft ones, so those get the values of a new
 * checklist before the draft screen reads them.
 */
public class NewChecklist extends NewChecklistDraft {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A plain checklist is always a new report: it is stored in reportstable.
        if (intent.getStringExtra("drafttype") == null) {
            intent.putExtra("drafttype", "new");
        }
        // The document quiz names the department "departmentId".
        if (intent.getStringExtra("deptId") == null && intent.getStringExtra("departmentId") != null) {
            intent.putExtra("deptId", intent.getStringExtra("departmentId"));
        }
        // Without a slot the checklist is not tied to one, as with scheduletype "1".
        if (intent.getStringExtra("slotId") == null && intent.getStringExtra("scheduletype") == null) {
            intent.putExtra("scheduletype", "1");
        }
        super.onCreate(savedInstanceState);
        View savedraft = findViewById(R.id.savedraft);
        if (savedraft != null) {
            savedraft.setVisibility(View.GONE);
        }
    }

    public static String getMimeType(String url) {
        return NewChecklistDraft.getMimeType(url);
    }
}
