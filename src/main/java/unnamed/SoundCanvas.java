/*
 * Canvas that plays preloaded sounds, triggers backlight flash and vibration, and shows short
 * messages; otherwise it hands drawing and key presses to the midlet's thingCanvas. Sound, flash
 * and vibration each have an enabled flag and a controllable flag, and once a control is locked
 * its setter stops changing it. setMidlet must run before painting, key handling or any feedback,
 * since all of these use midlet.
 */
package unnamed;

import com.relaxas.ui.FeedbackDevice;
import com.relaxas.ui.MIDlet3G;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundCanvas extends Canvas implements FeedbackDevice {

    /**
     * Once a controllable flag is false, the matching setter ignores calls and the getter reports
     * the feature as disabled.
     */
    private boolean soundControllable = true, flashControllable = true, vibraControllable = true;
    private boolean soundEnabled = true;
    /**
     * Package-visible because FeedbackThread reads them directly.
     */
    boolean flashEnabled = true, vibraEnabled = true;
    private Player[] sounds = null;
    MIDlet3G midlet;
    private String message = null;
    private long messageTime = 0;

    /**
     * For each index 0 to 4, tries the resource "/sound" + index with each extension and MIME type
     * pair in turn. It keeps the first player that prefetches and accepts volume level 70. If no
     * pair works, the slot stays null and playSound returns false for it.
     */
    public SoundCanvas() {
        sounds = new Player[5];
        for (int i = 0; i < sounds.length; i++) {
            sounds[i] = null;
            for (int j = 0; j < soundExtensions.length; j++) {
                InputStream in = null;
                try {
                    in = getClass().getResourceAsStream("/sound" + i + soundExtensions[j]);
                    sounds[i] = Manager.createPlayer(in, soundMimeTypes[j]);
                    sounds[i].prefetch();
                    ((VolumeControl) sounds[i].getControl("VolumeControl")).setLevel(70);
                    in.close();
                    break;
                } catch (Throwable t) {
                    //a failed pair closes what it opened before the next is tried
                    try {
                        if (sounds[i] != null) sounds[i].close();
                        if (in != null) in.close();
                    } catch (Throwable e) {
                    }
                    sounds[i] = null;
                }
            }
        }
    }

    public final void setMidlet(MIDlet3G midlet) {
        this.midlet = midlet;
    }

    public final void showMessage(String s) {
        messageTime = System.currentTimeMillis();
        message = s;
        repaint();
    }

    /**
     * A message from showMessage covers the screen, white on black, for 1500 ms after it was set.
     * The first paint after that time clears the message and draws thingCanvas instead.
     */
    public final void paint(Graphics g) {
        if (message != null) {
            long now = System.currentTimeMillis();
            if (now <= (messageTime + 1500)) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0x000000);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.drawString(message, 5, 50, Graphics.TOP | Graphics.LEFT);
                return;
            } else {
                message = null;
            }
        }
        midlet.thingCanvas.draw(g);
    }

    public final void keyPressed(int code) {
        midlet.thingCanvas.handleKey(code);
    }

    /**
     * Returns false for an index outside 0 to 4, an unloaded slot, disabled sound or a failing
     * start. Returns true only once start has returned.
     */
    public final boolean playSound(int index) {
        if (index >= 0 && index < sounds.length && sounds[index] != null && soundEnabled) {
            try {
                sounds[index].start();
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    /**
     * Each call starts a separate FeedbackThread, so calls made in quick succession can overlap.
     */
    public final void startFeedback() {
        if(flashEnabled || vibraEnabled)
            new FeedbackThread(this).start();
    }

    /**
     * A duration of 0 stops backlight flashing and vibration on the display.
     */
    public final void stopFeedback() {
        if(flashEnabled) Display.getDisplay(midlet).flashBacklight(0);
        if(vibraEnabled) Display.getDisplay(midlet).vibrate(0);
    }

    public final void setSoundEnabled(boolean enabled) {
        if(soundControllable)
            soundEnabled = enabled;
    }

    public final boolean isSoundEnabled() {
        return soundControllable && soundEnabled;
    }

    public final void setFlashEnabled(boolean enabled) {
        if(flashControllable)
            flashEnabled = enabled;
    }

    public final boolean isFlashEnabled() {
        return flashControllable && flashEnabled;
    }
	
    public final void setVibraEnabled(boolean enabled) {
        if(vibraControllable)
            vibraEnabled = enabled;
    }

    public final boolean isVibraEnabled() {
        return vibraControllable && vibraEnabled;
    }

    public final boolean isSoundControllable() {
        return soundControllable;
    }

    public final boolean isFlashControllable() {
        return flashControllable;
    }

    public final boolean isVibraControllable() {
        return vibraControllable;
    }

    /**
     * The lock is permanent: no code here sets soundControllable back to true.
     */
    public final void lockSoundControl(boolean flag) {
        soundControllable = false;
    }

    public final void lockFlashControl(boolean flag) {
        flashControllable = false;
    }

    public final void lockVibraControl(boolean flag) {
        vibraControllable = false;
    }

    private final static int[] testASequence = new int[]{60, 64, 67, 72, 76, 79, 84, 79, 76, 72, 67, 64, 60};
    /**
     * Indexed in step with soundMimeTypes; entry j of both arrays forms the pair the constructor
     * tries j-th.
     */
    private static String[] soundExtensions = new String[]{".wav", ".wav", ".mid", ".mmf", ".mmf", ".mmf", ".mmf"};
    private static String[] soundMimeTypes = new String[]{"audio/x-wav", "audio/wav", "audio/midi", "application/vnd.smaf", "application/x-smaf", "audio/x-smaf", "audio/smaf"};
}
