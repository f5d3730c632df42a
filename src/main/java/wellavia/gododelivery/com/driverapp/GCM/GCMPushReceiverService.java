/*
 * Handles incoming push messages by taking the "message" text from the data bundle and checking
 * two preference switches before acting on it. Handling then depends on the exact text: "New Task"
 * and "Task unassigned" post a notification that opens the pending job list, and "Location Update"
 * starts the location service without showing anything. Text containing an id in parentheses posts
 * a chat notification that opens the chat screen. Every notification uses id 0, so a new one
 * replaces whichever is showing. The sh field is reassigned in each method to a different
 * preferences file.
 */
package wellavia.gododelivery.com.driverapp.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import wellavia.gododelivery.com.driverapp.ChatActivity;
import wellavia.gododelivery.com.driverapp.PendingJobList;
import wellavia.gododelivery.com.driverapp.R;
import wellavia.gododelivery.com.driverapp.utils.UpdateLocationService;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Points at "notification" inside onMessageReceived and at "notification_islogin" inside
     * sendNotification; each method reassigns it before reading.
     */
    SharedPreferences sh;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        System.out.println("Got notification :"+message);

        sh =getSharedPreferences("notification",MODE_PRIVATE);
        // A missing key counts as enabled. Any stored value other than "true" stops all handling,
        // including the location update start.
        String n= sh.getString("notif","true");
        if (n.equals("true"))
        {
            System.out.println("Got notification :"+message);
            sendNotification(message);
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {


        System.out.println("Got notification :"+message);
        sh =getSharedPreferences("notification_islogin",MODE_PRIVATE);
        // Defaults to "yes" when unset, so messages are acted on until this preference holds some
        // other value.
        String login_m=sh.getString("notif","yes");

        if (login_m.equals("yes")) {

            if (message.equals("New Task")) {

                Intent intent = new Intent(this, PendingJobList.class);
                // If PendingJobList is already in the task, the activities above it are finished
                // and it is brought forward rather than stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ONE_SHOT lets this PendingIntent be sent only once; tapping it also
                // dismisses the notification through setAutoCancel.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("You have new pending task.")
                        .setContentText("Show Task =>")
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 0 is shared by all three notification kinds, so this replaces any
                // job or chat notification still showing.
                notificationManager.notify(0, notificationBuilder.build());

            } else if (message.equals("Task unassigned")) {


                // Same target, flags and request code as the "New Task" branch; only the title
                // text differs.
                Intent intent = new Intent(this, PendingJobList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("One of your task has been assigned to another driver")
                        .setContentText("Show Task =>")
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(0, notificationBuilder.build());

            } else if (message.equals("Location Update")) {

                System.out.println("update");
                // No notification for this message; the service is started directly and gets no
                // extras.
                Intent i = new Intent(this, UpdateLocationService.class);
                startService(i);

            } else if (message.lastIndexOf(")") > message.indexOf("(")) {
                // Chat message: the id is inside the parentheses, the text follows them. Other
                // messages post nothing.
                String ms = message.substring(message.indexOf("(") + 1, message.lastIndexOf(")"));

                // For "(42)Hello" the brackets sit at 0 and 3, so ms is "42" and the shown text is
                // "Hello". Nested brackets span from the first "(" to the last ")". A ")" with no
                // "(" also passes the test, since indexOf gives -1, and then ms is everything
                // before the last ")".
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("id", ms);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The latest message's chat id replaces that of one not yet opened.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("New Message")
                        .setContentText(message.substring(message.lastIndexOf(")") + 1))
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Reuses id 0, so an earlier chat or job notification is replaced instead of
                // stacked.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }
    }
}
