/*
 * Body for a thread that, according to the canvas flags, flashes the backlight for 1000 ms and
 * vibrates for 500 ms, printing whether the display accepted each request.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class FeedbackThread extends Thread {
	private final SoundCanvas canvas;
	
	FeedbackThread(SoundCanvas canvas) {
		this.canvas = canvas;
	}
	public final void run() {
        if(canvas.flashEnabled) {
            boolean result = Display.getDisplay(canvas.midlet).flashBacklight(1000);
            System.out.println("Lights: " + result);
        }
        if(canvas.vibraEnabled) {
            boolean result = Display.getDisplay(canvas.midlet).vibrate(500);
            System.out.println("Vibra: " + result);
        }
	}
}
