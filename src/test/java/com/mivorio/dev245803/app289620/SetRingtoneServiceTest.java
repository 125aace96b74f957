/*
 * Checks that SetRingtoneService copies a track into the media store and sets it as the
 * notification sound, or replies with an error when the file is absent. Each test reads the
 * service's reply from the broadcasts Robolectric recorded.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A track set as notification sound, as the screens' context menu asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * This prefix is shared by the intent extra keys and by the actions the service broadcasts
     * back.
     */
    private static final String P = "com.mivorio.dev245803.app289620.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the action of the latest recorded broadcast, so a run that sends no reply fails with
     * an index error instead of returning null.
     */
    private String run(String path) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = path;
        builder.title = "Chime";
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", builder.build());
        intent.putExtra(P + "AUDIO_FOLDER", "");
        intent.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // Calling onHandleIntent directly runs the work on the test thread, so the reply is
        // recorded before it is read.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void copiesTrackAndSetsItAsNotificationSound() throws Exception {
        File track = new File(app.getCacheDir(), "chime.mp3");
        try (FileOutputStream out = new FileOutputStream(track)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        assertEquals(P + "RINGTONE_SET", run(track.getAbsolutePath()));
        String sound = Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        assertTrue(sound, sound.startsWith("content://media/"));
        try (InputStream copy = app.getContentResolver().openInputStream(Uri.parse(sound))) {
            // The 16-byte buffer is larger than the source, so a count of exactly 4 matches the
            // four bytes written above.
            assertEquals(4, copy.read(new byte[16]));
        }
    }

    @Test
    public void missingTrackRepliesError() {
        // The file is named but never written, so the service has nothing to copy.
        assertEquals(P + "ERROR", run(new File(app.getCacheDir(), "gone.mp3").getAbsolutePath()));
    }
}
