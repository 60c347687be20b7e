package com.galsatix.media.library;

import static com.galsatix.media.library.CallTestSupport.ringtone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galsatix.media.library.domain.VideoHook;
import com.galsatix.media.library.domain.VoipMusicType;
import com.galsatix.media.library.listener.VideoStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.videoserver.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class JsMediaClientTest {
    private VideoServer server;

    @Before
    public void setUp() throws Exception {
        server = CallTestSupport.setUp();
    }

    @Test
    public void initLoadsRingtoneAndNativeSdkAndWatchesStatus() throws Exception {
        JsMediaManager manager = JsMediaManager.getInstance();
        manager.doVoipMusic(VoipMusicType.play);
        assertTrue(shadowOf(ringtone()).wasResourcePlayed(R.raw.voip_call_music));

        final List<Integer> codes = new ArrayList<>();
        manager.videoStateListener = new VideoStateListener() {
            @Override
            public void statusCode(int status) {
                codes.add(status);
            }

            @Override
            public void videoLifeHook(VideoHook videoHook) {
            }
        };
        assertEquals(0, manager.loginTalkVideo(false));
        assertTrue(server.signal.login().startsWith("A1"));
        server.signal.report(1011);
        CallTestSupport.waitFor("status 1011", () -> codes.contains(1011));
    }
}
