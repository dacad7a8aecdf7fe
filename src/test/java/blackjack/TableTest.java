/*
 * Plays rounds at the table with cards stacked onto the shuffled deck and reads the outcome from
 * the hand contexts' slots, the shown values and the game's getters. Traced from these tests:
 * before a deal up and down move the bet; in a round fire deals or hits, left stands, down splits
 * and up gives up; between rounds left collects the winnings and right leaves for the start menu.
 */
package blackjack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Card ids: rank id % 13, 0 an ace, 9 a ten, 10 to 12 faces. The deal goes player, dealer, player,
 * dealer face down.
 */
public class TableTest {
	private static final int[] EMPTY = { -1, -1, -1, -1, -1, -1, -1, -1 };

	private static int[] slots(BJack game, String key) throws Exception {
		return (int[]) Host.field(game.findContext(key), "slots");
	}

	private static boolean visible(BJack game, String key) throws Exception {
		return ((Boolean) Host.field(game.findContext(key), "visible")).booleanValue();
	}

	@Test
	public void tableShowsCreditWinningsBetAndEmptyHandsOnAShuffledDeck() throws Exception {
		BJack game = Host.table(3);
		assertEquals("main", game.getContext().toString());
		assertEquals("100", Host.shown(game, "main.credit"));
		assertEquals("0", Host.shown(game, "main.winnings"));
		assertEquals("10", Host.shown(game, "main.betval"));
		assertTrue(visible(game, "main.bet"));
		assertArrayEquals(EMPTY, slots(game, "main.phand"));
		assertArrayEquals(EMPTY, slots(game, "main.dhand"));
		assertFalse(visible(game, "main.shand"));
		// Counts cards still at their own index; fewer than 52 means the deck was shuffled.
		int[] cards = (int[]) Host.field(BJack.getDeck(game), "cards");
		int inPlace = 0;
		for (int i = 0; i < 52; i++)
			inPlace += cards[i] == i ? 1 : 0;
		assertTrue(inPlace < 52);
	}

	@Test
	public void betMovesBy10From10To80NeverAboveTheBalance() throws Exception {
		BJack game = Host.table(3);
		// Nine raises would reach 100, but the bet stops at 80; nine lowerings stop at 10.
		for (int i = 0; i < 9; i++)
			Host.press(game, Canvas.UP);
		assertEquals("80", Host.shown(game, "main.betval"));
		for (int i = 0; i < 9; i++)
			Host.press(game, Canvas.DOWN);
		assertEquals(10, BJack.getBet(game));
		Host.press(game, Canvas.RIGHT);
		// Withdraws 50 and then 20 to leave 30, so five raises stop at the balance.
		Host.choose(game, 1);
		Host.choose(game, 1);
		Host.choose(game, 1);
		Host.choose(game, 1);
		Host.choose(game, 0);
		Host.choose(game, 2);
		Host.choose(game, 0);
		for (int i = 0; i < 5; i++)
			Host.press(game, Canvas.UP);
		assertEquals(30, BJack.getBet(game));
	}

	@Test
	public void dealTakesTheStakeAndDealsTwoUpAndOneDown() throws Exception {
		BJack game = Host.table(3);
		// Player king and seven make 17; the dealer shows a five, and slot 1 holds 52 for the card
		// face down, which the total leaves out.
		Host.stack(game, new int[] { 12, 4, 6, 8 });
		Host.press(game, Canvas.FIRE);
		assertEquals("90", Host.shown(game, "main.credit"));
		assertFalse(visible(game, "main.bet"));
		assertEquals(12, slots(game, "main.phand")[0]);
		assertEquals(6, slots(game, "main.phand")[1]);
		assertEquals(4, slots(game, "main.dhand")[0]);
		assertEquals(52, slots(game, "main.dhand")[1]);
		assertEquals("17", Host.shown(game, "main.phand.total"));
		assertEquals("5", Host.shown(game, "main.dhand.total"));
	}

