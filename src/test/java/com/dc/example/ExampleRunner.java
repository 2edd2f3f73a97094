/*
 * Drives the example end to end under Robolectric. A local HTTP server listens on a port the OS
 * picks, and every request under /videos/ gets the same 64 KiB body. That port reaches
 * HostActivity only through the dc.video.url system property. After the agreement is accepted, the
 * test polls for the activity the host starts and builds DcAdActivity from that intent. It then
 * closes the ad and resumes the host. The server is stopped in a finally block whatever step
 * throws.
 */
package com.dc.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.dc.angry.lib_ad_dc.R;
import com.dc.angry.lib_ad_dc.core.DcAdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * Runs the example under Robolectric (README: mvn -B test -Dtest=ExampleRunner): serves the video
 * from this machine, starts HostActivity and does what a user does: agree, watch the video to the
 * end, close it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Advances the paused main looper by one second of its clock, running every task posted or due
     * within it. Each user step is followed by this so the UI has reacted before the next lookup.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void run() throws Exception {
        byte[] video = new byte[64 * 1024];
        // Port 0 lets the OS choose a free port, read back through getAddress, so parallel or
        // repeated runs never clash on a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/videos/", exchange -> {
            HostActivity.print("server: GET " + exchange.getRequestURI());
            // The declared length equals the body size, so the client reads exactly 65536 bytes
            // and then sees the end of the stream.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        // Must be set before the agree click, because HostActivity reads it only when the
        // agreement is accepted; unset, the host falls back to port 8080, where nothing answers.
        System.setProperty("dc.video.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/videos");
        try {
            ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
            settle();
            Dialog agreement = ShadowDialog.getLatestDialog();
            HostActivity.print("user sees: " + ((TextView) agreement.findViewById(com.dc.plugin_protocol.R.id.protocol_content)).getText());
            agreement.findViewById(com.dc.plugin_protocol.R.id.protocol_agree).performClick();

            Intent adIntent = null;
            // The download is real network I/O, so Thread.sleep gives it real time and settle runs
            // what it posts back; 100 tries of 100 ms allow about ten seconds before adIntent
            // stays null.
            for (int i = 0; i < 100 && adIntent == null; i++) {
                Thread.sleep(100);
                settle();
                adIntent = shadowOf(host.get()).getNextStartedActivity();
            }
            // Mirrors the host going to the background while the ad shows; adMob is still null
            // here, so nothing is forwarded.
            host.pause();
            // Built from the intent the host actually started, so the ad activity gets whatever
            // extras the library put in it.
            DcAdActivity ad = Robolectric.buildActivity(DcAdActivity.class, adIntent).setup().get();
            HostActivity.print("user sees: " + ((TextView) ad.findViewById(R.id.dc_ad_game_title_p)).getText()
                    + " / " + ((TextView) ad.findViewById(R.id.dc_ad_game_detail_p)).getText());
            // Robolectric decodes no video: the player's events are raised by hand, as playback would.
            VideoView videoView = ad.findViewById(R.id.dc_ad_surface_view_p);
            // Duration is in milliseconds, so the ad video counts as 15 seconds long.
            shadowOf(videoView).setDuration(15000);
            MediaPlayer player = new MediaPlayer();
            // Registers duration 15000 ms and zero preparation delay for the data source "video";
            // without it the shadow player rejects that source in setDataSource.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(15000, 0));
            player.setDataSource("video");
            // Calls the prepared listener the ad activity registered on its VideoView, handing it
            // this player as if playback were ready.
            shadowOf(videoView).getOnPreparedListener().onPrepared(player);
            shadowOf(player).invokeSeekCompleteListener();
            settle();
            // Read after settle so the countdown text reflects the prepared and seek callbacks.
            HostActivity.print("user sees: " + ((TextView) ad.findViewById(R.id.dc_ad_count_down_text_p)).getText());
            shadowOf(videoView).getOnCompletionListener().onCompletion(player);
            ad.findViewById(R.id.dc_ad_cancel_p).performClick();
            // If the close callback has already built the AdMob manager, this resume and the pause
            // below are forwarded to it and printed.
            host.resume();
            settle();
            host.pause();
        } finally {
            // Zero delay: the server stops without waiting for exchanges still open.
            server.stop(0);
        }
    }
}
