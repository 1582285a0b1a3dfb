/*
 * Handles incoming push messages by their SEQUENCE data field. Prelude and GraphicNovel messages
 * save the PAGE string under their own preference key and post a notification that opens the
 * matching pager activity. MESSAGE posts an announcement notification that opens Announcement with
 * TITLE, DESC and an optional HYPER link. Each branch first registers its notification channel on
 * Android O and later, then builds the notification on that channel id. Each kind uses its own
 * fixed notification id, so a new notification replaces the previous one of the same kind. Any
 * other SEQUENCE is only logged.
 */
package net.rendavan.dreamkeepers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.rendavan.dreamkeepers.graphicNovelPagerPack.GraphicNovelPagerActivity;
import net.rendavan.dreamkeepers.preludePagerPack.PreludePagerActivity;

public class DKFirebaseMesssagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FMS", "FMS Message Recieved - type is "+remoteMessage.getMessageType());


        // A message without SEQUENCE leaves broadcastSeq null and falls through to the last
        // branch.
        String broadcastSeq = remoteMessage.getData().get("SEQUENCE");
        // PAGE arrives as text and is used as text below, both in the saved preference and in the
        // notification body.
        String panelStr = remoteMessage.getData().get("PAGE");
        Log.d("FMS", "FMS Message is "+broadcastSeq+" carrying "+panelStr);
        try {
            // The parsed number is not kept. A missing or non-numeric PAGE makes parseInt throw,
            // which only prints a stack trace, and the raw string is still saved and shown.
            Integer.parseInt(panelStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // With the constant on the left, a null broadcastSeq compares false instead of throwing.
        if ("Prelude".equals(broadcastSeq)) {
            editor.putString("notification_last_known_prepanel_pref", panelStr);
            // apply writes the preference in the background without blocking message handling.
            editor.apply();

            NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            int importance=NotificationManager.IMPORTANCE_HIGH;
            // Notification channels exist only from API 26. Creating a channel again with the same
            // id on each message does not add a second channel.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
                String preludePostChannelId="dk_prelude";
                String preludePostChannelName="DK Prelude";
                String preludePostChannelDesc="Channel to notify a new Prelude post";
                NotificationChannel prelNotificationChannel = new NotificationChannel(preludePostChannelId, preludePostChannelName, importance);
                prelNotificationChannel.setDescription(preludePostChannelDesc);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(prelNotificationChannel);
                }
            }

            // The channel id here must match the one registered above. On versions before O the
            // priority set here is used instead of the channel importance.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "dk_prelude")
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(getString(R.string.prelude_update_str))
                            .setContentText(getString(R.string.prelude_update_detail_str) + panelStr)
                            .setAutoCancel(true);
            Intent preludeRespIntent = new Intent(this, PreludePagerActivity.class);
            preludeRespIntent.setAction("NEW");
            // addParentStack puts the pager's declared parent activities under it, so Back from
            // the opened pager goes to a parent screen instead of leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(PreludePagerActivity.class);
            stackBuilder.addNextIntent(preludeRespIntent);
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent is
            // reused, and its extras are replaced by this intent's.
            PendingIntent resPend=stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resPend);
            // Id 1 is used for every Prelude notice, so the newest one replaces the last.
            if (notificationManager!=null) notificationManager.notify(1, mBuilder.build());
        } else if ("GraphicNovel".equals(broadcastSeq)) {
            // Same steps as the Prelude branch, but with the graphic novel key, the dk_gn channel
            // and GraphicNovelPagerActivity.
            editor.putString("notification_last_known_gnpanel_pref", panelStr);
            editor.apply();

            NotificationManager graphicNovelUPManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            int importance=NotificationManager.IMPORTANCE_HIGH;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
                String gnPageUpdateChannelId="dk_gn";
                String gnPageUpdateChannelName="DK GN Update";
                String gnPageUpdateChannelDesc="Channel to announce a new GN post";
                NotificationChannel gnUpChannel = new NotificationChannel(gnPageUpdateChannelId, gnPageUpdateChannelName, importance);
                gnUpChannel.setDescription(gnPageUpdateChannelDesc);
                if (graphicNovelUPManager != null) {
                    graphicNovelUPManager.createNotificationChannel(gnUpChannel);
                }
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "dk_gn")
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(getString(R.string.gn_update_str))
                            .setContentText(getString(R.string.gn_update_detail_str) + panelStr)
                            .setAutoCancel(true);
            Intent graphicNovelRespIntent = new Intent(this, GraphicNovelPagerActivity.class);
            graphicNovelRespIntent.setAction("NEW");
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(GraphicNovelPagerActivity.class);
            stackBuilder.addNextIntent(graphicNovelRespIntent);
            PendingIntent resPend=stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resPend);
            // Id 2 means a newer graphic novel notice replaces an older one; announcements use 3.
            if (graphicNovelUPManager!=null) graphicNovelUPManager.notify(2, mBuilder.build());
        } else if ("MESSAGE".equals(broadcastSeq)) {
            NotificationManager infoManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            int importance=NotificationManager.IMPORTANCE_HIGH;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
                String messageChannelID="dk_announcement";
                String messageChannelName="DK Announcement";
                String messageChannelDesc="Channel to broadcast an announcement.";
                NotificationChannel messageChannel = new NotificationChannel(messageChannelID, messageChannelName, importance);
                messageChannel.setDescription(messageChannelDesc);
                if (infoManager != null) {
                    infoManager.createNotificationChannel(messageChannel);
                }
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, "dk_announcement")
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
                            .setContentTitle(remoteMessage.getData().get("TITLE"))
                            .setContentText(getString(R.string.announcements_str))
                            .setAutoCancel(true);
            Intent infoRespIntent = new Intent(this, Announcement.class);
            infoRespIntent.putExtra("TITLE", remoteMessage.getData().get("TITLE"));
            infoRespIntent.putExtra("DESC", remoteMessage.getData().get("DESC"));
            // HYPER is passed on only when it is not the literal text "NULL". Announcement treats
            // the extra's presence as meaning there is a link.
            if (!remoteMessage.getData().get("HYPER").equals("NULL")) infoRespIntent.putExtra("HYPER", remoteMessage.getData().get("HYPER"));
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // The back stack is built from the graphic novel pager's parent chain, not from a
            // parent of Announcement.
            stackBuilder.addParentStack(GraphicNovelPagerActivity.class);
            stackBuilder.addNextIntent(infoRespIntent);
            // Pending intents match on the target component but not on extras, so under
            // FLAG_UPDATE_CURRENT a newer announcement replaces the TITLE, DESC and HYPER that an
            // existing one would open.
            PendingIntent resPend=stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resPend);
            if (infoManager!=null) infoManager.notify(3, mBuilder.build());
        } else {
            // This is reached for a missing SEQUENCE or any value other than the three handled.
            Log.d("FCM Receipt", "Received FCM message with no valid sequence ID");
        }
    }
}
