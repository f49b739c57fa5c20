/*
 * Drives the notification screens against the test server reached through Screens. Setup signs in,
 * sends a prepaid request the server rejects, and opens the menu, whose check stores the rejection
 * message in NotificationStore. Tests open AppNotificationMainActivity, find a tab's fragment by
 * its "index" argument and a row by its title, and open NotificationDetailActivity from it. The
 * stored helper reads the local store and onServer reads the server's copy, so a deletion can be
 * checked on both sides. Multi-select actions go through the fragment's action mode, and a
 * confirmation activity's result is handed back to the list explicitly.
 */
package es.calteto.pc.mobile.activity.temm.notification;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import es.calteto.pc.mobile.R;
import es.calteto.pc.mobile.Screens;
import es.calteto.pc.mobile.activity.temm.AppMessageActivityTEMM;
import es.calteto.pc.mobile.activity.temm.MenuActivityTEMM;
import es.calteto.pc.mobile.activity.temm.portability.prepaid.PrepaidCompleteActivationActivity;
import es.calteto.pc.mobile.activity.temm.reinject.ReinjectActivity;

import unnamed.Message;
import unnamed.NotificationStore;
import unnamed.PrepaidPortabilityRequest;
import unnamed.PortabilityService;
import unnamed.SessionState;
import unnamed.Vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the menu's check fetches the server's messages; the list opens one, reads it and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationMainActivityTest {

    /**
     * The menu built in setup; every test opens the notification list from it after its check has
     * filled the store.
     */
    private MenuActivityTEMM menu;
    /**
     * Title of the rejection message, "Solicitud <folio> rechazada", used to find it both in the
     * store and in the list.
     */
    private String rejectedTitle;

    /** Signs in as vend02, has a request rejected by the server (no NIP for its number) and opens the menu, whose check fetches it. */
    @Before
    public void signInWithARejectedRequest() throws Exception {
        Screens.server();
        // the device plays the notification tone: Robolectric's player needs to know the sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.notif_tone), new ShadowMediaPlayer.MediaInfo(800, 0));
        // Screens.next returns the intent the sign-in screen started; it is kept and used to build
        // the menu only after the request is sent, so the menu's check can find the rejection.
        Intent toMenu = Screens.next(Screens.logIn("vend02", "Movil2024"));
        ((Vendor) SessionState.getInstance().userBean).idPdvOnix = "PDV2001";

        // The number is "5587" followed by the last six digits of System.nanoTime, zero padded, so
        // runs do not reuse a number: a remainder of 4217 gives "004217" and the number
        // 5587004217.
        PrepaidPortabilityRequest request = Screens.sendPrepaid("5587" + String.format("%06d", System.nanoTime() % 1000000),
                "LUIS", "GOML800101HDFMRS09", "8952000000000000002", "PP300", false);
        // The folio comes from the request the server answered, so the title matches that
        // request's message only.
        rejectedTitle = "Solicitud " + request.folioId + " rechazada";
        menu = Robolectric.buildActivity(MenuActivityTEMM.class, toMenu).setup().get();
        // Each test starts only once the menu's check has put the rejection into the INBOX store.
        Screens.waitFor(() -> stored("INBOX", rejectedTitle) != null);
    }

    /**
     * Scans one folder of the local store and returns the first message with that title, or null.
     * Any exception from loadAll becomes an AssertionError, so the helper can be called inside the
     * waitFor lambdas without checked exceptions.
     */
    private static Message stored(String folder, String title) {
        try {
            for (Message message : NotificationStore.getInstance().loadAll(folder)) {
                if (title.equals(message.getTitle())) {
                    return message;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * Lists a folder's notifications from the service with the fixed arguments "-1" and
     * Long.MAX_VALUE as text, and returns the one with the given id or null. The id is compared
     * with equals, so large ids match by value and not by boxed identity.
     */
    private static Message onServer(String folder, Long id) {
        for (Message message : PortabilityService.getInstance().getNotifications(folder, "-1", String.valueOf(Long.MAX_VALUE))) {
            if (message.getMessageId().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Returns the list only after tab 0's fragment has a view and its ListView has an adapter,
     * because the helpers below cannot read rows before both exist.
     */
    private AppNotificationMainActivity openNotifications() throws Exception {
        AppNotificationMainActivity list = Screens.open(menu, AppNotificationMainActivity.class);
        Screens.waitFor(() -> listOf(list, 0) != null && listOf(list, 0).getAdapter() != null);
        return list;
    }

    /**
     * Picks the attached NotificationListFragment whose "index" argument equals the tab and which
     * already has a view. It returns null until that tab has been created, and the waits in the
     * tests rely on that.
     */
    private static AppNotificationMainActivity.NotificationListFragment tab(AppNotificationMainActivity list, int index) {
        for (android.support.v4.app.Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppNotificationMainActivity.NotificationListFragment && fragment.getView() != null
                    && fragment.getArguments().getInt("index") == index) {
                return (AppNotificationMainActivity.NotificationListFragment) fragment;
            }
        }
        return null;
    }

    private static ListView listOf(AppNotificationMainActivity list, int index) {
        return tab(list, index) == null ? null : tab(list, index).getListView();
    }

    /**
     * Returns the first row whose Message title matches. It fails instead of returning -1, so a
     * missing message cannot turn into a click on the wrong row.
     */
    private static int position(ListView listView, String title) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (title.equals(((Message) listView.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title + " is not in the list");
    }

    @Test
    public void checkListReadAndDeleteAMessage() throws Exception {
        TextView badge = (TextView) menu.findViewById(R.id.badgeCount);
        // The badge text is filled asynchronously, so the test waits for any text before comparing
        // it with the store.
        Screens.waitFor(() -> badge.getText().length() > 0);
        // The expected badge is the number of unread messages across the three folders. For
        // example, 2 unread in INBOX, 1 in BROADCAST and 0 in PREACT should read "3".
        int unread = 0;
        for (String folder : new String[] {"INBOX", "BROADCAST", "PREACT"}) {
            for (Message message : NotificationStore.getInstance().loadAll(folder)) {
                unread += message.isRead() ? 0 : 1;
            }
        }
        assertEquals(String.valueOf(unread), badge.getText().toString());

        AppNotificationMainActivity list = openNotifications();
        ListView inbox = listOf(list, 0);
        int row = position(inbox, rejectedTitle);
        // Clicking the row starts the detail screen; Screens.next hands back that started intent,
        // which the test then builds as an activity itself.
        shadowOf(inbox).performItemClick(row);
        Intent toDetail = Screens.next(list);
        assertEquals(NotificationDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, toDetail).setup().get();
        String screen = String.join("\n", Screens.read(detail));
        // The body is loaded into a WebView as data, so its text is read from the shadow's last
        // loadDataWithBaseURL call; Screens.read only supplies the other labels.
        String body = shadowOf((android.webkit.WebView) detail.findViewById(R.id.notification_body)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("fue rechazada: El número"));
        assertTrue(screen, screen.contains("notification_reinject_button: Reinyectar"));
        // The test waits for the read flag in the local store after the detail opens, before
        // acting on the detail.
        Screens.waitFor(() -> stored("INBOX", rejectedTitle).isRead());
        detail.findViewById(R.id.notification_reinject_button).performClick();
        assertEquals(ReinjectActivity.class.getName(), Screens.next(detail).getComponent().getClassName());

        // The id is read before the delete, because afterwards stored returns null and the id is
        // needed to query the server.
        Long id = stored("INBOX", rejectedTitle).getMessageId();
        // Checking the row and calling onActionItemClicked with the fragment's own actionMode and
        // menu runs the multi-select action without a real action bar tap.
        inbox.setItemChecked(row, true);
        AppNotificationMainActivity.NotificationListFragment fragment = tab(list, 0);
        fragment.onActionItemClicked(fragment.actionMode, fragment.menu.findItem(R.id.menu_mark_read));
        // The action does not act at once: it starts AppMessageActivityTEMM for a result, which
        // the test builds to press its button.
        ShadowActivity.IntentForResult toConfirm = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AppMessageActivityTEMM.class.getName(), toConfirm.intent.getComponent().getClassName());
        AppMessageActivityTEMM confirm = Robolectric.buildActivity(AppMessageActivityTEMM.class, toConfirm.intent).setup().get();
        // findViewWithTag compares tags with equals, so the boxed Integer 1 finds the button
        // tagged 1. The confirmation's result code is then delivered back to the list by
        // receiveResult.
        confirm.getWindow().getDecorView().findViewWithTag(1).performClick();
        shadowOf(list).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), null);

        // Passes only when the message is gone from both the local INBOX and the server's INBOX,
        // looked up by the saved id.
        Screens.waitFor(() -> stored("INBOX", rejectedTitle) == null && onServer("INBOX", id) == null);
    }

    /**
     * Calls a method directly on the test server's store and returns the result as JSON text.
     * Gson's parseString is lenient, which lets the parameter literals use unquoted keys and
     * single-quoted strings.
     */
    private static String call(String method, String params) throws Exception {
        return Screens.server().getStore().call(method, JsonParser.parseString(params).getAsJsonArray()).toString();
    }

    @Test
    public void aPreactNotificationCancelsItsActivationOrOpensTheCompletionOfItsIcc() throws Exception {
        // The folio is cut out of the reply text. The pattern must match the whole reply, so a
        // reply like "...Activación 123 ..." leaves "123", which becomes the title "Activación
        // 123". If the pattern does not match, the whole reply is kept and the wait below never
        // succeeds.
        String activation = "Activación " + call("expressActivation", "[{login: vend02, idPdv: PDV2001, icc: '8952030000000000305', nir: '55',"
                + " name: ANA, surname1: LOPEZ, surname2: RUIZ, birthDate: '01/02/1980', amount: '100', userRecharge: rec02, pinRecharge: '8765'}]")
                .replaceAll(".*Activación (\\d+) .*", "$1");
        // Same extraction for the preactivation: the digits after "folio " become the title
        // "Preactivación <digits>".
        String preactivation = "Preactivación " + call("prepaidPreactivation", "[{login: vend02, idPdv: PDV2001, nir: '55', icc: '8952030000000000313'}]")
                .replaceAll(".*folio (\\d+).*", "$1");
        AppNotificationMainActivity list = openNotifications();
        // Both messages must be in the PREACT store before the tab is shown, otherwise the tab
        // could load without them.
        Screens.waitFor(() -> stored("PREACT", activation) != null && stored("PREACT", preactivation) != null);
        // Selecting navigation item 2 shows the third tab; the wait asks for at least two rows,
        // one for each message created above.
        list.getActionBar().setSelectedNavigationItem(2);
        Screens.waitFor(() -> listOf(list, 2) != null && listOf(list, 2).getAdapter() != null && listOf(list, 2).getAdapter().getCount() >= 2);
        ListView preact = listOf(list, 2);

        shadowOf(preact).performItemClick(position(preact, activation));
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, Screens.next(list)).setup().get();
        detail.findViewById(R.id.notification_cancel_button).performClick();
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        // Cancelling shows a dialog reading the message title followed by " cancelada".
        assertEquals(activation + " cancelada", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // The server's inventory check now reports the activation's ICC as unavailable, which
        // shows the cancel reached the server and not only the screen.
        assertEquals("\"El ICC 8952030000000000305 no está disponible (BAJA)\"", call("onixInventoryValidation", "[null, '8952030000000000305']"));

        shadowOf(preact).performItemClick(position(preact, preactivation));
        detail = Robolectric.buildActivity(NotificationDetailActivity.class, Screens.next(list)).setup().get();
        // Confirming the preactivation opens the completion screen; the test checks that its ICC
        // field is prefilled with the preactivation's ICC.
        detail.findViewById(R.id.notification_confirm_button).performClick();
        Intent toComplete = Screens.next(detail);
        assertEquals(PrepaidCompleteActivationActivity.class.getName(), toComplete.getComponent().getClassName());
        PrepaidCompleteActivationActivity complete = Robolectric.buildActivity(PrepaidCompleteActivationActivity.class, toComplete).setup().get();
        assertEquals("8952030000000000313", ((EditText) complete.findViewById(R.id.editTextIcc)).getText().toString());
    }

    @Test
    public void aSwipeToTheBroadcastsTabListsThem() throws Exception {
        AppNotificationMainActivity list = openNotifications();
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        Screens.waitFor(() -> listOf(list, 1) != null && listOf(list, 1).getAdapter() != null && listOf(list, 1).getAdapter().getCount() > 0);
        // The first row of tab 1 must be a BROADCAST message, which ties that tab index to that
        // type.
        assertEquals("BROADCAST", ((Message) listOf(list, 1).getAdapter().getItem(0)).getType());
    }

    @Test
    public void aDeletedBroadcastDoesNotComeBackWhenTheCounterHasNothingNew() throws Exception {
        AppNotificationMainActivity list = openNotifications();
        list.getActionBar().setSelectedNavigationItem(1);
        Screens.waitFor(() -> listOf(list, 1) != null && listOf(list, 1).getAdapter() != null && listOf(list, 1).getAdapter().getCount() > 0);
        ListView broadcasts = listOf(list, 1);
        Message first = (Message) broadcasts.getAdapter().getItem(0);
        shadowOf(broadcasts).performItemClick(0);
        // Opening a broadcast marks it read on the server, not only locally, before it is deleted.
        Screens.waitFor(() -> onServer("BROADCAST", first.getMessageId()).isRead());

        broadcasts.setItemChecked(0, true);
        AppNotificationMainActivity.NotificationListFragment fragment = tab(list, 1);
        fragment.onActionItemClicked(fragment.actionMode, fragment.menu.findItem(R.id.menu_mark_read));
        ShadowActivity.IntentForResult toConfirm = shadowOf(list).getNextStartedActivityForResult();
        // Here the confirmation screen is not built; result code 1 is delivered straight to the
        // list.
        shadowOf(list).receiveResult(toConfirm.intent, 1, null);
        Screens.waitFor(() -> stored("BROADCAST", first.getTitle()) == null);

        // the server keeps its broadcasts; back on the list a new check finds nothing new and fetches nothing
        assertNotNull(onServer("BROADCAST", first.getMessageId()));
        // Taken before the list is rebuilt, so a store calendar at or after this time proves that
        // the new list's check really ran.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(AppNotificationMainActivity.class, list.getIntent()).setup();
        // An empty AsyncTask started after the list's tasks. execute runs tasks one at a time on
        // the serial executor, so once this one has FINISHED, the tasks queued before it have
        // finished too.
        AsyncTask<Object, Object, Object> after = new AsyncTask<Object, Object, Object>() {
            protected Object doInBackground(Object... none) {
                return null;
            }
        }.execute();
        Screens.waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue("the check ran", NotificationStore.getInstance().getCalendar().getTimeInMillis() >= before);
        // The check ran but found nothing new, so the deleted broadcast has not come back into the
        // local store.
        assertNull(stored("BROADCAST", first.getTitle()));
    }
}
