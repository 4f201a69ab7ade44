package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velranex.trackd.Activities.BarcodeScannerActivity;
import com.velranex.trackd.R;
import com.velranex.trackd.Stocks.StockInwardOutwardActivity;
import com.velranex.trackd.Stocks.StocksListActivity;
import com.velranex.trackd.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stock inward and outward: the dashboard's stock button scans the store room's code, the items
 * kept there are listed, items are added by their barcode and the quantities moved in or out are
 * stored by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StocksTest extends JobTest {
    static final String STORE_ROOM = "65c500000000000000000003";
    static final String FLOOR_CLEANER = "8901000000011";
    static final String GLOVES = "8901000000028";

    /** The scanner screen the activity opened, answered with a scanned code. */
    static void scan(Activity from, String code) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TestSupport.waitFor("the scanner", () -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(BarcodeScannerActivity.class.getName(), started[0].intent.getComponent().getClassName());
        shadow.receiveResult(started[0].intent, Activity.RESULT_OK, new Intent().putExtra("locCode", code));
        TestSupport.latestToast();
    }

    /** The dashboard's stock button, the store room scanned, its stock list loaded. */
    static ActivityController<StocksListActivity> storeRoomStock() {
        Activity dashboard = TestSupport.login("9000000001", "1111");
        TestSupport.click(dashboard, R.id.fab_stock);
        scan(dashboard, "HVH003");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StocksListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<StocksListActivity> list = Robolectric.buildActivity(StocksListActivity.class, started).setup();
        loaded(list.get());
        return list;
    }

    static void loaded(Activity list) {
        RecyclerView items = list.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the store room's items", () -> items.getAdapter() != null && list.findViewById(R.id.confirm_but).isEnabled());
    }

    /**
     * The inward or outward screen, given its intent as Android hands it over: the extras are
     * parcelled, so the screen works on its own copy of the items.
     */
    static Activity movement(Activity list, int button) {
        TestSupport.click(list, button);
        Intent started = shadowOf(list).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity screen = TestSupport.open(Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertEquals(StockInwardOutwardActivity.class, screen.getClass());
        return screen;
    }

    /** The dialog's OK closes the movement screen and the list shows again, reloaded. */
    static void backToList(ActivityController<StocksListActivity> list, Activity movement) {
        ((AlertDialog) TestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(movement.isFinishing());
        list.pause().resume();
        loaded(list.get());
    }

    static View row(Activity screen, int position) {
        RecyclerView rows = screen.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, 5000);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    static String quantity(Activity screen, int position) {
        return ((EditText) row(screen, position).findViewById(R.id.inventory_edit)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static int inventory(Activity any, String barcode) throws Exception {
        JSONObject reply = Background.post("get-stock-items", new JSONObject()
                .put("apiKey", any.getSharedPreferences("LoginPrefs", 0).getString("apikey", ""))
                .put("siteId", "65c200000000000000000001").put("locationId", STORE_ROOM));
        JSONArray items = reply.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("barcode").equals(barcode)) {
                return items.getJSONObject(i).getInt("inventory");
            }
        }
        throw new AssertionError("no item " + barcode);
    }

    @Test
    public void inwardAndOutwardQuantitiesAreStoredByTheServer() throws Exception {
        ActivityController<StocksListActivity> controller = storeRoomStock();
        Activity list = controller.get();
        int cleaner = inventory(list, FLOOR_CLEANER);
        int gloves = inventory(list, GLOVES);
        String listed = TestSupport.allText(row(list, 0).getRootView());
        assertTrue(listed, listed.contains("Floor Cleaner") && listed.contains("Nitrile Gloves"));

        Activity inward = movement(list, R.id.confirm_but);
        TestSupport.click(inward, R.id.barcodelayout);
        scan(inward, FLOOR_CLEANER);
        assertEquals("1", quantity(inward, 0));
        row(inward, 0).findViewById(R.id.addBut).performClick();
        assertEquals("2", quantity(inward, 0));
        TestSupport.click(inward, R.id.confirm_but);
        TestSupport.waitFor("the inward reply", () -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing());
        assertEquals("Inward has been successfully submitted", message(TestSupport.latestDialog()));
        assertEquals(cleaner + 2, inventory(list, FLOOR_CLEANER));
        backToList(controller, inward);

        Activity outward = movement(list, R.id.outward_but);
        TestSupport.click(outward, R.id.barcodelayout);
        scan(outward, GLOVES);
        TestSupport.click(outward, R.id.confirm_but);
        TestSupport.waitFor("the outward reply", () -> message(TestSupport.latestDialog()).startsWith("Outward"));
        assertEquals("Outward has been successfully submitted", message(TestSupport.latestDialog()));
        assertEquals(gloves - 1, inventory(list, GLOVES));
    }

    @Test
    public void unknownBarcodeZeroQuantityAndOutwardAboveStockAreRefused() throws Exception {
        Activity list = storeRoomStock().get();
        int cleaner = inventory(list, FLOOR_CLEANER);
        Activity inward = movement(list, R.id.confirm_but);
        TestSupport.click(inward, R.id.barcodelayout);
        scan(inward, "0000000000000");
        assertEquals("Stock item with barcode (0000000000000) not found", message(TestSupport.latestDialog()));

        TestSupport.click(inward, R.id.barcodelayout);
        scan(inward, FLOOR_CLEANER);
        ((EditText) row(inward, 0).findViewById(R.id.inventory_edit)).setText("0");
        TestSupport.click(inward, R.id.confirm_but);
        assertEquals("Quantity for item Floor Cleaner should be more than 0", TestSupport.latestToast());

        Activity outward = movement(list, R.id.outward_but);
        TestSupport.click(outward, R.id.barcodelayout);
        scan(outward, FLOOR_CLEANER);
        ((EditText) row(outward, 0).findViewById(R.id.inventory_edit)).setText("" + (cleaner + 1));
        TestSupport.click(outward, R.id.confirm_but);
        assertEquals("Cannot outward more than the quantity available for item Floor Cleaner", TestSupport.latestToast());
        assertTrue(((Button) outward.findViewById(R.id.confirm_but)).isEnabled());
        assertEquals(cleaner, inventory(list, FLOOR_CLEANER));
    }

    @Test
    public void aRowShowsOnlyItsOwnItemsComment() {
        Activity inward = movement(storeRoomStock().get(), R.id.confirm_but);
        TestSupport.click(inward, R.id.barcodelayout);
        scan(inward, FLOOR_CLEANER);
        ((EditText) row(inward, 0).findViewById(R.id.et_commentsection)).setText("Bottle leaking");
        row(inward, 0).findViewById(R.id.deleteItemLayout).performClick();
        TestSupport.click(inward, R.id.barcodelayout);
        scan(inward, GLOVES);
        assertEquals("", ((EditText) row(inward, 0).findViewById(R.id.et_commentsection)).getText().toString());
    }
}