	@Test
	public void hitDealsACardAndABustLosesTheRound() throws Exception {
		BJack game = Host.table(3);
		// King and two, a five makes 17, then a queen makes 27: slot 5 shows mark 1 and the
		// dealer's nine is turned up.
		Host.stack(game, new int[] { 12, 4, 1, 8, 4, 11 });
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.FIRE);
		assertEquals(4, slots(game, "main.phand")[2]);
		assertEquals("17", Host.shown(game, "main.phand.total"));
		Host.press(game, Canvas.FIRE);
		assertEquals(1, slots(game, "main.phand")[5]);
		assertEquals(8, slots(game, "main.dhand")[1]);
		Host.nextRound(game);
		assertArrayEquals(EMPTY, slots(game, "main.phand"));
		assertEquals(90, BJack.getBalance(game));
		assertEquals(0, BJack.getWinnings(game));
	}

	@Test
	public void standLetsTheDealerDrawTo17AndAWinPaysDouble() throws Exception {
		BJack game = Host.table(3);
		// Player 20 against a ten and a six; the dealer draws the two to reach 18 and stops, and
		// the player's slot 5 shows mark 0, with 20 won on a bet of 10.
		Host.stack(game, new int[] { 12, 9, 11, 5, 1 });
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.LEFT);
		Host.waitFor(() -> slots(game, "main.phand")[5] == 0, 2000);
		assertEquals(1, slots(game, "main.dhand")[2]);
		assertEquals(-1, slots(game, "main.dhand")[3]);
		Host.nextRound(game);
		assertEquals("20", Host.shown(game, "main.winnings"));
	}

	@Test
	public void dealerStopsAt17OrFiveCardsBlackjackPaysFiveToTwoAndATieLoses() throws Exception {
		BJack game = Host.table(3);
		//dealer 17 draws nothing; player 18 wins 20
		Host.standOn(game, new int[] { 12, 9, 7, 6, 0 });
		assertEquals(20, BJack.getWinnings(game));
		//dealer 2,2,2,2,3 stops at five cards; player 20 wins 20
		Host.standOn(game, new int[] { 12, 1, 11, 14, 27, 40, 2, 0 });
		assertEquals(40, BJack.getWinnings(game));
		//player blackjack against 17 wins 25
		Host.standOn(game, new int[] { 0, 9, 12, 6 });
		assertEquals(65, BJack.getWinnings(game));
		//20 against 20 pays nothing
		Host.standOn(game, new int[] { 12, 11, 10, 9 });
		assertEquals(65, BJack.getWinnings(game));
		// Four stakes of 10 leave 60; winnings stay apart from the balance until collected.
		assertEquals(60, BJack.getBalance(game));
	}

	@Test
	public void splitPlaysTheSplitHandFirstWithASecondStake() throws Exception {
		BJack game = Host.table(3);
		// Two eights against a ten and a seven; down splits, the second eight goes to the split
		// hand with a three and a second stake of 10 is taken.
		Host.stack(game, new int[] { 7, 9, 20, 6, 2, 12, 1 });
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.DOWN);
		assertEquals(80, BJack.getBalance(game));
		assertTrue(visible(game, "main.shand"));
		assertEquals(20, slots(game, "main.shand")[0]);
		assertEquals(2, slots(game, "main.shand")[1]);
		assertEquals(-1, slots(game, "main.phand")[1]);
		Host.press(game, Canvas.FIRE);
		// A king makes the split hand 21; standing moves to the main hand, which gets a two for 10
		// and loses, so only 20 is won.
		assertEquals(12, slots(game, "main.shand")[2]);
		Host.press(game, Canvas.LEFT);
		assertEquals(1, slots(game, "main.phand")[1]);
		Host.press(game, Canvas.LEFT);
		Host.nextRound(game);
		assertEquals(20, BJack.getWinnings(game));
	}

	@Test
	public void splitHandsThatBothWinPayDoubleEach() throws Exception {
		BJack game = Host.table(3);
		// Kings split against ten and eight: the split hand takes a ten and the main hand a jack,
		// and both 20s beat 18.
		Host.stack(game, new int[] { 12, 9, 25, 7, 9, 10 });
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.DOWN);
		Host.press(game, Canvas.LEFT);
		Host.press(game, Canvas.LEFT);
		Host.nextRound(game);
		assertEquals(40, BJack.getWinnings(game));
	}

	@Test
	public void giveUpLosesTheStakeAndTooLittleLeftIsBroke() throws Exception {
		// A deposit of 20 covers two stakes; giving up twice leaves 0 and the broke screen.
		BJack game = Host.table(1);
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.UP);
		Host.nextRound(game);
		assertEquals("10", Host.shown(game, "main.credit"));
		Host.press(game, Canvas.FIRE);
		Host.press(game, Canvas.UP);
		Host.waitFor(() -> "broke".equals(game.getContext().toString()), 5000);
		assertEquals("0", Host.record(1));
	}

	@Test
	public void collectAndLeaveMoveTheWinningsIntoTheBalance() throws Exception {
		BJack game = Host.table(3);
		Host.standOn(game, new int[] { 12, 9, 7, 6 });
		// Left between rounds adds the 20 won to the 90 left: 110.
		Host.press(game, Canvas.LEFT);
		assertEquals("110", Host.shown(game, "main.credit"));
		assertEquals("0", Host.shown(game, "main.winnings"));
		Host.standOn(game, new int[] { 12, 9, 7, 6 });
		Host.press(game, Canvas.RIGHT);
		assertEquals("start", game.getContext().toString());
		assertEquals("120", Host.record(1));
	}

	@Test
	public void handTotalsCountAcesAndSplitPairsOrTenValues() throws Exception {
		BJack game = Host.table(3);
		Hand hand = BJack.getSplitHandOf(game);
		// Ace, ace and nine count 11+1+9; ace, nine and five count the ace as 1 for 15; king,
		// queen and two bust at 22.
		int[][] cards = { { 0, 13, 8 }, { 0, 8, 4 }, { 0, 12 }, { 12, 11, 1 } };
		int[] totals = { 21, 15, 21, 22 };
		for (int i = 0; i < cards.length; i++) {
			hand.reset();
			for (int j = 0; j < cards[i].length; j++)
				hand.addCard(cards[i][j], true);
			assertEquals(totals[i], hand.getTotal());
		}
		assertTrue(hand.isBust());
		hand.reset();
		hand.addCard(0, true);
		// A face-down second card still makes a blackjack.
		hand.addCard(12, false);
		assertTrue(hand.isBlackjack());
		// Equal ranks split, and so do king and ten, both worth ten; king and nine do not.
		int[][] pairs = { { 7, 20 }, { 12, 9 }, { 12, 8 } };
		boolean[] splits = { true, true, false };
		for (int i = 0; i < pairs.length; i++) {
			hand.reset();
			hand.addCard(pairs[i][0], true);
			hand.addCard(pairs[i][1], true);
			assertEquals(splits[i], hand.canSplit());
		}
	}
}
