/*
 * Drives the account screens of the blackjack game through its menus and checks the balance in the
 * game, in the account text and in record 1 of the options store. Each deposit or withdrawal item
 * returns to the account screen, so the next choose works on that menu.
 */
package blackjack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AccountTest {
	/**
	 * Reads the private text of the account's first child, which is what draw shows.
	 */
	private static String balanceShown(BJack game) throws Exception {
		return (String) Host.field(game.findContext("account").getChild(0), "text");
	}

	@Test
	public void accountShowsTheBalanceWithDepositWithdrawAndBack() throws Exception {
		BJack game = Host.boot("memory");
		Host.choose(game, 1);
		assertEquals("account", game.getContext().toString());
		assertEquals("account.text", game.getContext().getChild(0).toString());
		assertEquals("Balance: 0", balanceShown(game));
		Host.choose(game, 0);
		assertEquals("deposit", game.getContext().toString());
		Host.choose(game, 4);
		Host.choose(game, 1);
		assertEquals("withdraw", game.getContext().toString());
		Host.choose(game, 4);
		Host.choose(game, 2);
		assertEquals("start", game.getContext().toString());
	}

	@Test
	public void depositAddsSavesAndShowsButStaysUnder9999() throws Exception {
		BJack game = Host.boot("memory");
		Host.deposit(game, 2);
		assertEquals(50, BJack.getBalance(game));
		assertEquals("50", Host.record(1));
		assertEquals("Balance: 50", balanceShown(game));
		// 50 plus 99 deposits of item 3, 100 each, reaches 9950.
		for (int i = 0; i < 99; i++)
			Host.deposit(game, 3);
		assertEquals(9950, BJack.getBalance(game));
		// A further 50 would make 10000, so the balance stays put; 20 from item 1 still fits,
		// giving 9970.
		Host.deposit(game, 2);
		assertEquals(9950, BJack.getBalance(game));
		Host.deposit(game, 1);
		assertEquals("Balance: 9970", balanceShown(game));
	}

	@Test
	public void withdrawTakesOffNeverBelowZeroAndAllEmpties() throws Exception {
		BJack game = Host.boot("memory");
		Host.deposit(game, 2);
		Host.choose(game, 1);
		Host.choose(game, 1);
		// Withdrawal item 0 takes 20 off the 50.
		Host.choose(game, 0);
		assertEquals("Balance: 30", balanceShown(game));
		assertEquals("30", Host.record(1));
		Host.choose(game, 1);
		// Item 1 on a balance of 30 leaves 0, not a negative balance.
		Host.choose(game, 1);
		assertEquals(0, BJack.getBalance(game));
		Host.choose(game, 0);
		Host.choose(game, 3);
		Host.choose(game, 1);
		// A deposit of 100, then withdrawal item 3 empties the balance again.
		Host.choose(game, 3);
		assertEquals("Balance: 0", balanceShown(game));
	}

	@Test
	public void balanceAndOptionsComeBackAfterExit() throws Exception {
		// Deletes the file store kept from earlier boots, so the balance starts at 0.
		new File(System.getProperty("user.home"), ".microemulator/suite-null/options.rs").delete();
		BJack game = Host.boot("file");
		Host.deposit(game, 2);
		// Options, switch sound and light off, back, then Exit, which saves before the second
		// boot.
		Host.choose(game, 2);
		Host.choose(game, 0);
		Host.choose(game, 2);
		Host.choose(game, 3);
		Host.choose(game, 3);
		game = Host.boot("file");
		assertEquals(50, BJack.getBalance(game));
		assertFalse(game.canvas.isSoundEnabled());
		assertTrue(game.canvas.isVibraEnabled());
		assertFalse(game.canvas.isFlashEnabled());
		Host.choose(game, 1);
		assertEquals("Balance: 50", balanceShown(game));
	}

	@Test
	public void playWithoutCreditShowsBrokeWhereADepositCanBeMade() throws Exception {
		BJack game = Host.boot("memory");
		Host.choose(game, 0);
		assertEquals("broke", game.getContext().toString());
		// With a zero balance, Play leads to broke; taking the first item twice adds 10.
		Host.choose(game, 0);
		Host.choose(game, 0);
		assertEquals(10, BJack.getBalance(game));
		Host.choose(game, 2);
		Host.choose(game, 0);
		assertEquals("main", game.getContext().toString());
	}
}
