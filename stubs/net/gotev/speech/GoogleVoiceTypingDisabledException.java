// Stand-in for net.gotev:speech (not served here): declared by Speech.startListening for callers
// that catch it; the stand-in itself never throws it.
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {
    public GoogleVoiceTypingDisabledException() {
        super("Google voice typing must be enabled");
    }
}
