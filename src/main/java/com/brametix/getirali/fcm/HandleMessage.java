/*
 * Turns a message, given as a map of string fields, into one action. The action is a system
 * notification, a local broadcast, a share or clipboard action, or a delayed start of the scanner
 * screen. SetMessage parses the "aps" and "data" JSON fields. A non-empty alert text picks a
 * display path from the ignoreIfOpen, ShowAsBalloon, url and targetMenuElementGuid flags, while an
 * empty alert hands the map to handleExtraData. Both notification builders share the same channel
 * setup, sound rule and blocking icon download; they differ only in the intent the notification
 * opens. QuickstartPreferences.APPLICATION_OPEN decides whether a notification is dropped and
 * which activity a targeted one opens.
 */
package com.brametix.getirali.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brametix.getirali.MainActivity;
import com.brametix.getirali.R;
import com.brametix.getirali.ScannerActivity;
import com.brametix.getirali.SplashScreenActivityDeeplink;
import com.brametix.getirali.user.QuickstartPreferences;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleMessage {

    /**
     * Reassigned to the application context when copyData is handled, so later calls on this
     * instance use that context.
     */
    private Context context;

    public HandleMessage(Context ctx) {
        context = ctx;
    }

    /**
     * Every aps key read here (alert, sound, title, iconUrl, id) is required, and so is the data
     * field. A missing one throws JSONException, which is only printed and drops the whole
     * message, even when the alert is empty.
     */
    public void SetMessage(final Map<String, String> dataMap) {
        try {
            String aps = dataMap.get("aps");
            JSONObject apsJson = new JSONObject(aps);
            String balloontext = apsJson.getString("alert");
            String balloonsound = apsJson.getString("sound");
            String icontitle = apsJson.getString("title");
            String iconurl = apsJson.getString("iconUrl");
            int notfid = apsJson.getInt("id");
            String data = dataMap.get("data");
            JSONObject dataJson = new JSONObject(data);

            // An empty alert means the message carries an action rather than text to show.
            if (!balloontext.isEmpty()) {
                Boolean ignoreopened = dataJson.getBoolean("ignoreIfOpen");
                // ignoreIfOpen wins over every other flag. When it is true, the message becomes a
                // plain notification while APPLICATION_OPEN is false, and is dropped otherwise.
                if (ignoreopened) {
                    if (!QuickstartPreferences.APPLICATION_OPEN) {
                        showNotification(notfid, balloontext, icontitle, balloonsound, iconurl);
                    }
                } else {
                    Boolean showasballoon = dataJson.getBoolean("ShowAsBalloon");
                    if (showasballoon) {
                        showAsBalloon(notfid, balloontext, icontitle, balloonsound, iconurl, data);
                    } else {
                        // Both a JSON null and the string value "null" count as absent. url is
                        // tried before targetMenuElementGuid, so a message that has both opens the
                        // url.
                        if (!dataJson.isNull("url") && !dataJson.getString("url").equals("null")) {
                            showNotificationWithTarget(notfid, balloontext, icontitle, balloonsound, iconurl, "url", dataJson.getString("url"), QuickstartPreferences.APPLICATION_OPEN);
                        } else if (!dataJson.isNull("targetMenuElementGuid") && !dataJson.getString("targetMenuElementGuid").equals("null")) {
                            showNotificationWithTarget(notfid, balloontext, icontitle, balloonsound, iconurl, "targetMenuElementGuid", dataJson.getString("targetMenuElementGuid"), QuickstartPreferences.APPLICATION_OPEN);
                        } else {
                            showNotification(notfid, balloontext, icontitle, balloonsound, iconurl);
                        }
                    }
                }
            } else {
                handleExtraData(dataMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three keys are checked independently and in this order, so one message can trigger a
     * share, a clipboard copy and a scanner start together. A JSONException while parsing one of
     * them skips every step after it.
     */
    private void handleExtraData(final Map<String, String> dataMap) {
        try {
            String shareData = dataMap.get("shareData");
            if(shareData != null){
                JSONObject shareJson = new JSONObject(shareData);
                String appName = shareJson.getString("App");
                JSONArray arrMessage = shareJson.getJSONArray("Message");
                // The null fallback leaves packageName null when Package is absent. That selects
                // the chooser below instead of a direct launch.
                String packageName = shareJson.optString("Package", null);
                String type = shareJson.getString("type");
                try {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType(type);
                    JSONObject jsonObj;
                    // Each Message entry becomes one extra, with its Type as the key and its
                    // Message as the value. For example, {Type: android.intent.extra.TEXT,
                    // Message: hi} sets the shared text to hi.
                    for (int i = 0; i < arrMessage.length(); i++) {
                        jsonObj = arrMessage.getJSONObject(i);
                        share.putExtra(jsonObj.getString("Type"), jsonObj.getString("Message"));
                    }
                    if (packageName != null) {
                        // NEW_TASK is needed to start an activity from a context that is not an
                        // Activity; the chooser below needs it as well.
                        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        share.setPackage(packageName);
                        context.startActivity(share);
                    } else {
                        context.startActivity(Intent.createChooser(share, "Gönder").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } catch (ActivityNotFoundException e) {
                    // A Toast needs a thread with a Looper. Posting to the main looper lets this
                    // work whatever thread SetMessage runs on.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, appName + " " + context.getString(R.string.uygulama_bulunamadi), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            String copyData = dataMap.get("copyData");
            if(copyData != null){
                final JSONObject copyJson = new JSONObject(copyData);
                // The runnable below reads the field, so it sees the application context.
                context = context.getApplicationContext();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Text and FallbackMessage are read inside the runnable. A missing key
                            // aborts only the copy there, after handleExtraData has returned.
                            ClipData clip = ClipData.newPlainText("Getirali:", copyJson.getString("Text"));
                            clipboardManager.setPrimaryClip(clip);
                            Toast.makeText(context, copyJson.getString("FallbackMessage"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            String referralData = dataMap.get("referralData");
            if(referralData != null){
                final JSONObject referralJson = new JSONObject(referralData);
                Handler handler = new Handler(Looper.getMainLooper());
                // Runs 700 ms later on the main thread. NEW_TASK is set because the context may
                // not be an Activity, and the target wallet travels as the WalletIdentifier extra.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent scanner = new Intent(context, ScannerActivity.class);
                            scanner.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            scanner.putExtra("WalletIdentifier", referralJson.getString("TargetWalletIdentifier"));
                            context.startActivity(scanner);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },700);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Only balloontext and the raw data JSON are sent; id, title, sound and icon are ignored. Only
     * receivers registered with LocalBroadcastManager in this process for "newMessageReceived" get
     * it.
     */
    private void showAsBalloon(int id, String balloontext, String title, String balloonsound, String iconurl, final String data) {
        Intent localIntent = new Intent("newMessageReceived");
        localIntent.putExtra("text", balloontext);
        localIntent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    /**
     * Bildirim göster
     *
     * @param id Notification id
     * @param message Message body
     * @param title Message title
     */

    private void showNotification(int id, String message, String title,String balloonsound, String iconurl) {
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the top instead of stacking
        // a new copy.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and no flags, every plain notification points at the same
        // PendingIntent, which carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* request code */,
                intent, 0);

        final String CHANNEL_ID = "notification";
        final String CHANNEL_NAME = "Getirali";
        final String CHANNEL_DESC = "Yeni Bildirim";

        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not replace it, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title==null? context.getString(R.string.yeni_bildirim):title)
                .setSmallIcon(R.mipmap.notify)
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // A sound value of "null", whether from a JSON null or that exact string, silences the
        // notification. Any other value, even a file name such as "ding.caf", plays the default
        // notification sound.
        if(!balloonsound.equals("null")) {
            notificationBuilder.setSound(defaultSoundUri);
        }else{
            notificationBuilder.setSound(null);
        }


        try {
            // get() blocks until Glide has loaded a 50x50 bitmap, so this method must not run on
            // the main thread. If loading fails, the error is printed and the notification is
            // posted without a large icon.
            Bitmap largeIcon = Glide.with(context)
                    .load(iconurl) // Image Url
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(50, 50) // Width and height
                    .get();
            notificationBuilder.setLargeIcon(largeIcon);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The aps id becomes the notification id, so a later message with the same id replaces
        // this one.
        notificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * appOpen picks MainActivity when the app is open, otherwise the deeplink splash screen. The
     * extra is keyed by target, either "url" or "targetMenuElementGuid".
     */
    private void showNotificationWithTarget(int id, String balloontext, String title, String balloonsound,String iconurl,String target, String value, boolean appOpen) {
        Intent intent;
        if (appOpen) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, SplashScreenActivityDeeplink.class);
        }
        intent.putExtra(target, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 1 keeps these apart from showNotification's plain PendingIntent (request
        // code 0), which would otherwise be the same one for MainActivity. With
        // FLAG_UPDATE_CURRENT all targeted notifications share one PendingIntent; posting a new
        // one updates the extra for any that are still shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1 , intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String CHANNEL_ID = "notification";
        final String CHANNEL_NAME = "Getirali";
        final String CHANNEL_DESC = "Yeni Bildirim";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title==null? context.getString(R.string.yeni_bildirim):title)
                .setSmallIcon(R.mipmap.notify)
                .setContentIntent(pendingIntent)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentText(balloontext)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(balloontext))
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // The same sound rule as in showNotification: only "null" silences it.
        if(!balloonsound.equals("null")) {
            notificationBuilder.setSound(defaultSoundUri);
        }else{
            notificationBuilder.setSound(null);
        }

        // Blocks in the same way as in showNotification, and has the same fallback of no large
        // icon.
        try {
            Bitmap largeIcon = Glide.with(context)
                    .load(iconurl) // Image Url
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(50, 50) // Width and height
                    .get();
            notificationBuilder.setLargeIcon(largeIcon);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same id space as showNotification, so equal ids replace each other across both
        // kinds.
        notificationManager.notify(id, notificationBuilder.build());
    }
}
