// Stand-in for AndroidAudioConverter's conversion callback (cafe.adriel.androidaudioconverter.callback),
// which no registry serves.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {

    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
