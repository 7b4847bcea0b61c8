// Stand-in for net.gotev:speech (not served here): thrown when the device has no speech recognizer.
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {
    public SpeechRecognitionNotAvailable() {
        super("Speech recognition is not available on this device");
    }
}
