package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velranex.trackd.Issues.IssueConversation;
import com.velranex.trackd.R;
import com.velranex.trackd.ServicesJobIntent.SyncServiceJobIntent;
import com.velranex.trackd.TestSupport;
import com.velranex.trackd.TicketingModule.Closed_tickets;
import com.velranex.trackd.TicketingModule.CreateTicket;
import com.velranex.trackd.TicketingModule.TicketList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tickets: the ticket list is reached by its intent (nothing in the app opens it); a ticket is
 * raised from it, synced, listed as open and opened as a ticket thread; closed tickets have their
 * own list.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest extends JobTest {

    static Activity openTicketList() {
        Activity list = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TicketList.class));
        TextView error = list.findViewById(R.id.errorlist);
        ListView rows = list.findViewById(R.id.lvtickets);
        TestSupport.waitFor("the tickets to load", () -> rows.getAdapter() != null || error.getText().length() > 0);
        return list;
    }

    @Test
    public void raiseATicketThenItIsListedOpenAndOpensAsATicketThread() {
        TestSupport.login("9000000001", "1111");
        Background.runJobs();
        Activity list = openTicketList();
        assertEquals("No Ticket here", ((TextView) list.findViewById(R.id.errorlist)).getText().toString());

        TestSupport.click(list, R.id.fabcreateTicket);
        Activity create = TestSupport.next(list);
        assertEquals(CreateTicket.class, create.getClass());

        TestSupport.click(create, R.id.picone);
        TestSupport.latestDialog().findViewById(R.id.btncamera).performClick();
        Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.latestToast(), !"Unable to save the photo".equals(TestSupport.latestToast()));

        TestSupport.click(create, R.id.btnsubmitticket);
        assertEquals("Please enter a description", TestSupport.latestToast());
        assertTrue(!create.isFinishing());

        TestSupport.type(create, R.id.etDescription, "Projector in meeting room is broken");
        TestSupport.click(create, R.id.btnsubmitticket);
        assertEquals("Ticket has been submitted", TestSupport.latestToast());
        assertTrue(create.isFinishing());
        assertTrue("the app queued no upload", Background.pendingJobs().contains(SyncServiceJobIntent.class.getName()));
        Background.runJobs();

        list = openTicketList();
        ListView rows = list.findViewById(R.id.lvtickets);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String shown = TestSupport.allText(rows);
        assertTrue(shown, shown.contains("Projector in meeting room is broken"));
        assertTrue(shown, shown.contains("Open"));

        shadowOf(rows).performItemClick(0);
        Intent thread = shadowOf(list).getNextStartedActivity();
        assertEquals(IssueConversation.class.getName(), thread.getComponent().getClassName());
        assertEquals("true", thread.getStringExtra("ticket"));
        Activity conversation = TestSupport.open(thread);
        assertEquals("Ticket", ((TextView) conversation.findViewById(R.id.menuSelected)).getText().toString());
    }

    @Test
    public void closedTicketsHaveTheirOwnList() {
        TestSupport.login("9000000001", "1111");
        Activity list = openTicketList();
        shadowOf(list).clickMenuItem(R.id.action_View_Closed_Issues);
        Activity closed = TestSupport.next(list);
        assertEquals(Closed_tickets.class, closed.getClass());
        ListView rows = closed.findViewById(R.id.lvticketsclosed);
        TestSupport.waitFor("the closed tickets", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String shown = TestSupport.allText(rows);
        assertTrue(shown, shown.contains("Printer out of toner"));
    }
}
