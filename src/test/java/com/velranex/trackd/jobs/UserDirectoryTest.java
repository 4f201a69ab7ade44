package com.velranex.trackd.jobs;

import static com.velranex.trackd.jobs.Background.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.velranex.trackd.DataModels.Peoplemodel;
import com.velranex.trackd.R;

import com.velranex.trackd.MessagingNew.NewGroup;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.Workflow.viewModel.workflowViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The client's users, synced from the server at login, as the messaging and workflow pickers offer them. */
@RunWith(RobolectricTestRunner.class)
public class UserDirectoryTest extends JobTest {

    @Test
    public void theClientsUsersFillTheMessagingAndWorkflowPickers() {
        TestSupport.login("9000000001", "1111");
        Activity picker = TestSupport.open(new Intent(app(), NewGroup.class));
        ListView list = picker.findViewById(R.id.lvusers_newgroup);
        List<String> people = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Peoplemodel p = (Peoplemodel) list.getAdapter().getItem(i);
            people.add(p.getName() + " (" + p.getSitenames() + ")");
        }
        // Everyone but Ravi who is not an issuer, with the names of the sites Ravi knows.
        assertEquals(List.of("Arjun Rao (Harbour View Hotel)", "Kiran Das (Harbour View Hotel , null)",
                "Leela Menon (Harbour View Hotel)", "Priya Shah (Harbour View Hotel)"), people);
        assertTrue(TestSupport.allText(picker.getWindow().getDecorView()).contains("Users - 4"));

        // The next step of a workflow goes to Housekeeping on site S1: its field users.
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> user : new workflowViewModel("65d000000000000000000001").checkForUsersInNextStep("65c300000000000000000001")) {
            names.add(user.get("name"));
        }
        assertEquals("Any User", names.get(0));
        assertTrue(names.toString(), names.containsAll(List.of("Ravi Kumar", "Kiran Das", "Leela Menon")));
        assertFalse(names.toString(), names.contains("Meera Nair"));
    }
}
