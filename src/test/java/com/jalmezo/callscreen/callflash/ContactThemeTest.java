/*
 * Drives the contact-theme screens end to end under Robolectric, with a contacts provider defined
 * here that answers every contacts query from the three fixed CONTACTS rows. Each test builds
 * activities in the order the app chains them: ResultsActivity starts SelectContactActivity, and
 * MainActivity's settings entry starts RemoveContactActivity. The started intents are taken from
 * the shadows and built by hand. Rows are read through list first, which lays the RecyclerView
 * out, and only then through row, rowText and checked. Saved choices are checked both on screen
 * and in ContactsDbManager.
 */
package com.jalmezo.callscreen.callflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmezo.callscreen.callflash.activity.HangupActivity;
import com.jalmezo.callscreen.callflash.activity.MainActivity;
import com.jalmezo.callscreen.callflash.activity.RemoveContactActivity;
import com.jalmezo.callscreen.callflash.activity.ResultsActivity;
import com.jalmezo.callscreen.callflash.activity.SelectContactActivity;
import com.jalmezo.callscreen.callflash.bean.CallLogBean;
import com.jalmezo.callscreen.callflash.bean.HomeInfo;
import com.jalmezo.callscreen.callflash.module.animationresource.AnimationResourceManager;
import com.jalmezo.callscreen.callflash.module.contacticon.ContactsDbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactThemeTest {

    /** The phone's contacts: id, name, number, sort key; Anna (id 3) has a 7x5 photo. */
    static final Object[][] CONTACTS = {{2L, "Bob", "555-0102", "Bob"}, {1L, "Alice", "555-0101", "Alice"},
            {3L, "Anna", "555-0103", "Anna"}};

    /** Stand-in for the contacts provider: phone rows, phone lookup by number and contact photos. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers three URI shapes by their path segments: a path ending in photo returns Anna's
         * PNG, a phone_lookup path returns the rows whose number matches, and any other path
         * returns every contact. The columns come from projection, which must be non-null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(projection);
            List<Object[]> rows = new ArrayList<>(Arrays.asList(CONTACTS));
            // Only a sort order beginning with sort_key reorders the copy; any other order, or
            // none, keeps Bob, Alice, Anna. Sorting a copy leaves the shared array as it was for
            // later queries.
            if (sortOrder != null && sortOrder.startsWith("sort_key")) {
                rows.sort(Comparator.comparing(r -> (String) r[3]));
            }
            List<String> path = uri.getPathSegments();
            for (Object[] r : rows) {
                // For a photo path such as contacts/3/photo, segment 1 is the contact id; rows
                // with another id, and every contact but Anna, are skipped, so only id 3 yields a
                // photo and other ids get an empty cursor.
                if ("photo".equals(path.get(path.size() - 1))) {
                    if (!path.get(1).equals(r[0].toString()) || (Long) r[0] != 3L) continue;
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A blank 7x5 ARGB bitmap compressed to PNG, which the tests recognise by
                    // width 7 and height 5. The row holds one value, so the query must ask for
                    // exactly one column, as MatrixCursor rejects rows of another length.
                    Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    c.addRow(new Object[]{png.toByteArray()});
                } else if (path.get(0).equals("phone_lookup") && !PhoneNumberUtils.compare(path.get(1), (String) r[2])) {
                    continue;
                } else {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        String col = projection[i];
                        // Columns are matched by name: display_name gives the name, data1 the
                        // number, sort_key the key, and any column ending in _id, such as _id or
                        // contact_id, the contact id; every other column is null.
                        row[i] = col.equals("display_name") ? r[1] : col.equals("data1") ? r[2]
                                : col.equals("sort_key") ? r[3] : col.endsWith("_id") ? r[0] : null;
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: inserts return no URI, and deletes and updates report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The Robolectric application cast to FlashApplication; the tests grant and deny permissions
     * through its shadow.
     */
    private final FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under the contacts authority before each test, so the app's
        // contact list queries, phone lookups and photo reads all reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** SelectContactActivity as ResultsActivity's "select contact" opens it for this theme. */
    private SelectContactActivity openSelect(HomeInfo theme) throws Exception {
        // ResultsActivity gets the theme as the homeinfo extra; its button area must be visible
        // before the select-contact button is clicked.
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class,
                new Intent(app, ResultsActivity.class).putExtra("homeinfo", theme)).setup().get();
        assertEquals(View.VISIBLE, results.findViewById(R.id.results_bt_bg).getVisibility());
        results.findViewById(R.id.fl_select_contact).performClick();
        // The intent ResultsActivity started is taken from its shadow and used to build
        // SelectContactActivity, so the theme reaches it as the app passes it; idling the main
        // looper runs work the activity posted while starting.
        Intent intent = shadowOf(results).getNextStartedActivity();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return select;
    }

    private static RecyclerView list(Activity a) throws Exception {
        final RecyclerView list = a.findViewById(R.id.recyclerView);
        // Waits until the adapter exists and has at least one row. An empty list never passes this
        // wait, which is why the test reads the adapter directly once every row is deleted.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // An explicit measure and layout at 1080x1920 binds the view holders. Without it
        // findViewHolderForAdapterPosition returns null and row throws, so the tests call list
        // again after data changes to get rebound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Throws NullPointerException when the position has no bound view holder, so it is used only
     * after list.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) row(list, position, R.id.iv_checkbox)).isChecked();
    }

    @Test
    public void pickTwoOfThreeSaveSeeThemInSettingsAndDeleteThem() throws Exception {
        // With contacts readable, the permission prompt stays hidden and the list loads at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View entry = main.findViewById(R.id.fragment_setting_contacts);
        // The settings entry for contact themes stays hidden while no contact has a theme.
        assertEquals(View.GONE, entry.getVisibility());
        HomeInfo love = AnimationResourceManager.getAnimationResources().get(0);
        SelectContactActivity select = openSelect(love);
        assertEquals(View.GONE, select.findViewById(R.id.contacts_permission_click).getVisibility());
        RecyclerView list = list(select);
        // Three rows sorted by sort key: Alice, Anna, Bob, each showing the name with the number
        // below it in tv_theme.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Alice", rowText(list, 0, R.id.tv_name));
        assertEquals("555-0101", rowText(list, 0, R.id.tv_theme));
        assertEquals("Bob", rowText(list, 2, R.id.tv_name));
        // Only the first row of each initial shows its letter: Alice shows A, Anna shares that
        // initial so hers is INVISIBLE, and Bob starts B.
        assertEquals(View.VISIBLE, row(list, 0, R.id.tv_letter).getVisibility());
        assertEquals("A", rowText(list, 0, R.id.tv_letter));
        assertEquals(View.INVISIBLE, row(list, 1, R.id.tv_letter).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2, R.id.tv_letter).getVisibility());
        // Anna's photo is the 7-pixel-wide PNG from the provider.
        assertEquals(7, ((BitmapDrawable) ((ImageView) row(list, 1, R.id.iv_head)).getDrawable()).getBitmap().getWidth());

        // Clicks toggle: Alice on, Anna on then off again, Bob on, leaving Alice and Bob checked.
        row(list, 0, R.id.fl_item).performClick();
        row(list, 1, R.id.fl_item).performClick();
        row(list, 1, R.id.fl_item).performClick();
        row(list, 2, R.id.fl_item).performClick();
        assertTrue(checked(list, 0) && !checked(list, 1) && checked(list, 2));
        // Saving shows the success toast, finishes the screen and stores Love for each checked
        // number, with none stored for Anna.
        select.findViewById(R.id.fl_setting).performClick();
        assertEquals(select.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
        assertEquals("Love", ContactsDbManager.getContactTheme("555-0101").getName());
        assertNull(ContactsDbManager.getContactTheme("555-0103"));
        // After idling, MainActivity shows the contacts entry and its divider line, since a
        // contact now has a theme.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_line).getVisibility());

        // Another theme: the contacts come unchecked; giving it to Alice replaces her first one.
        HomeInfo neon = new HomeInfo();
        neon.setType(3);
        neon.setName("Neon");
        neon.setDataId("101");
        neon.setPath("/data/neon.mp4");
        neon.setDownloaded(true);
        list = list(select = openSelect(neon));
        assertFalse(checked(list, 0) || checked(list, 2));
        row(list, 0, R.id.fl_item).performClick();
        select.findViewById(R.id.fl_setting).performClick();
        // The first theme again: only Bob still has it.
        list = list(openSelect(love));
        assertTrue(!checked(list, 0) && !checked(list, 1) && checked(list, 2));

        // The entry opens RemoveContactActivity, which lists only contacts that hold a theme:
        // Alice with Neon first, then Bob with Love.
        entry.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RemoveContactActivity remove = Robolectric.buildActivity(RemoveContactActivity.class, intent).setup().get();
        list = list(remove);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alice", rowText(list, 0, R.id.tv_name));
        assertEquals("Neon", rowText(list, 0, R.id.tv_theme));
        assertEquals("Love", rowText(list, 1, R.id.tv_theme));
        View delete = remove.findViewById(R.id.fl_setting);
        // Delete stays disabled until a row is chosen in edit mode.
        assertFalse(delete.isEnabled());

        // Edit mode shows the check boxes; list is called again so the rebound rows are read.
        remove.findViewById(R.id.tv_edit).performClick();
        list = list(remove);
        assertEquals(View.VISIBLE, row(list, 0, R.id.iv_checkbox).getVisibility());
        row(list, 0, R.id.fl_item).performClick();
        assertTrue(delete.isEnabled());
        // Deleting Alice clears her theme in ContactsDbManager and leaves Bob's row. Delete is
        // disabled again because nothing is chosen.
        delete.performClick();
        list = list(remove);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", rowText(list, 0, R.id.tv_name));
        assertNull(ContactsDbManager.getContactTheme("555-0101"));
        assertFalse(delete.isEnabled());
        shadowOf(Looper.getMainLooper()).idle();
        // Bob still has a theme, so the entry in MainActivity stays visible.
        assertEquals(View.VISIBLE, entry.getVisibility());

        // Still in edit mode, choosing Bob and deleting empties the list. The adapter is read
        // directly because list would wait forever for a non-empty adapter.
        row(list, 0, R.id.fl_item).performClick();
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) remove.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // With no contact themes left, MainActivity hides both the entry and its line.
        assertEquals(View.GONE, entry.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.contacts_line).getVisibility());
    }

    @Test
    public void withoutPermissionThePromptAsksAndGrantingLoadsTheList() throws Exception {
        // With READ_CONTACTS denied, the screen shows the prompt and its text and hides the save
        // button.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        SelectContactActivity select = openSelect(AnimationResourceManager.getAnimationResources().get(0));
        View ask = select.findViewById(R.id.contacts_permission_click);
        assertEquals(View.VISIBLE, ask.getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.contacts_permission_text).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.fl_setting).getVisibility());

        ask.performClick();
        // Robolectric records the request but does not answer it. The test grants the permission
        // on the shadow and then delivers the result itself, using the request's code.
        int code = shadowOf(select).getLastRequestedPermission().requestCode;
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        select.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result hides the prompt, shows the save button and loads the three contacts.
        assertEquals(View.GONE, ask.getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.fl_setting).getVisibility());
        assertEquals(3, list(select).getAdapter().getItemCount());
    }

    @Test
    public void withoutThemeSaveDoesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Built without the homeinfo extra, the screen has no theme, so saving neither finishes
        // nor toasts.
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        select.findViewById(R.id.fl_setting).performClick();
        assertFalse(select.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeEditCancelHidesBoxesAndClearsTheChoice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Gives Love to Alice, the first sorted row, so RemoveContactActivity has one row to edit.
        SelectContactActivity select = openSelect(AnimationResourceManager.getAnimationResources().get(0));
        RecyclerView list = list(select);
        row(list, 0, R.id.fl_item).performClick();
        select.findViewById(R.id.fl_setting).performClick();

        // Built directly with no intent; the list still comes from the saved contact themes.
        RemoveContactActivity remove = Robolectric.buildActivity(RemoveContactActivity.class).setup().get();
        TextView edit = remove.findViewById(R.id.tv_edit);
        View delete = remove.findViewById(R.id.fl_setting);
        edit.performClick();
        list = list(remove);
        // Clicks toggle the choice, enabling delete when chosen and disabling it when cleared; the
        // third click leaves the row chosen before cancelling.
        row(list, 0, R.id.fl_item).performClick();
        assertTrue(delete.isEnabled());
        row(list, 0, R.id.fl_item).performClick();
        assertFalse(delete.isEnabled());
        row(list, 0, R.id.fl_item).performClick();
        // While editing, the edit button reads cancel.
        assertEquals(remove.getString(R.string.cancel), edit.getText().toString());

        // Cancelling hides the boxes, clears the choice and disables delete. Entering edit mode
        // again shows the choice was cleared, not just hidden.
        edit.performClick();
        list = list(remove);
        assertEquals(remove.getString(R.string.edit), edit.getText().toString());
        assertEquals(View.INVISIBLE, row(list, 0, R.id.iv_checkbox).getVisibility());
        assertFalse(checked(list, 0));
        assertFalse(delete.isEnabled());
        edit.performClick();
        list = list(remove);
        assertFalse(checked(list, 0));
    }

    @Test
    public void hangupScreenFindsTheContactsNameAndPhotoByNumber() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        CallLogBean call = new CallLogBean();
        // The number has no dash, so the name and photo come from the phone_lookup loose match
        // against 555-0103; Anna's photo is the 7x5 PNG, hence height 5.
        call.setNumber("5550103");
        HangupActivity hangup = Robolectric.buildActivity(HangupActivity.class, new Intent(app, HangupActivity.class)
                .putExtra("hanguptype", "outHangup").putExtra("Hangup", call)).setup().get();
        assertEquals("Anna", ((TextView) hangup.findViewById(R.id.hangup_name)).getText().toString());
        ImageView image = hangup.findViewById(R.id.hangup_image);
        assertEquals(5, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
