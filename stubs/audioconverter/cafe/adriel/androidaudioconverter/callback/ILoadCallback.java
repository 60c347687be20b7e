// Stand-in for AndroidAudioConverter's load callback (cafe.adriel.androidaudioconverter.callback),
// which no registry serves.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {

    void onSuccess();

    void onFailure(Exception error);
}
