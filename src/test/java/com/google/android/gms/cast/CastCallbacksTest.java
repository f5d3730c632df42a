/*
 * Checks two callbacks of the cast remote display service. zzy must hand its notification settings
 * object to the service, and zzaa must react to a finished stop task by logging its outcome and
 * clearing the display. Both tests act on one service instance that is never started.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CastCallbacksTest {

    /**
     * A bare instance whose onBind answers null; no lifecycle method is driven, so each test sees
     * only the fields its own calls set.
     */
    private final CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService() {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    };

    @Test
    public void runHandsItsNotificationSettingsToTheService() {
        CastRemoteDisplayLocalService.NotificationSettings settings = new CastRemoteDisplayLocalService.NotificationSettings();
        new zzy(service, settings).run();
        // assertSame demands the very object passed in, not an equal copy.
        assertSame(settings, service.getNotificationSettings());
    }

    @Test
    public void stopLogsTheTaskOutcomeAndClearsTheDisplay() {
        String[] expected = {"remote display stopped", "Unable to stop the remote display, result unsuccessful"};
        // One succeeding and one failing task, paired by index with the log message each must
        // produce.
        Task<?>[] tasks = {Tasks.forResult(null), Tasks.forException(new Exception("failed"))};
        Display display = ((WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        for (int i = 0; i < tasks.length; i++) {
            // Gives the service a display first, so the null check after completion shows that
            // zzaa cleared it.
            CastRemoteDisplayLocalService.access$7300(service, display);
            assertNotNull(service.getDisplay());
            // Clearing the log before each completion lets the size check count only this
            // completion's messages.
            ShadowLog.clear();
            new zzaa(service).onComplete((Task<Void>) tasks[i]);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CastRemoteDisplayLocalService");
            assertEquals(1, logs.size());
            assertEquals(expected[i], logs.get(0).msg);
            // The display is cleared whether the task succeeded or failed.
            assertNull(service.getDisplay());
        }
    }
}
