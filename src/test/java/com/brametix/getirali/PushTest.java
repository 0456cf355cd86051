/*
 * Hands push payloads to the app's messaging service and checks the results: the notifications
 * shown, the intents their taps start, the on-screen balloon, the clipboard, and the share and
 * scanner activities. message builds the "aps" and "data" strings. deliver runs onMessageReceived
 * on its own thread while Phone.until pumps the main looper. tap reads the intent stored in the
 * notification with a given id. setUp starts a fresh server per test, and its base URL goes into
 * each message's icon URL.
 */
package com.brametix.getirali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brametix.getirali.fcm.GetiraliMessagingService;
import com.brametix.getirali.tools.App;
import com.brametix.getirali.user.QuickstartPreferences;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import photoservice.PhotoServer;

/** J26: push messages handed to the app's messaging service as the push service delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Fresh for each test; messages point their iconUrl at it.
     */
    private PhotoServer server;
    private Application app;

    @Before
    public void setUp() {
        // Also resets APPLICATION_OPEN to false, which the ignoreIfOpen case depends on.
        server = Phone.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The push service calls the messaging service on a worker thread (the icon loads there). */
    static void deliver(Map<String, String> data) throws Exception {
        // A new service instance for each delivery, created as the system would.
        GetiraliMessagingService service = Robolectric.buildService(GetiraliMessagingService.class).create().get();
        // The null result makes this a Runnable task. done.get() rethrows anything
        // onMessageReceived threw, so a failure on the worker thread fails the test.
        FutureTask<Void> done = new FutureTask<>(() -> service.onMessageReceived(new RemoteMessage("push-sender", data)), null);
        new Thread(done).start();
        // The main looper is pumped while waiting, so work the handler posts to the main thread
        // runs instead of stalling it.
        Phone.until("the message to be handled", done::isDone);
        done.get();
    }

    static Map<String, String> message(PhotoServer server, int id, String alert, String data) {
        Map<String, String> message = new HashMap<>();
        // The alert is inserted without escaping, so it must not contain quotes or backslashes.
        // The id becomes the notification id that tap and getNotification look up.
        message.put("aps", "{\"alert\":\"" + alert + "\",\"sound\":\"default\",\"title\":\"Getirali\",\"iconUrl\":\""
                + server.base() + "/Images/Button/normal.png\",\"id\":" + id + "}");
        message.put("data", data);
        return message;
    }

    /** What tapping the notification with this id starts. */
    static Intent tap(int id) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotification gives null for an id never shown, so tap works only for notifications
        // that were posted.
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void notificationOpensThePhotoScreenAndIgnoreIfOpenWaitsForTheAppToClose() throws Exception {
        deliver(message(server, 7, "Yeni fırsat", "{\"ignoreIfOpen\":false,\"ShowAsBalloon\":false,\"url\":null,\"targetMenuElementGuid\":\"null\"}"));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Yeni fırsat", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), tap(7).getComponent().getClassName());

        // The same message is delivered twice: suppressed while the app counts as open, shown
        // after it counts as closed.
        Map<String, String> onlyWhenClosed = message(server, 8, "Sizi özledik", "{\"ignoreIfOpen\":true}");
        QuickstartPreferences.APPLICATION_OPEN = true;
        deliver(onlyWhenClosed);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(8));
        QuickstartPreferences.APPLICATION_OPEN = false;
        deliver(onlyWhenClosed);
        assertEquals(MainActivity.class.getName(), tap(8).getComponent().getClassName());
    }

    @Test
    public void urlNotificationWhileOpenOpensTheWebPage() throws Exception {
        // The main screen must be open for the tap to reach it through onNewIntent.
        MainActivity main = Phone.toMainScreen(Phone.launch());
        String page = server.base() + "/Pages/Wallet.aspx";
        deliver(message(server, 9, "Cüzdanınız", "{\"ignoreIfOpen\":false,\"ShowAsBalloon\":false,\"url\":\"" + page + "\",\"targetMenuElementGuid\":null}"));
        Intent url = tap(9);
        // The tap still targets the photo screen; the page URL travels as the "url" extra.
        assertEquals(MainActivity.class.getName(), url.getComponent().getClassName());
        // single top: the open photo screen gets the tap
        main.onNewIntent(url);
        SozlesmelerActivity web = Phone.follow(main, SozlesmelerActivity.class);
        // The screen opens the page with the session token, "tokenValue" from startServer, added
        // as a Token query parameter.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith(page + "?Token=" + App.SESSION_VALUE));

        // a plain notification after it opens the photo screen, not the page
        deliver(message(server, 10, "Yeni fırsat", "{\"ignoreIfOpen\":false,\"ShowAsBalloon\":false,\"url\":null,\"targetMenuElementGuid\":null}"));
        assertEquals(MainActivity.class.getName(), tap(10).getComponent().getClassName());
        // Each notification keeps its own intent. The later one has no url, while notification 9
        // still holds the page.
        assertNull(tap(10).getStringExtra("url"));
        assertEquals(page, tap(9).getStringExtra("url"));
    }

    @Test
    public void balloonMessageShowsOnThePhotoScreenForItsDuration() throws Exception {
        MainActivity main = Phone.toMainScreen(Phone.launch());
        // A balloon lasting 2000 ms.
        deliver(message(server, 11, "Kargonuz yolda", "{\"ignoreIfOpen\":false,\"ShowAsBalloon\":true,\"DurationInMillisecond\":2000}"));
        View background = main.findViewById(R.id.notification_background);
        TextView text = main.findViewById(R.id.notification_text);
        Phone.until("the balloon", () -> background.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE);
        assertEquals("Kargonuz yolda", text.getText().toString());
        // A balloon message posts no system notification.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11));
        // Phone.until advances the looper 20 ms per round, so the 2000 ms elapse in looper time.
        Phone.until("the balloon to close", () -> background.getVisibility() == View.GONE);
    }

    @Test
    public void silentMessageSharesCopiesAndOpensTheScannerForTheReferral() throws Exception {
        // An empty alert and empty data; the extra keys below carry the whole work.
        Map<String, String> message = message(server, 12, "", "{}");
        message.put("shareData", "{\"App\":\"WhatsApp\",\"Package\":\"com.whatsapp\",\"type\":\"text/plain\",\"Message\":[{\"Type\":\"android.intent.extra.TEXT\",\"Message\":\"Kodum: ABC\"}]}");
        message.put("copyData", "{\"Text\":\"ABC123\",\"FallbackMessage\":\"Kod kopyalandı\"}");
        message.put("referralData", "{\"TargetWalletIdentifier\":\"W-42\"}");
        deliver(message);

        // The share starts first, from the application context, aimed at the named package.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Kodum: ABC", share.getStringExtra(Intent.EXTRA_TEXT));
        // The clipboard copy and its toast are posted to the main thread and need this idle before
        // they are visible.
        ShadowLooper.idleMainLooper();
        assertEquals("ABC123", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kod kopyalandı", ShadowToast.getTextOfLatestToast());
        // The scanner is started only after a delay; 700 ms of looper time covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent scanner = shadowOf(app).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The wallet identifier comes from referralData's TargetWalletIdentifier.
        assertEquals("W-42", scanner.getStringExtra("WalletIdentifier"));

        // a share naming no app offers the chooser, and the copy still happens
        message = message(server, 13, "", "{}");
        message.put("shareData", "{\"App\":\"Paylaş\",\"type\":\"text/plain\",\"Message\":[{\"Type\":\"android.intent.extra.TEXT\",\"Message\":\"Kodum: XYZ\"}]}");
        message.put("copyData", "{\"Text\":\"XYZ789\",\"FallbackMessage\":\"Kod kopyalandı\"}");
        deliver(message);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The offered intent names no package, so any app may take it.
        assertNull(offered.getPackage());
        assertEquals("Kodum: XYZ", offered.getStringExtra(Intent.EXTRA_TEXT));
        ShadowLooper.idleMainLooper();
        assertEquals("XYZ789", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
