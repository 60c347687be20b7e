/*
 * Bridges a native media library to Android audio and video. startRecord opens an 8000 Hz mono
 * 16-bit recorder and a thread that hands each read to audioCaputre. startPlay opens a matching
 * player, joining the recorder's audio session when one exists, and a thread that writes each
 * buffer returned by audioPaly. Both threads loop on the shared volatile bRecord, so startRecord
 * must run before startPlay or the player loop ends at once, and stopRecord or stopJsstMediaTalk
 * ends both. Video frames and status codes come in through videoDataCallBack and statusChanged.
 */
package com.company.mediactrl;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class IMediaCtrlSDK {
    static{
        // The native library must be loaded before any native method here runs, so it is loaded
        // when the class is first used.
        System.loadLibrary("JsstNat");
    }

    private final int VIDEO_BUF_LEN = 1024*1024;
    /**
     * Fixed 1 MiB (1048576 bytes) scratch array that videoDataCallBack refills on every frame
     * instead of allocating a new one.
     */
    private               byte[]            videoBuf          = new byte[VIDEO_BUF_LEN];
    public  native    int               destoryMediaSDK ( );
    public  native    int               stopMediaTalk();
    public  native    int               initMediaSDK ( String serverIp, int port, String iMToken);
    public  native    void             setTalkSilence(boolean isSilence);
    public  native    int              resetSurfaceView(Surface surface);
    public  native    void             audioCaputre(byte[] buffer,int iSize);
    public  native    byte[]           audioPaly();

    private  boolean                   bInit = false;
    private int g_iSize =0;
    private IVidoTalkStatus statusWatcher = null;
    private volatile boolean bRecord = false;
    private AudioRecord record =  null;
    private  AcousticEchoCanceler acousticEchoCanceler = null;
    private AudioTrack track =  null;
    private void initAEC()
    {
        // Creates the echo canceler only once and attaches it to the recorder's session, so record
        // must already exist; a null result from create only logs, leaving the field null so a
        // later call tries again.
        if(AcousticEchoCanceler.isAvailable() && acousticEchoCanceler ==null) {
            acousticEchoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
            Log.d("aec", "initAEC: ---->" + acousticEchoCanceler +"\t" + record.getAudioSessionId());
            if (acousticEchoCanceler == null) {
                Log.e("aec", "initAEC: ----->AcousticEchoCanceler create fail.");
            }
            else
                acousticEchoCanceler.setEnabled(true);
        }
    }

    public void registerVoipStatusWatcher(IVidoTalkStatus watcher){
        statusWatcher = watcher ;
    }
    public IMediaCtrlSDK ( )
    {
        bInit=false;
    }
    public int reqMediaTalk ( String requestId, SurfaceView videoView, SurfaceHolder videoHolder, int iDevType )
    {
        // The surface comes from the SurfaceView's own holder; the videoHolder argument is not
        // read.
        return  reqMediaTalk ( requestId, videoView.getHolder().getSurface(), iDevType);
    }
    public native int reqMediaTalk ( String requestId, Surface surface, int iDevType ) ;
    public int stopJsstMediaTalk()
    {
        // Clearing the flag first makes the capture and playback loops stop on their next pass,
        // then the native talk ends; returns 0 whatever stopMediaTalk returns.
        bRecord=false;
        stopMediaTalk ();
        return 0 ;
    }

    public void startPlay()
    {
                         // Minimum buffer for 8000 Hz mono 16-bit output, which is 16000 bytes of
                         // PCM per second; the track uses exactly this size.
                         int player_buffer_size =  AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                         // share the recorder's audio session when recording is active
                         if (record == null) {
                             track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                                     AudioFormat.ENCODING_PCM_16BIT, player_buffer_size,
                                     AudioTrack.MODE_STREAM);
                         } else {
                             track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                                     AudioFormat.ENCODING_PCM_16BIT, player_buffer_size,
                                     AudioTrack.MODE_STREAM, record.getAudioSessionId());
                         }
                             if (track == null)
                             {
                                 return;
                             }
                         track.play ( );
                         Log.v("play",""+player_buffer_size);


          new Thread ( new Runnable ( ) {
              @Override
              public void run ( ) {

                          try {
                              // Runs only while bRecord is true, which startRecord sets; a null
                              // buffer means nothing to play yet, and the loop asks again. Once
                              // the flag clears, the track is stopped and released on this thread.
                              while (bRecord) {
                                  byte[] buffer =  audioPaly();
                                  if(null == buffer)
                                      continue;
                                     int len =  track.write(buffer, 0, buffer.length);
                                  Log.e("track", "write : " + len);
                              }
                              track.stop();
                              track.release();
                          } catch (Exception e) {
                              e.printStackTrace();
                          }

              }
          }).start();

    }
    public void startRecord()
    {
        final int  minBufferSize = AudioRecord
                .getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        bRecord = true;
        // One buffer is reused for every read, and audioCaputre gets the count actually read,
        // which can be less than minBufferSize.
        final  byte[] buffer = new byte[minBufferSize];
        record.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (bRecord) {

                        int result = record.read(buffer, 0, minBufferSize);
                        if (result > 0)
                        {
                            Log.v("record" , "write size :" + result);
                            audioCaputre (buffer, result) ;
                        }
                    }
                    record.stop();
                    record.release();
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    public void videoDataCallBack ( ByteBuffer output_buffer, int output_len, int output_height, int output_width )
    {
        Log.e("videoDataCallBack", "len = "+output_len   ) ;

        // get(byte[]) copies exactly videoBuf.length bytes from the current position, so at least
        // 1048576 bytes must remain whatever output_len says.
        output_buffer.get(videoBuf);
        VideoFrame videoFrame = new VideoFrame();
        videoFrame.setVideoFrame(videoBuf,output_len);
        // flip sets the limit to the position reached and rewinds to 0; after a full read from
        // position 0, the limit becomes 1048576 and the position 0.
        output_buffer.flip();

    }
    public void statusChanged(int iStatus)
    {
        // Status codes are dropped until a watcher is registered.
        if (statusWatcher !=null)
            statusWatcher.videoTalkStatusChanged(iStatus);
    }

    /**
     * Only clears the flag. The capture thread stops and releases the recorder after its current
     * read returns.
     */
    public void stopRecord()
    {
        bRecord=false;
    }


}
