/*
 * Seeds a fixed camera about 330 m ahead, drives towards it at 72 km/h and waits for the
 * notification on the watch channel. It then answers that notification's first wearable action
 * with "Yes" the way a watch reply would arrive. The test passes only when exactly one up-vote and
 * no down-vote for that camera reach the server.
 */
package de.calrenix.poibase.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import de.calrenix.poibase.TestApp;
import de.calrenix.poibase.server.PoibaseServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * J19: a camera warning posts the smartwatch notification; a spoken "yes" in its reply action
 * reaches VoteBroadcastReceiver through the mutable PendingIntent and the vote reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class J19WatchVoteTest {
    @Test
    public void watchReplyYesVotesTheCameraUp() throws Exception {
        PoibaseServer server = new PoibaseServer().start(0);
        try {
            TestApp.pointAt(server);
            server.addCategory(Drive.speedcamCategory(7001, "Fixed camera", "fixed"));
            int camera = server.addPoi(Drive.poi("Camera", 52.5230, 13.40, 7001));
            Drive.startApp(52.5200, 13.40);
            // 20 m/s is 72 km/h, and the camera 0.003° north (about 330 m) lies inside the 400 m
            // that a 20 s first warning covers at that speed.
            Drive.drive(52.5200, 13.40, 20f, 0f);

            NotificationManager nm = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
            // A one-element array, because the lambda below cannot assign a local variable but can
            // fill an array slot.
            Notification[] wear = new Notification[1];
            Drive.await("the smartwatch notification", () -> {
                for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
                    // Only notifications on the watch channel count; if several match, the last
                    // one in the list is kept.
                    if ("de.calrenix.poibase.Wear".equals(n.getChannelId())) {
                        wear[0] = n;
                    }
                }
                return wear[0] != null;
            });
            // new WarningRules… The reply action is taken from the notification's wearable
            // extender, where the first action is expected to carry the RemoteInput.
            NotificationCompat.Action action = new NotificationCompat.WearableExtender(wear[0]).getActions().get(0);
            RemoteInput input = action.getRemoteInputs()[0];
            Intent reply = new Intent();
            Bundle answer = new Bundle();
            // The answer is stored under the RemoteInput's own result key, so that
            // RemoteInput.getResultsFromIntent on the receiving side finds it.
            answer.putCharSequence(input.getResultKey(), "Yes");
            RemoteInput.addResultsToIntent(new RemoteInput[] {input}, reply, answer);
            PendingIntent pi = action.getActionIntent();
            // The reply is passed as a fill-in intent. Android merges its extras into the
            // PendingIntent's intent only when that PendingIntent is mutable, so without that the
            // receiver would see no answer.
            pi.send(TestApp.app(), 0, reply);

            Drive.await("the vote at the server", () -> server.countVotes(camera, 1) == 1);
            // The "Yes" answer must count as an up-vote only, with no -1 vote recorded.
            assertEquals(0, server.countVotes(camera, -1));
        } finally {
            server.stop();
        }
    }
}
