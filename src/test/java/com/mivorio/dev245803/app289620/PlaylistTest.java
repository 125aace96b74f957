/*
 * Checks the Playlist model on its own. It covers how the current index moves under each repeat
 * and shuffle mode, how the builder expands remote playlist files into tracks, and that a playlist
 * keeps its list, position and playback state through a Parcel. Remote lists are served by a
 * loopback HTTP server whose reply depends on the request path.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Each file name also serves as title and description, so count 3 gives track0.wav, track1.wav
     * and track2.wav.
     */
    private static Playlist tracks(int count, PlaylistMode playlistMode, RepeatMode repeatMode) {
        String[] files = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            files[i] = "track" + i + ".wav";
            types[i] = "ASSET";
        }
        return new PlaylistBuilder("Radio/list", "Owner").addTracks(files, files, files, types)
                .setPlaylistMode(playlistMode).setRepeatMode(repeatMode).build();
    }

    @Test
    public void nextAndPreviousHonourRepeatAndShuffle() {
        Playlist playlist = tracks(3, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // A manual next lands on index 0 here. Previous at index 0 then stays at 0 because repeat
        // is off.
        playlist.moveToNext(AdvanceMode.MANUAL);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.moveToPrevious();
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.setCurrentIndex(2);
        // At the last track a manual next stays put, while an automatic advance ends the list with
        // index -1.
        playlist.moveToNext(AdvanceMode.MANUAL);
        assertEquals(2, playlist.getCurrentTrackIndex());
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(-1, playlist.getCurrentTrackIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        playlist.setCurrentIndex(1);
        // ONE_TRACK repeats only on an automatic advance. A manual next still moves on, here from
        // 1 to 2.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(1, playlist.getCurrentTrackIndex());
        playlist.moveToNext(AdvanceMode.MANUAL);
        assertEquals(2, playlist.getCurrentTrackIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: an automatic next from 2 goes to 0, and previous from 0 goes
        // back to 2.
        playlist.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(0, playlist.getCurrentTrackIndex());
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentTrackIndex());

        // Shuffle with repeat off plays every track once from the current one, then ends.
        Playlist shuffled = tracks(5, PlaylistMode.SHUFFLE, RepeatMode.OFF);
        shuffled.setCurrentIndex(3);
        Set<Integer> played = new HashSet<Integer>();
        played.add(3);
        for (int i = 0; i < 4; i++) {
            shuffled.moveToNext(AdvanceMode.AUTOMATIC);
            played.add(shuffled.getCurrentTrackIndex());
        }
        // Starting at 3 and advancing four times gives five indices, and a set of size 5 means no
        // track came twice.
        assertEquals(5, played.size());
        shuffled.moveToNext(AdvanceMode.AUTOMATIC);
        assertEquals(-1, shuffled.getCurrentTrackIndex());
    }

    @Test
    public void expandsRemoteListsAndTravelsInAParcel() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The .pls reply lists File2 before File1 and gives File1 a server-relative path. The
            // other reply is an M3U with a 215-second entry and a relative path.
            String body = path.endsWith(".pls")
                    ? "[playlist]\nNumberOfEntries=2\nFile2=http://relay.test/b\nFile1=/live\nTitle1=Relay one\nLength1=-1\n"
                    : "#EXTM3U\n#EXTINF:215,Song\nmusic/song.mp3\n";
            byte[] bytes = body.getBytes("UTF-8");
            // Paths under /missing still get a valid .pls body, so that list adds nothing only
            // because of the 404 status.
            exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            PlaylistBuilder builder = new PlaylistBuilder("Radio40164/list", "Owner");
            // Four entries become four tracks: two from the .pls, one asset, none from the 404
            // list and one from the .m3u. The chime asset therefore ends up at index 2.
            Playlist playlist = builder.addTracks(
                    new String[] {base + "/listen.pls", "chime.wav", base + "/missing.pls", base + "/list.m3u"},
                    new String[] {"Relays", "Chime", "Gone", "Songs"},
                    new String[] {"relay", "chime", "gone", "songs"},
                    new String[] {"PLAYLIST", "ASSET", "PLAYLIST", "PLAYLIST"}).build();
            assertTrue(!builder.isRunning() && !builder.isCancelled());

            assertEquals(4, playlist.size());
            AudioItem live = playlist.getItem(0);
            // File1 comes first even though it is listed second, and "/live" is resolved against
            // the server's base URL.
            assertEquals(base + "/live", live.getUri());
            assertEquals("Relay one", live.getTitle());
            assertTrue(live.getTrackType().isLiveStream() && live.hasShareableUri() && !live.isCacheable());
            // The second .pls entry has no title line, so it takes the title "Relays" of the entry
            // that listed it.
            assertEquals("Relays", playlist.getItem(1).getTitle());
            assertTrue(playlist.getItem(2).isAsset() && !playlist.getItem(2).hasShareableUri());
            AudioItem song = playlist.getItem(3);
            // The relative path is resolved against the .m3u's directory, and the EXTINF value of
            // 215 seconds becomes 215000 ms.
            assertEquals(base + "/music/song.mp3", song.getUri());
            assertTrue(song.isCacheable());
            assertEquals(215000, song.duration);

            playlist.setCurrentIndex(3);
            playlist.setPlaybackState(PlaybackState.Paused);
            Parcel parcel = Parcel.obtain();
            playlist.writeToParcel(parcel, 0);
            // Writing leaves the parcel's position at the end, so it is rewound before reading
            // back.
            parcel.setDataPosition(0);
            Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
            assertTrue(copy.isSameList(playlist) && !copy.isSameInstance(playlist));
            assertTrue(copy.isCurrentIndex(3));
            assertEquals(PlaybackState.Paused, copy.getPlaybackState());
            assertEquals(3, copy.indexOfUri(song.getUri()));
            // indexOfUri finds the copy's item by URI, but indexOf does not match the original
            // item object.
            assertEquals(-1, copy.indexOf(song));
            assertTrue(AudioItem.isSameTrack(copy.getCurrentItem(), song));
            assertTrue(!song.isSameAs(AudioItem.empty()) && !AudioItem.isSameTrack(null, song));

            PlaylistBuilder cancelled = new PlaylistBuilder("Radio40164/list", "Owner");
            // Cancelling before build means the remote .pls is not expanded, so the built list is
            // empty and the builder reports the cancel.
            cancelled.cancel();
            assertEquals(0, cancelled.addTracks(new String[] {base + "/listen.pls"}, new String[] {""},
                    new String[] {""}, new String[] {"PLAYLIST"}).build().size());
            assertTrue(cancelled.isCancelled());
        } finally {
            server.stop(0);
        }
    }
}
