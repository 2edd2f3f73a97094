/*
 * Runs the video ad service end to end under Robolectric. A loopback HTTP server serves the video
 * bytes, and the service downloads them for each placement. The tests then start the ad screen,
 * drive its player through shadows, and check the load codes, texts, countdown, mute and close
 * results. Each test calls init with its own URL prefixes against the host activity built in
 * setUp. shown collects, in order, the booleans that show callbacks report, so a test checks both
 * the values and how many times the callback was called.
 */
package com.dc.angry.lib_ad_dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dc.angry.lib_ad_dc.api.IDcAdService;
import com.dc.angry.lib_ad_dc.core.DcAdActivity;
import com.dc.angry.lib_ad_dc.core.DcAdService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DcAdServiceTest {
    /**
     * The body served for every video request. Its length is sent as Content-Length, so the client
     * knows when the body ends.
     */
    private static final byte[] VIDEO = "not really a video".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Counts only hits on /videos/, so a test can tell a fresh download from a file already on
     * disk.
     */
    private final AtomicInteger videoRequests = new AtomicInteger();
    /**
     * good and bad are URL prefixes passed to init. bad points at a path with no handler, so the
     * server answers it with 404.
     */
    private String good;
    private String bad;
    private Activity host;
    private final List<Boolean> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for any free loopback port; the real port is read back below to
        // build the prefixes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/videos/", exchange -> {
            videoRequests.incrementAndGet();
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO);
            exchange.close();
        });
        // A thread pool lets the slow handler in one test block on its latch while a second
        // request is being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        good = base + "/videos";
        bad = base + "/missing/";
        // A created, started and resumed host activity. The service is attached to it, and the ad
        // screen is launched from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, without waiting for open exchanges.
        server.stop(0);
    }

    private IDcAdService.AdLoadResult load(DcAdService service, String ref, int timeout) throws InterruptedException {
        // Room for two answers, so a second callback would not throw from add; only the first
        // answer is returned.
        BlockingQueue<IDcAdService.AdLoadResult> results = new ArrayBlockingQueue<>(2);
        service.load(ref, timeout, results::add);
        // Waits up to 10 s. Null means load never answered, and the assert below fails.
        IDcAdService.AdLoadResult result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("load answered", result);
        return result;
    }

    private DcAdService start(String[] urls, int orientation) {
        // The title, detail and bottom texts given here are the ones the show tests read back from
        // the ad screen.
        DcAdService.init(urls, "Angry Game", "Play now", "Free to play");
        DcAdService service = DcAdService.getInstance();
        // Per the show tests, this orientation picks between the _p and _l views of the ad screen.
        service.onCreate(host, orientation);
        return service;
    }

    /** Loads one placement and shows it; returns the ad screen, its video prepared and playing. */
    private ActivityController<DcAdActivity> show(DcAdService service, int orientation) throws Exception {
        String ref = service.create("level/1");
        // -1 is the success code.
        assertEquals(-1, load(service, ref, 5).getCode());
        // show launches the ad screen from host. The next line builds that activity from the
        // intent it started.
        service.show(ref, shown::add);
        ActivityController<DcAdActivity> controller = Robolectric.buildActivity(DcAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        VideoView video = controller.get().findViewById(orientation == Configuration.ORIENTATION_LANDSCAPE
                ? R.id.dc_ad_surface_view_l : R.id.dc_ad_surface_view_p);
        ShadowVideoView shadowVideo = shadowOf(video);
        // The 30500 ms duration, set on both the view and the player's media info, is what the
        // countdown starts from; the tests expect "30 seconds".
        shadowVideo.setDuration(30500);
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(30500, 0));
        player.setDataSource("video");
        // The prepared and seek-complete listeners are called by hand to stand for a player
        // getting ready. idle() then runs whatever they posted to the main looper.
        shadowVideo.getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeSeekCompleteListener();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadTriesEachPrefixInTurnThenAnswersFromTheFile() throws Exception {
        // bad comes first, so a single hit on /videos/ shows that the failed prefix was passed
        // over for the next one.
        DcAdService service = start(new String[]{bad, good}, Configuration.ORIENTATION_PORTRAIT);
        String ref = service.create("level/1");
        // A ref that has been created but not loaded is not ready.
        assertFalse(service.getStatus(ref));

        IDcAdService.AdLoadResult result = load(service, ref, 5);
        assertTrue(result.isFlag());
        assertEquals(-1, result.getCode());
        assertTrue(service.getStatus(ref));
        assertEquals(1, videoRequests.get());

        // Same placement id, new ref: the file already on disk answers it with no new request.
        String second = service.create("level/1");
        assertEquals(-1, load(service, second, 5).getCode());
        assertEquals("a cached file is not fetched again", 1, videoRequests.get());
        // An unknown ref reads as not ready rather than throwing.
        assertFalse(service.getStatus("unknown"));
    }

    @Test
    public void twoRefsOfOnePlacementLoadingAtOnceBothSucceed() throws Exception {
        CountDownLatch secondLoaded = new CountDownLatch(1);
        AtomicInteger calls = new AtomicInteger();
        // The first request sends 4 bytes and holds the connection open until the second load is
        // done. Any later request gets the whole body at once.
        server.createContext("/slow/", exchange -> {
            boolean first = calls.incrementAndGet() == 1;
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO, 0, first ? 4 : VIDEO.length);
            exchange.getResponseBody().flush();
            try {
                if (first) secondLoaded.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (first) exchange.getResponseBody().write(VIDEO, 4, VIDEO.length - 4);
            exchange.close();
        });
        DcAdService service = start(new String[]{good.replace("/videos", "/slow")}, Configuration.ORIENTATION_PORTRAIT);
        BlockingQueue<IDcAdService.AdLoadResult> firstResult = new ArrayBlockingQueue<>(2);
        service.load(service.create("level/3"), 5, firstResult::add);
        // the first download is under way, its temp file open, when the second starts
        File dir = host.getExternalFilesDir("dc_ad_video");
        // Polls up to 500 × 10 ms, 5 s in all, until the video folder holds an entry.
        for (int i = 0; i < 500 && (dir.list() == null || dir.list().length == 0); i++) Thread.sleep(10);
        // The second ref has to succeed while the first download is still half written.
        assertEquals(-1, load(service, service.create("level/3"), 5).getCode());
        // Releasing the latch lets the first response finish, and its load must succeed as well.
        secondLoaded.countDown();
        assertEquals(-1, firstResult.poll(10, TimeUnit.SECONDS).getCode());
    }

    @Test
    public void loadReportsEachFailureCode() throws Exception {
        // Both prefixes answer 404, so the load fails with 100 and the ref stays not ready.
        DcAdService service = start(new String[]{bad, bad}, Configuration.ORIENTATION_PORTRAIT);
        String ref = service.create("level/2");
        IDcAdService.AdLoadResult failed = load(service, ref, 5);
        assertFalse(failed.isFlag());
        assertEquals(100, failed.getCode());
        assertFalse(service.getStatus(ref));
        // An unknown ref gets 106, and a zero timeout gets 107.
        assertEquals(106, load(service, "unknown", 5).getCode());
        assertEquals(107, load(service, ref, 0).getCode());
        assertEquals("no file for a null placement", 102, load(service, service.create(null), 5).getCode());

        // With no prefix array at all, the load answers 105.
        service = start(null, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(105, load(service, service.create("level/2"), 5).getCode());
    }

    @Test
    public void showPortraitCountsDownMutesAndAsksBeforeAnEarlyClose() throws Exception {
        DcAdService service = start(new String[]{good}, Configuration.ORIENTATION_PORTRAIT);
        ActivityController<DcAdActivity> controller = show(service, Configuration.ORIENTATION_PORTRAIT);
        DcAdActivity ad = controller.get();

        assertEquals(View.VISIBLE, ad.findViewById(R.id.dc_ad_surface_view_p).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.dc_ad_surface_view_l).getVisibility());
        assertEquals("Angry Game", text(ad, R.id.dc_ad_game_title_p));
        assertEquals("Play now", text(ad, R.id.dc_ad_game_detail_p));
        assertEquals("Free to play", text(ad, R.id.dc_ad_bottom_explain_p));
        // The countdown starts at the whole seconds of 30500 ms.
        assertEquals("30 seconds", text(ad, R.id.dc_ad_count_down_text_p));
        VideoView video = ad.findViewById(R.id.dc_ad_surface_view_p);
        // After the seek and one second, 30500 − 20000 = 10500 ms are left, and the test expects
        // "10 seconds".
        video.seekTo(20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("10 seconds", text(ad, R.id.dc_ad_count_down_text_p));

        // while it shows, nothing is ready and no other ad may show
        String other = service.create("level/1");
        assertEquals(-1, load(service, other, 5).getCode());
        // While an ad is showing, another loaded ref reads as not ready.
        assertFalse(service.getStatus(other));
        List<Boolean> refused = new ArrayList<>();
        service.show(other, refused::add);
        // A show request made during another ad is answered false at once.
        assertEquals(List.of(false), refused);

        ImageView voice = ad.findViewById(R.id.dc_ad_video_voice_p);
        // The first tap mutes and swaps in the closed-voice icon.
        voice.performClick();
        assertEquals(R.drawable.dc_ad_voice_close, shadowOf(voice.getDrawable()).getCreatedFromResId());
        // back from the background, the video view prepares a new player, which stays muted
        MediaPlayer again = new MediaPlayer();
        again.setDataSource("video");
        again.setVolume(1f, 1f); // as a real new player starts
        shadowOf(video).getOnPreparedListener().onPrepared(again);
        // The volume is 0 after prepare, which shows that the prepared listener applies the mute
        // to each new player.
        assertEquals(0f, shadowOf(again).getLeftVolume(), 0f);
        voice.performClick();
        assertEquals(R.drawable.dc_ad_voice_open, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // Cancel before the end pauses the video and opens a confirm dialog. Continue closes the
        // dialog and resumes play, with no result reported yet.
        ad.findViewById(R.id.dc_ad_cancel_p).performClick();
        assertFalse(video.isPlaying());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dc_ad_second_dialog_continue_text).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(video.isPlaying());
        assertTrue(shown.isEmpty());

        // Cancel followed by close reports false and finishes the ad screen.
        ad.findViewById(R.id.dc_ad_cancel_p).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_ad_second_dialog_close).performClick();
        assertEquals(List.of(false), shown);
        assertTrue(ad.isFinishing());
        // Once the ad is closed, the other ref that was loaded during it reads ready again.
        assertTrue(service.getStatus(other));
    }

    @Test
    public void showLandscapeReportsTrueWhenClosedAfterTheEnd() throws Exception {
        DcAdService service = start(new String[]{good}, Configuration.ORIENTATION_LANDSCAPE);
        DcAdActivity ad = show(service, Configuration.ORIENTATION_LANDSCAPE).get();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.dc_ad_surface_view_l).getVisibility());
        // In landscape, the portrait views are hidden.
        assertEquals(View.GONE, ad.findViewById(R.id.dc_ad_game_title_p).getVisibility());
        assertEquals("Angry Game", text(ad, R.id.dc_ad_game_title_l));
        assertEquals("30 seconds", text(ad, R.id.dc_ad_count_down_text_l));

        ImageView voice = ad.findViewById(R.id.dc_ad_video_voice_l);
        voice.performClick();
        // Landscape uses its own _l icon for the muted state.
        assertEquals(R.drawable.dc_ad_voice_close_l, shadowOf(voice.getDrawable()).getCreatedFromResId());

        // A completion call, even with a null player, marks the video done. Cancel then closes at
        // once and reports true.
        shadowOf((VideoView) ad.findViewById(R.id.dc_ad_surface_view_l)).getOnCompletionListener().onCompletion(null);
        ad.findViewById(R.id.dc_ad_cancel_l).performClick();
        assertEquals(List.of(true), shown);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void playbackErrorReportsFalseAndDestroyForgetsTheRef() throws Exception {
        DcAdService service = start(new String[]{good}, Configuration.ORIENTATION_PORTRAIT);
        DcAdActivity ad = show(service, Configuration.ORIENTATION_PORTRAIT).get();
        // A playback error reports false and finishes the screen.
        shadowOf((VideoView) ad.findViewById(R.id.dc_ad_surface_view_p)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(List.of(false), shown);
        assertTrue(ad.isFinishing());

        String ref = service.create("level/1");
        assertEquals(-1, load(service, ref, 5).getCode());
        // After destroy, the ref reads not ready, load answers 106 as for an unknown ref, and show
        // reports false.
        service.destroy(ref);
        assertFalse(service.getStatus(ref));
        assertEquals(106, load(service, ref, 5).getCode());
        service.show(ref, shown::add);
        assertEquals(List.of(false, false), shown);

        // a ref never loaded, or with no file, is refused and shows nothing
        service.show(service.create("level/1"), shown::add);
        service.show(service.create(null), shown::add);
        assertEquals(List.of(false, false, false, false), shown);
        // No activity was started for any of the refused shows.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
