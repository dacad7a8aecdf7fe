/*
 * Checks the options menu, pausing and the error message against the running game. A winning hand
 * is stacked onto the deck, and what the game prints while it gives feedback shows whether light
 * and vibration were used.
 */
package blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class OptionsTest {
	/**
	 * Dealt player, dealer, player, dealer: king and queen give the player 20, the ten and seven
	 * give the dealer 17, so standing wins.
	 */
	private static final int[] WIN = { 12, 9, 11, 6 };

	//what the game prints while it stands on a winning hand
	private static String winPrints(BJack game) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Host.standOn(game, WIN);
			// Leaves 200 ms for prints that follow the round; the finally restores System.out even
			// when standOn fails.
			Thread.sleep(200);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void optionsSwitchTheCanvasAndFeedbackFollowsThem() throws Exception {
		BJack game = Host.boot("memory");
		Host.deposit(game, 3);
		Host.choose(game, 0);
		String printed = winPrints(game);
		assertTrue(printed.contains("Lights:"));
		assertTrue(printed.contains("Vibra:"));
		// Right leaves the table for the start menu, whose item 2 is Options.
		Host.press(game, Canvas.RIGHT);
		Host.choose(game, 2);
		assertEquals("options", game.getContext().toString());
		Host.choose(game, 0);
		Host.choose(game, 1);
		Host.choose(game, 2);
		assertFalse(game.canvas.isSoundEnabled());
		assertFalse(game.canvas.isVibraEnabled());
		assertFalse(game.canvas.isFlashEnabled());
		// Item 1 turns vibration back on, and the next choose switches it off again.
		Host.choose(game, 1);
		assertTrue(game.canvas.isVibraEnabled());
		Host.choose(game, 1);
		Host.choose(game, 3);
		Host.choose(game, 0);
		printed = winPrints(game);
		assertFalse(printed.contains("Lights:"));
		assertFalse(printed.contains("Vibra:"));
	}

	@Test
	public void pauseDetachesTheTableAndResumeBringsItBack() throws Exception {
		BJack game = Host.table(3);
		MIDletAccess host = MIDletBridge.getMIDletAccess(game);
		host.pauseApp();
		// While paused, up leaves the bet at 10; after resuming it raises it to 20.
		Host.press(game, Canvas.UP);
		assertEquals(10, BJack.getBet(game));
		host.startApp();
		assertEquals("main", game.getContext().toString());
		Host.press(game, Canvas.UP);
		assertEquals(20, BJack.getBet(game));
	}

	@Test
	public void aMenuHandlerThatThrowsShowsAShortMessage() throws Exception {
		BJack game = Host.boot("memory");
		// A null definition and menu make the handler throw; the exception comes back as a message
		// starting with menu.
		game.menuSelected(null, null, null, 4, "withdraw");
		assertTrue(((String) Host.field(Host.canvas(game), "message")).startsWith("menu: java.lang.ArrayIndexOutOfBoundsException"));
		Image image = Image.createImage(176, 176);
		int[] pixel = new int[1];
		Host.canvas(game).paint(image.getGraphics());
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFF000000, pixel[0]);
		// The top-left pixel is black while the message shows and no longer after 1600 ms.
		Thread.sleep(1600);
		Host.canvas(game).paint(image.getGraphics());
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		assertEquals(0xFFC0D0E0, pixel[0]);
	}
}
