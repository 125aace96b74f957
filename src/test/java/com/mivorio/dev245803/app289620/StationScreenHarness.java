package com.mivorio.dev245803.app289620;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A station screen bound to the real AudioCacheService and AudioService, its started intents handed to its real manager. */
class StationScreenHarness<A extends SherlockListActivity, M extends IntentService> {
    static final String P = "com.mivorio.dev245803.app289620.";
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService service;
    private final Class<A> screen;
    private final Class<M> manager;
    private ActivityController<A> controller;
    A activity;

    /** Binds the services the screen binds to; asset tracks play for trackMillis under Robolectric's MediaPlayer. */
    StationScreenHarness(Class<A> screen, Class<M> manager, int trackMillis) {
        this.screen = screen;
        this.manager = manager;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(trackMillis, 0));
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3);
        service = Robolectric.buildService(AudioService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(bind));
    }

    /** Opens the screen with this intent (null: the plain one). */
    A open(Intent intent) {
        controller = Robolectric.buildActivity(screen, intent).setup();
        return activity = controller.get();
    }

    A recreate() {
        return activity = controller.recreate().get();
    }

    /** Runs posted work and hands every started service intent to the real manager or AudioService. */
    void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(manager.getName())) {
                ReflectionHelpers.callInstanceMethod(Robolectric.buildService(manager, intent).create().get(), "onHandleIntent",
                        ClassParameter.from(Intent.class, intent));
            } else if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String infoText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    ListView list() {
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    void tap(int row) {
        shadowOf(list()).performItemClick(row);
        pump();
    }

    String pref(String key) {
        return app.getSharedPreferences(P + "AudioActivity", 0).getString(key, null);
    }

    /** Taps the shuffle box twice, then the repeat box three times; the modes saved after each tap. */
    String tapModeBoxes() {
        StringBuilder saved = new StringBuilder();
        for (int id : new int[] {R.id.indicator_shuffle_box, R.id.indicator_shuffle_box,
                R.id.indicator_repeat_box, R.id.indicator_repeat_box, R.id.indicator_repeat_box}) {
            click(id);
            saved.append(pref(id == R.id.indicator_shuffle_box ? "PLAYLIST_MODE" : "REPEAT_MODE")).append(' ');
        }
        return saved.toString().trim();
    }

    /** The options menu as ActionBarSherlock's own MenuBuilder, filled by the screen. */
    MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects an options item; returns whether the screen handled it. */
    boolean select(Menu menu, int id) {
        boolean handled = activity.onOptionsItemSelected(menu.findItem(id));
        pump();
        return handled;
    }

    /** Long-presses a row and picks the item with this title from the context menu dialog. */
    void longPress(int row, int title) {
        ListView list = list();
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (String.valueOf(menu.getListView().getAdapter().getItem(i)).equals(app.getString(title))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        pump();
    }

    /** The context menu the screen builds for a row. */
    ContextMenuBuilder contextMenu(int position) {
        ListView list = activity.getListView();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        return menu;
    }

    /** A loopback SHOUTcast server whose /7.html page carries this status line. */
    HttpServer shoutcast(String status) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = ("<html><body>" + status + "</body></html>").getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Waits up to thirty seconds for background work, pumping meanwhile. */
    void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            pump();
        }
    }
}
