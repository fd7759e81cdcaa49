/*
 * Covers a child's connections screen: listing carers and pending invites, where only the primary
 * carer may delete, and inviting by a typed address with validation and a maintenance retry. It
 * also covers inviting people picked from the phone's contacts. Each test sets up users, children
 * and invites in the test backend, opens the screen from the dashboard with openConnections, and
 * from then on works only through what is shown. Views are found by their text or id through a
 * depth-first walk of the window that skips hidden subtrees. Dialogs are answered by matching
 * their message and button text. The configured 1000dp screen height gives lists room to lay out
 * more rows for that walk to see.
 */
package net.mivanor.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import net.mivanor.AppTest;
import net.mivanor.R;
import net.mivanor.activities.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10-12: a child's connections (list, delete), invites by e-mail and from the phone's contacts. */
@Config(qualifiers = "h1000dp")
public class ConnectionsTest extends AppTest {

    /**
     * Activity under test, set by openConnections; find and findId search its window.
     */
    private Activity home;

    @Test
    public void listsConnectionsAndPendingInvitesAndDeletesThem() {
        Backend.Login me = signIn("ann@example.com");
        String childId = backend.createChild(me.userId, "Mia", "Lee");
        Backend.Login bob = backend.createUser("bob@example.com", "secret1", "Bob", "Dad", "father");
        backend.connect(childId, bob.userId, "father");
        backend.addInvite(childId, "carl@example.com");
        openConnections("carl@example.com");

        // The signed-in user created the child, so their own row reads primary and has no delete
        // button.
        assertEquals("primary", text(row("Ann Carer"), R.id.relationship));
        assertEquals(View.GONE, row("Ann Carer").findViewById(R.id.buttonDelete).getVisibility());
        assertEquals("father", text(row("Bob Dad"), R.id.relationship));
        // An invite not yet accepted is listed by its address, with this text in place of a
        // relationship.
        assertEquals("Invitation pending", text(row("carl@example.com"), R.id.relationship));

        click(row("carl@example.com").findViewById(R.id.buttonDelete));
        answer("Remove this connection?", "OK");
        // The backend drops the invite first and the row vanishes only when the list reloads, so
        // there are two separate waits.
        waitFor("invite deleted", () -> backend.inviteAddresses(childId).isEmpty());
        waitFor("invite gone", () -> find("carl@example.com") == null);
        click(row("Bob Dad").findViewById(R.id.buttonDelete));
        answer("Remove this connection?", "OK");
        waitFor("connection deleted", () -> backend.connectedEmails(childId).isEmpty());
        waitFor("connection gone", () -> find("Bob Dad") == null);
        // The primary carer's own row stays.
        assertNotNull(find("Ann Carer"));
    }

    @Test
    public void onlyThePrimaryCarerMayDelete() {
        Backend.Login zoe = backend.createUser("zoe@example.com", "secret1", "Zoe", "Mum", "mother");
        String childId = backend.createChild(zoe.userId, "Mia", "Lee");
        // The signed-in user only joins a child another user created, so here they are not the
        // primary carer.
        backend.connect(childId, signIn("ann@example.com").userId, "mother");
        backend.addInvite(childId, "carl@example.com");
        openConnections("carl@example.com");
        for (String name : new String[]{"Zoe Mum", "Ann Carer", "carl@example.com"}) {
            // The name is the assert message, so a failure names the row that still shows a delete
            // button.
            assertEquals(name, View.GONE, row(name).findViewById(R.id.buttonDelete).getVisibility());
        }
    }

    @Test
    public void invitesByEmailAndShowsTheInviteAsPending() throws Exception {
        String childId = backend.createChild(signIn("ann@example.com").userId, "Mia", "Lee");
        openConnections("Ann Carer");
        click(find("Invite by e-mail"));
        type("carl@example.com", "carl@example.com");
        Thread.sleep(2000); // the user types for a while; the list's reload is not skipped as a repeat
        click(find("Send invitation"));
        // Answering "No, thanks" ends the flow instead of reopening the form.
        answer("The invitation was sent. Would you like to invite someone else?", "No, thanks");
        assertEquals(Collections.singletonList("carl@example.com"), backend.inviteAddresses(childId));
        // The list reloads after the send and shows the new address as pending.
        waitFor("pending invite", () -> find("carl@example.com") != null);
        assertEquals("Invitation pending", text(row("carl@example.com"), R.id.relationship));
    }

    @Test
    public void badAddressIsRefusedAndMaintenanceRetrySendsTheInvite() {
        String childId = backend.createChild(signIn("ann@example.com").userId, "Mia", "Lee");
        openConnections("Ann Carer");
        click(find("Invite by e-mail"));
        type("carl at example", "carl at example");
        click(find("Send invitation"));
        // "carl at example" is not an e-mail address and is refused before any request.
        answer("Please enter a valid email address or phone number.", "OK");
        type("carl@example.com", "carl@example.org");
        click(find("Send invitation"));
        // Two valid but different addresses are refused as well.
        answer("The email addresses do not match.", "OK");
        // Neither refusal reached the backend.
        assertTrue(backend.inviteAddresses(childId).isEmpty());

        backend.setMaintenance(true);
        type("carl@example.com", "carl@example.com");
        click(find("Send invitation"));
        // The maintenance screen is recognised by its retry button becoming visible.
        waitFor("maintenance screen", () -> findId(R.id.buttonRetry) != null);
        backend.setMaintenance(false);
        // Retry repeats the send; after OK the maintenance screen is gone, so its button is no
        // longer found.
        click(findId(R.id.buttonRetry));
        answer("The invitation was sent. Would you like to invite someone else?", "OK");
        assertEquals(Collections.singletonList("carl@example.com"), backend.inviteAddresses(childId));
        assertNull(findId(R.id.buttonRetry));
    }

