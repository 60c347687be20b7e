// Stand-in for AndroidAudioConverter's target formats (cafe.adriel.androidaudioconverter.model),
// which no registry serves.
package cafe.adriel.androidaudioconverter.model;

import java.util.Locale;

public enum AudioFormat {
    AAC, MP3, M4A, WMA, WAV, FLAC;

    /**
     * The file extension, e.g. "mp3".
     */
    public String getFormat() {
        return name().toLowerCase(Locale.ROOT);
    }
}
