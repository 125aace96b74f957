/*
 * Unit checks for small helpers. Share targets are ranked by decaying recent use, and a char ring
 * buffer keeps the newest chars. Date formats are cached per thread and render in UTC. Maps are
 * written to and read from a Parcel, pager pages follow cursor rows and their ids, and a web
 * view's sideways scroll check stays inside its range.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LooseHelpersTest {
    /**
     * Only the package name is filled in; it is all the ranking matches history against.
     */
    private static PackageScore target(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new PackageScore(info);
    }

    private static ComponentTimeWeight use(String packageName) {
        // Time 0 and weight 1 for every entry, so the decay comes only from each entry's place in
        // the history.
        return new ComponentTimeWeight(new ComponentName(packageName, packageName + ".Share"), 0, 1f);
    }

    @Test
    public void shareTargetsRankByDecayingRecentUse() {
        PackageScore mail = target("mail"), chat = target("chat"), notes = target("notes");
        notes.score = 10f;
        List<PackageScore> targets = new ArrayList<>(Arrays.asList(notes, chat, mail));
        // oldest first; the unknown package does not use up a step of the decay
        List<ComponentTimeWeight> history = Arrays.asList(use("mail"), use("gone"), use("chat"), use("mail"));
        // Working from the newest entry: mail gets 1, then chat gets 0.95. The gone entry is
        // skipped without a decay step, and mail gets 0.95² more, for about 1.9025.
        new PackageRankSorter(new PackageSource(), (byte) 0).onEntriesParsed(targets, history);

        assertEquals(Arrays.asList(mail, chat, notes), targets);
        assertEquals(1f + 0.95f * 0.95f, mail.score, 1e-5f);
        assertEquals(0.95f, chat.score, 1e-5f);
        // The earlier score of 10 is not kept; a package with no history ends at 0 and sorts last.
        assertEquals(0f, notes.score, 0f);
    }

    @Test
    public void ringBufferKeepsTheNewestCharsAndMatchesItsEnd() {
        CharRingBuffer ring = new CharRingBuffer(5);
        // Built with 5, the buffer reports room for 8 chars.
        assertEquals(8, ring.remaining());
        for (char c : "<body></body".toCharArray()) {
            ring.addLast(c);
        }
        // Twelve chars went in, and only the newest 8 remain.
        assertEquals("y></body", ring.toString());
        assertEquals(0, ring.remaining());
        assertTrue(ring.endsWith("</body"));
        assertFalse(ring.endsWith("</head"));
        assertTrue(ring.endsWith("</body".toCharArray()));
        // A pattern longer than the buffer's contents does not match.
        assertFalse(ring.endsWith("<html></body"));
        assertEquals('y', ring.removeFirst());
        ring.addFirst('!');
        assertEquals("!></body", ring.toString());
        // peekLast on an empty buffer returns char 0.
        assertEquals(0, new CharRingBuffer(4).peekLast());
    }

    @Test
    public void dateFormatsAreUtcAndCachedPerThread() throws InterruptedException {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved off UTC, so an epoch that still formats as midnight proves the
        // format uses UTC. The finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        final SimpleDateFormat format;
        try {
            format = DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false);
            assertEquals("1970-01-01 00:00", format.format(new Date(0)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The same pattern and flag on the same thread returns the cached instance. A different
        // flag or a different thread gets its own instance.
        assertSame(format, DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false));
        assertNotSame(format, DateFormatCache.getFormat("yyyy-MM-dd HH:mm", true));
        final SimpleDateFormat[] other = new SimpleDateFormat[1];
        Thread thread = new Thread(() -> other[0] = DateFormatCache.getFormat("yyyy-MM-dd HH:mm", false));
        thread.start();
        thread.join();
        assertNotSame(format, other[0]);
    }

    @Test
    public void parcelMapsRoundTripAndEmptyMapsStayReadable() {
        Map<String, Rect> map = new HashMap<>();
        map.put("a", new Rect(1, 2, 3, 4));
        map.put("b", new Rect(5, 6, 7, 8));
        Parcel parcel = Parcel.obtain();
        ParcelUtils.writeMap(map, parcel);
        // A null map is written as well, to check it reads back as a map.
        ParcelUtils.writeMap(null, parcel);
        // Rewinds the parcel so the reads start from the first write.
        parcel.setDataPosition(0);
        assertEquals(map, ParcelUtils.readMap(parcel, Rect.class));
        assertTrue(ParcelUtils.readMap(parcel, Rect.class).isEmpty());
        // A null parcel yields an empty map rather than failing.
        assertTrue(ParcelUtils.readMap(null, Rect.class).isEmpty());
        parcel.recycle();
    }

    @Test
    public void cursorPagesFollowTheRowsAndTheirIds() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "_id"});
        cursor.addRow(new Object[] {"first", 40});
        cursor.addRow(new Object[] {"second", 41});
        CursorPagerAdapter adapter = new CursorPagerAdapter(RuntimeEnvironment.getApplication(), null, cursor) {
            @Override
            public Fragment createFragment(Context context, Cursor row) {
                Fragment fragment = new Fragment();
                Bundle args = new Bundle();
                args.putString("name", row.getString(0));
                fragment.setArguments(args);
                return fragment;
            }
        };
        assertEquals(2, adapter.getCount());
        assertEquals("second", adapter.getItem(1).getArguments().getString("name"));
        // Ids come from the "_id" column, so row 0 gives 40.
        assertEquals(40, adapter.getItemId(0));
        // A position beyond the two rows returns the position itself as the id.
        assertEquals(5, adapter.getItemId(5));
        assertEquals(CursorPagerAdapter.POSITION_NONE, adapter.getItemPosition(new Object()));

        CursorPagerAdapter empty = new CursorPagerAdapter(RuntimeEnvironment.getApplication(), null, null) {
            @Override
            public Fragment createFragment(Context context, Cursor row) {
                return new Fragment();
            }
        };
        assertEquals(0, empty.getCount());
        // With no cursor, the count is 0 and getItem returns null.
        assertNull(empty.getItem(0));
    }

    @Test
    public void webViewScrollsSidewaysOnlyInsideItsRange() {
        final int[] offsetAndRange = {0, 0};
        ExtendedWebView web = new ExtendedWebView(RuntimeEnvironment.getApplication()) {
            @Override
            protected int computeHorizontalScrollOffset() {
                return offsetAndRange[0];
            }

            @Override
            protected int computeHorizontalScrollRange() {
                // The range is the overrides' width plus the extent of 100, so the scrollable span
                // is range − extent. It is 0 at first and 500 after the change below.
                return offsetAndRange[1] + 100;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 100;
            }
        };
        // The range equals the extent, so there is nothing to scroll.
        assertFalse(web.canScrollInDirection(1));
        offsetAndRange[1] = 500;
        assertTrue(web.canScrollInDirection(1));
        assertFalse(web.canScrollInDirection(-1));
        offsetAndRange[0] = 499;
        // With a span of 500, offset 499 already counts as the right end, and offset 0 counted as
        // the left end.
        assertFalse(web.canScrollInDirection(1));
        assertTrue(web.canScrollInDirection(-1));
    }
}