    @Test
    public void invitesTwoPickedContacts() {
        // Registers PhoneContacts under the contacts authority, so the app's contacts queries are
        // answered by it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        String childId = backend.createChild(signIn("ann@example.com").userId, "Mia", "Lee");
        openConnections("Ann Carer");
        click(find("Invite from contacts"));
        waitFor("contacts", () -> find("Zed Friend") != null);
        RecyclerView list = (RecyclerView) findId(R.id.contacts);
        // Four contacts are served, but one has neither an e-mail nor a phone number, which leaves
        // three rows.
        assertEquals(3, list.getAdapter().getItemCount()); // "Nobody" has no address
        assertEquals("Granny Smith", text(list.getChildAt(0), R.id.name)); // relatives first

        click(row("Granny Smith"));
        // Tapping a row toggles its checkbox; the unpicked row stays unchecked.
        click(row("Ola Phone"));
        assertTrue(((CheckBox) row("Granny Smith").findViewById(R.id.check)).isChecked());
        assertFalse(((CheckBox) row("Zed Friend").findViewById(R.id.check)).isChecked());
        click(find("Invite"));
        answer("The invitation was sent. Would you like to invite someone else?", "No, thanks");
        List<String> sent = backend.inviteAddresses(childId);
        Collections.sort(sent);
        // The first picked contact has an e-mail and a phone and both are invited; the second
        // contact's phone is served twice but invited once. After sorting, "+" comes before digits
        // and digits before letters.
        assertEquals(Arrays.asList("+44 20 7946 0001", "555 0100", "granny@example.com"), sent);
    }

    /** The phone's contacts: a stand-in of the contacts provider serving three people and one without address. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Answers by path: /contacts gives contact ids with names, /data/emails gives e-mails
         * keyed by contact id, and any other path gives phone numbers. Contact 3 has the same
         * number twice and contact 4 has no address at all. Each row holds two values put into a
         * MatrixCursor named by the caller's projection, so that projection must have exactly two
         * columns or addRow throws.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[][] rows = uri.getPath().equals("/contacts")
                    ? new Object[][]{{1L, "Zed Friend"}, {2L, "Granny Smith"}, {3L, "Ola Phone"}, {4L, "Nobody"}}
                    : uri.getPath().equals("/data/emails")
                    ? new Object[][]{{1L, "zed@example.com"}, {2L, "granny@example.com"}}
                    : new Object[][]{{2L, "+44 20 7946 0001"}, {3L, "555 0100"}, {3L, "555 0100"}};
            for (Object[] r : rows) {
                c.addRow(r);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it needs no setup.
            return true;
        }

        /**
         * Only queries are used; type lookup, insert, delete and update do nothing and report no
         * result.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    /** Home, logged in: the dashboard lists the child; its connections action opens the list. */
    private void openConnections(String shown) {
        // Waiting for the given text to appear shows that the connections list has loaded, not
        // just that the screen opened.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("dashboard", () -> findId(R.id.buttonConnections) != null);
        click(findId(R.id.buttonConnections));
        waitFor(shown, () -> find(shown) != null);
    }

    /**
     * Fills the address and its confirmation, which the form compares before sending.
     */
    private void type(String address, String confirm) {
        ((EditText) findId(R.id.email)).setText(address);
        ((EditText) findId(R.id.emailConfirm)).setText(confirm);
    }

    /** Waits for the latest dialog to show the message and presses the named button. */
    private static void answer(String message, String button) {
        // Waits until the newest dialog is a showing alert and asserts its message. It then clicks
        // the positive or negative button whose text matches, ignoring case; neutral buttons are
        // not searched, and no match fails the test.
        waitFor(message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, text(d.getWindow().getDecorView(), android.R.id.message));
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button b = d.getButton(which);
            if (b != null && b.getText().toString().equalsIgnoreCase(button)) {
                click(b);
                return;
            }
        }
        fail("no button " + button);
    }

    /** The list row (a child of a RecyclerView) that shows the text. */
    private View row(String shown) {
        View v = find(shown);
        assertNotNull(shown, v);
        // Climbs from the matching text to the ancestor whose parent is the RecyclerView, which is
        // the row; the text must be shown.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Returns the first visible TextView, in depth-first order, whose text equals the string
     * exactly, or null. Buttons count too, since Button is a TextView, which is how the tests
     * click "Invite by e-mail".
     */
    private TextView find(String text) {
        List<View> all = new ArrayList<>();
        shown(home.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        }
        return null;
    }

    /**
     * The same walk, matching by id; views inside hidden containers are never reached, so null
     * also means the view is not shown.
     */
    private View findId(int id) {
        List<View> all = new ArrayList<>();
        shown(home.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v.getId() == id) return v;
        }
        return null;
    }

    /** The views the user sees: visible, with every parent visible. */
    private static void shown(View v, List<View> out) {
        // A view that is INVISIBLE or GONE is dropped together with all its children; parents are
        // added before their children.
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
