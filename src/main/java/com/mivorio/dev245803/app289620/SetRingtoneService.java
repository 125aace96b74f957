/*
 * Copies a track into a public sound folder, registers the copy with the media store and makes it
 * the default ringtone, notification or alarm sound. IntentService hands intents to onHandleIntent
 * one at a time on a worker thread. onHandleIntent reads the item, folder and type extras, opens
 * the source with openTrack, streams it through copy, and sets the inserted URI as the default.
 * The reply starts as ERROR and becomes RINGTONE_SET only once the default is set, so a failure or
 * a null insert result still sends one ERROR reply.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it to the matching public
 * folder, registers the copy with the media store and makes it the default for its type. Replies
 * with the RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Every extra and reply action shares this prefix; senders and receivers must use these
     * constants, because intents match the full strings exactly.
     */
    static final String PREFIX = "com.mivorio.dev245803.app289620.SetRingtoneService.";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
    static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
    static final String BROADCAST_ERROR = PREFIX + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type falls back to the ringtone type, so a caller only passes it for a
        // notification or an alarm.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = BROADCAST_ERROR;
        try {
            String uri = item.getUri();
            // The file name is the text after the last slash, e.g. "tones/bell.mp3" gives
            // "bell.mp3"; a URI without a slash is kept whole, because lastIndexOf returns -1 and
            // the substring starts at 0.
            String fileName = uri.substring(uri.lastIndexOf('/') + 1);
            // Only the notification and alarm types get their own folders; any other type value
            // goes to the ringtones folder.
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // The source is opened before either branch writes, so a missing asset or an
            // unreachable address fails before a row or target file exists.
            InputStream in = openTrack(item, folder);
            Uri ringtoneUri;
            // From Android 10 the media store creates the entry first and the bytes go through its
            // stream; older versions write the file themselves and then register its path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store places the copy in the sound folder and hands out its stream.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                copy(in, getContentResolver().openOutputStream(ringtoneUri));
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
                target.getParentFile().mkdirs();
                copy(in, new FileOutputStream(target));
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                // The row is inserted only after the copy, so DATA points at a complete file.
                ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            // A null URI means the insert gave no row; the reply then stays ERROR.
            if (ringtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
                action = BROADCAST_RINGTONE_SET;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to receivers in this app's package.
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }

    /**
     * An asset is read from the playlist's folder, a path from the file system, anything else
     * from its address.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // A non-empty folder is joined in front of the asset name, e.g. folder "tones" and uri
            // "bell.mp3" give "tones/bell.mp3"; otherwise the uri is used alone.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        } else if (uri.startsWith("/")) {
            return new FileInputStream(uri);
        }
        // Text without a known protocol makes URL throw MalformedURLException, an IOException,
        // which onHandleIntent logs before sending ERROR.
        return new URL(uri).openStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // copy owns both streams and closes them in finally, output first, even when a read or
        // write throws.
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 only at the end of the stream, so every byte is copied in chunks of
            // at most 8192.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
