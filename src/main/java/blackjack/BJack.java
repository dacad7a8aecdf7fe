package blackjack;

import com.relaxas.ui.Context;
import com.relaxas.ui.ContextListener;
import com.relaxas.ui.ControlListener;
import com.relaxas.ui.MIDlet3G;
import com.relaxas.ui.Menu;
import com.relaxas.ui.MenuDefinition;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.KaladorFP;

/**
 * The table screen and its controls. gameState is 0 while waiting to deal and 2 while the player
 * acts. It is 1 while cards move or a worker thread runs, and 3 when no game is shown. Key
 * handlers act only in states 0 and 2, so setting 1 first blocks input during a step.
 */
public class BJack extends MIDlet3G implements ContextListener, ControlListener
{
	/**
	 * Option flags are stored as one-byte records. readFlag treats any non-zero first byte as
	 * true.
	 */
	private static final byte[] FALSE_BYTE = { 0x00 };
	private static final byte[] TRUE_BYTE = { 0x0F };
	private RecordStore recordStore;
	private boolean soundOption, vibrateOption, lightOption, paused;
	/**
	 * Deposit amounts come from this array, indexed by the menu entry. Bets only move in steps of
	 * 10 from 10 up to 80.
	 */
	private static final int[] betAmounts = { 10, 20, 50, 100 };
	/**
	 * Withdraw menu index 3 means "withdraw all" and never reads this array, which has only three
	 * entries.
	 */
	private static final int[] withdrawAmounts = { 20, 50, 100 };
	/**
	 * Winnings stay apart from balance until they are collected or saved, and saveState folds them
	 * in.
	 */
	private int balance, winnings, bet;
	private int gameState;
	private Deck deck;
	private Hand playerHand;
	private Hand dealerHand;
	private Hand splitHand;
	private boolean hasSplit, playingSplit, splitRoundOver, roundOver;
	/**
	 * Monitor used only for timed waits that pace animations. Each wait lasts its full timeout
	 * unless notified.
	 */
	public Integer wakeUpLock;
	/**
	 * Saves balance and options, then drops the hands before shutdown. Failures are swallowed so
	 * shutdown carries on.
	 */
	public void old_da(boolean unconditional)
	{
		paused = false;
		gameState = 3;
		
		try
		{
			saveState(false);
			thingCanvas.detach(this);
			clearHands();
		}
		catch (Throwable t) {}
		
		notifyDestroyed2();
	}
	
	public void pauseApp()
	{
		super.pauseApp();
		thingCanvas.detach(this);
		// Lets startAppImpl tell a resume from a first start.
		paused = true;
	}
	
	/**
	 * A first start loads the balance from record 1 and the flags from records 2 to 4, the order
	 * saveState writes them. A resume only reattaches the canvas if a game is in progress.
	 */
	public void startAppImpl()
	{
		if (!paused)
		{
			try
			{
				//open the options record store
				try
				{
					recordStore = RecordStore.openRecordStore("options", false);
					
					//get the saved balance
					try
					{
						byte[] recordBytes = recordStore.getRecord(1);
						String recordString = new String(recordBytes);
						// Record 1 holds the balance as decimal text. Missing or non-numeric data
						// gives 0.
						balance = Integer.parseInt(recordString);
					}
					catch (Exception e)
					{
						//balance defaults to zero
						balance = 0;
					}
					
					//get the saved option flags
					soundOption = readFlag(2, canvas.isSoundControllable());
					vibrateOption = readFlag(3, canvas.isVibraControllable());
					lightOption = readFlag(4, canvas.isFlashControllable());

					//apply options
					canvas.setSoundEnabled(soundOption);
					canvas.setVibraEnabled(vibrateOption);
					canvas.setFlashEnabled(lightOption);
					
					recordStore.closeRecordStore();
				}
				catch (Exception e)
				{
					//open failed, default options
					balance = 0;
				}
				// Also reached when the store does not exist yet, because the create flag is
				// false.
				recordStore = null;
				
				//display the balance
				props.put("account.text", "Balance: " + Integer.toString(balance));
			}
			catch (Throwable t) {}
			
			//initialize this round
			winnings = 0;
			bet = betAmounts[0];
		}
		else
		{
			//if a game is in progress, show the play canvas again
			if (gameState != 3)
			{
				thingCanvas.attach(this);
			}
		}
	}
	
	/**
	 * Returns defaultVal when the record is missing, empty or unreadable. Reading byte 0 of an
	 * empty record throws and is caught.
	 */
	private boolean readFlag(int recIndex, boolean defaultVal)
	{
		boolean result = defaultVal;
			
		try
		{
			byte[] recordBytes = recordStore.getRecord(recIndex);
			
			if (recordBytes != null)
			{
				if (recordBytes[0] == 0)
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
		}
		catch (Throwable t) {}
		
		return result;
	}
	
	//adds the winnings to the balance and saves the balance and option flags,
	//updateDisplay also refreshes the shown balance
	private void saveState(boolean updateDisplay)
	{
		// Winnings are folded in first, so the saved balance includes anything not yet collected.
		balance = balance + winnings;
		winnings = 0;
		soundOption = canvas.isSoundEnabled();
		vibrateOption = canvas.isVibraEnabled();
		lightOption = canvas.isFlashEnabled();
		
		if (updateDisplay)
		{
			//show the new balance
			props.put("account.text", "Balance: " + Integer.toString(balance));
			//update if we're looking at the balance screen too
			Context accountCtx = findContext("account");
				
			if (accountCtx != null)
			{
				if (accountCtx.getChild(0) != null)
				{
					accountCtx.getChild(0).setText("Balance: " + Integer.toString(balance), font, Graphics.TOP);
				}
			}
		}
		
		//delete the old record store
		try
		{
			// A newly created store numbers records from 1. Deleting and recreating it therefore
			// puts the balance and flags back at ids 1 to 4, where startAppImpl reads them.
			RecordStore.deleteRecordStore("options");
		}
		catch (Throwable t) {}

		//save option flags to options RMS, and balance too
		try
		{
			//open options record store
			recordStore = RecordStore.openRecordStore("options", true);
		 	
			byte[] recordBytes;
			try
			{
				//save balance
				recordBytes = Integer.toString(balance).getBytes();
			 	recordStore.addRecord(recordBytes, 0, recordBytes.length);
				//save sound option
				recordStore.addRecord(toFlagBytes(soundOption), 0, 1);
				//save vibrate option
				recordStore.addRecord(toFlagBytes(vibrateOption), 0, 1);
				//save light option
				recordStore.addRecord(toFlagBytes(lightOption), 0, 1);	
			}
			catch (Throwable t) {}
			
			//close the record store
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (Throwable t) {}
	}
	
	/**
	 * Returns the shared constant arrays, so callers must not change them.
	 */
	private static byte[] toFlagBytes(boolean value)
	{
		byte[] result;
		
		if (value)
		{
			result = TRUE_BYTE;
		}
		else
		{
			result = FALSE_BYTE;
		}
		return result;
	}
	
	//ui callbacks
	public void fired(Context context) { }
	
	public void childFired(Context context, Context child) { }
	
	public void finishedAnimating(Context context) { }
	
	//game menus
	public void menuSelected(MenuDefinition menuDef, Menu menu, Context parent, int index, String id)
	{
		try
		{
			if (id.equals("exit"))
			{
				destroyApp2(false);
				return;
			}
			else if (id.equals("play"))
			{
				//if we have no money, show a broke message / auto deposit option
				if (balance < 10)
				{
					// The minimum bet is 10, so a round cannot start below that.
					goBroke(false);
					return;
				}
				
				//set the game to pre round mode
				gameState = 0;
				
				//switch to the play canvas
				thingCanvas.attach(this);
				
				setContext("main");
				
				//create a play deck and hands if they don't exist
				if (deck == null)
				{
					// Built lazily because clearHands nulls these when leaving the table.
					deck = new Deck();
				}
				if (playerHand == null)
				{
					playerHand = new Hand(this, "main.phand");
				}
				if (dealerHand == null)
				{
					dealerHand = new Hand(this, "main.dhand");
				}
				if (splitHand == null)
				{
					splitHand = new Hand(this, "main.shand");
				}
				
				//hide the split hand display
				Context splitCtx = findContext("main.shand");
				
				if (splitCtx != null)
				{
					splitCtx.setVisible(false);
				}
				
				//show the correct values
				refreshCredit();
				refreshWinnings();
				refreshBet();
				
				//show the table layout with no cards animation
				canvas.playSound(0);
								
				//reset the rounds hands ready for play
				resetRound();
				
				deck.shuffle();
				
				//do an initial paint
				thingCanvas.refresh();
			}
			else if (id.equals("deposit"))
			{
				//only deposit while the balance stays below the maximum
				if (balance + betAmounts[index] < 9999)
				{
					// The balance is kept below 9999. For example, 9950 plus a deposit of 50 makes
					// 10000, so nothing is added.
					balance = balance + betAmounts[index];
				}
				
				saveState(true);
				
				//back to the account menu screen
				setContext("account");
			}
			else if (id.equals("withdraw"))
			{
				// Index 3 is the fourth menu entry and lies past the end of withdrawAmounts.
				if (index == 3)
				{
					//withdraw all
					balance = 0;
				}
				else
				{
					//deduct the withdraw amount
					balance = balance - withdrawAmounts[index];
					
					//floor the balance at zero
					if (balance < 0)
					{
						balance = 0;
					}
				}
				
				saveState(true);
				
				//back to the account menu screen
				setContext("account");
			}
			else
			{
				System.out.println(id);
			}
		}
		catch (Throwable t)
		{
			debug("menu", t);
		}
	}
	
	//play controls
	public boolean fire()
	{
		// Deals in state 0 and hits in state 2.
		if (gameState == 0) //waiting to deal, 'fire' - deal the cards
		{
			gameState = 1;
			
			//show the drawing animation
			canvas.playSound(1);
			
			//hide the bet controls
			Context betCtx = findContext("main.bet");
			if (betCtx != null)
			{
				betCtx.setVisible(false);
			}
			
			//take the bet from the balance
			balance = balance - bet;
			// The stake leaves the balance at deal time. A win later pays back stake plus profit.
			Context creditCtx = findContext("main.credit");
			if (creditCtx != null)
			{
				creditCtx.setValue(balance);
			}
			
			//deal two cards each, the dealers second card face down
			playerHand.addCard(deck.nextCard(), true);
			dealerHand.addCard(deck.nextCard(), true);
			playerHand.addCard(deck.nextCard(), true);
			// The dealer's second card stays hidden until revealCards at the dealer turn or round
			// end.
			dealerHand.addCard(deck.nextCard(), false);
			playerHand.revealCards();
			
			gameState = 2;
			thingCanvas.refresh();
		}
		else if (gameState == 2) //still playing cards, 'fire' - hit
		{
			gameState = 1;
			
			//deal a card into the hand being played
			if (playingSplit && !splitHand.isBust())
			{
				splitHand.addCard(deck.nextCard(), true);
				canvas.playSound(1);
			}
			if (!playingSplit && !playerHand.isBust())
			{
				playerHand.addCard(deck.nextCard(), true);
				canvas.playSound(1);
			}
			
			// Pause so the draw animation plays before bust is checked.
			synchronized (wakeUpLock)
			{
				try
				{
					wakeUpLock.wait(400L);
				}
				catch (InterruptedException e) {}
			}
			
			if (!playingSplit)
			{
				// Every hand is bust, so the round ends with no dealer play and no payout.
				if (playerHand.isBust() && (!hasSplit || hasSplit && splitHand.isBust()))
				{
					//every hand is bust, the round is lost
					gameState = 1;
					playerHand.markBust();
					dealerHand.revealCards();
					startInsuranceCheck();
				}
				else if (playerHand.isBust() && hasSplit && !splitHand.isBust())
				{
					//the split hand is still in play, the dealer takes a turn
					gameState = 1;
					playerHand.markBust();
					dealerHand.revealCards();
					startDealerTurn();
				}
				else
				{
					gameState = 2;
				}
			}
			else
			{
				if (playingSplit && splitHand.isBust())
				{
					//split hand is bust, carry on with the player hand
					splitHand.markBust();
					// After a split the player hand holds one card, so it gets its second card
					// here.
					playerHand.addCard(deck.nextCard(), true);
					canvas.playSound(1);
					playingSplit = false;
				}
				gameState = 2;
			}
			
			thingCanvas.refresh();
		}
		
		return false;
	}
	
	public boolean up()
	{
		if (gameState == 0) //waiting to deal, 'up' - increase the bet
		{
			// The bet is capped at 80 and never raised above the balance.
			if (bet < 80 && bet + 10 <= balance)
			{
				bet = bet + 10;
				
				refreshBet();
			}
		}
		else if (gameState == 2) //still playing cards, 'up' - give up the round
		{
			// The stake was already taken at the deal and is not returned.
			gameState = 1;
			startInsuranceCheck();
		}
		
		return false;
	}
	
	public boolean down()
	{
		if (gameState == 0) //waiting to deal, 'down' - decrease the bet
		{
			if (bet > 10)
			{
				bet = bet - 10;
				
				refreshBet();
			}
		}
		else if (gameState == 2) //still playing cards, 'down' - split
		{
			// A split costs a second stake equal to the current bet.
			if (balance >= bet && !hasSplit && playerHand.canSplit()) //split only allowed once, if we have the money and the player hand can be split
			{
				gameState = 1;
			  	
				//show the split hand display
				Context splitCtx = findContext("main.shand");
				if (splitCtx != null)
				{
					splitCtx.setVisible(true);
				}
			  	
				//start splitting		
				hasSplit = true;		
			  	playingSplit = true;
			  		
			  	splitHand.revealCards();
			  	//show splitting animation
			  	canvas.playSound(1);
			  	
			  	//split the hand
			  	splitHand.addCard(playerHand.takeLastCard(), true);
			  	//deal a new card into the split hand
			  	splitHand.addCard(deck.nextCard(), true);
			  	
			  	//deduct another bet for the split hand
			  	balance = balance - bet;
			  	refreshCredit();
			  	//repaint
				thingCanvas.refresh();
				
				// The split hand is played first. The player hand, left with one card, gets its
				// second card when the split hand stands or busts.
				gameState = 2;
			}
		}
		
		return false;
	}
	
	public boolean left()
	{
		if (gameState == 0) //waiting to deal, 'left' - collect winnings
		{
			collectWinnings();
		}
		else if (gameState == 2) //still playing cards, 'left' - stand
		{
			gameState = 1;
				
			if (!playingSplit)
			{
				// Standing on the split hand moves play to the player hand rather than to the
				// dealer.
				dealerHand.revealCards();
				startDealerTurn();
			}
			else
			{
				//show the drawing animation
				canvas.playSound(1);

				//move on to the player hand and deal a card into it
				playerHand.addCard(deck.nextCard(), true);
				
				playingSplit = false;
				gameState = 2;
			}
		}
		
		return false;
	}
	
	public boolean right()
	{
		if (gameState == 0 || gameState == 2) //waiting to deal OR playing cards, 'Next' - go back to the start menu
		{
			// Leaving mid-round forfeits the stake already taken. saveState still adds the pending
			// winnings to the balance.
			clearHands();
			thingCanvas.detach(this);
			setContext("start");
			saveState(true);
		}
		
		return false;
	}
	
	public boolean number(int number)
	{
		System.out.println(number);
		System.out.println(getContext());
		return false;
	}
	
	public boolean pound()
	{
		return false;
	}
	
	public boolean star()
	{
		return false;
	}
	
	private void refreshCredit()
	{
		Context creditCtx = findContext("main.credit");
		
		//set the credit value
		if (creditCtx != null)
		{
			creditCtx.setValue(balance);
		}
	}
	private void refreshWinnings()
	{
		Context winningsCtx = findContext("main.winnings");
		
		//set the winnings value
		if (winningsCtx != null)
		{
			winningsCtx.setValue(winnings);
		}
	}
	private void refreshBet()
	{
		//show updated bet
		Context betCtx = findContext("main.betval");
		
		//set the bet value
		if (betCtx != null)
		{
			betCtx.setValue(bet);
		}	
	}
	
	private void collectWinnings()
	{
		balance = balance + winnings;
		winnings = 0;
		refreshCredit();
		refreshWinnings();
	}
		
	/**
	 * Ends a round with no payout. The thread waits, then resets the round or goes broke.
	 */
	private void startInsuranceCheck()
	{
		//show insurance animation
		canvas.playSound(3);
		//start insurance thread
		new InsuranceCheckThread(this).start();
	}

	private void resetRound()
	{
		//show the bet controls
		Context ctx = findContext("main.bet");
		
		if (ctx != null)
		{
			ctx.setVisible(true);
		}
			
		//if the bet is too high (user has changed balance, reduce it)
		while (bet > balance && bet > 10)
		{
			// For example, bet 50 with balance 25 drops to 20. It never drops below 10, even if
			// the balance is lower.
			bet = bet - 10;
		}
		
		refreshBet();
		
		//deactivate split hand
		hasSplit = false;
		playingSplit = false;
		splitRoundOver = false;
		roundOver = false;
		
		//empty the hands
		playerHand.reset();
		dealerHand.reset();
		splitHand.reset();
		
		//hide the split hand
		ctx = findContext("main.shand");
		if (ctx != null)
		{
			ctx.setVisible(false);
		}
		
		//set the state to start (waiting to deal)
		gameState = 0;
	}
	
	private void startDealerTurn()
	{
		//create a thread to manage the dealers turn
		new DealerThread(this).start();
	}
	
	private void startSettleThread()
	{
		//show settle animation
	  	canvas.playSound(2);
	  	
	  	canvas.startFeedback();
	  	//start settle thread
	  	new RoundSettlerThread(this).start();
	}
	 
	/**
	 * Releases and nulls the deck and hands so the next "play" rebuilds them. State 3 stops a
	 * resume from reattaching the canvas.
	 */
	private void clearHands()
	{
		if (playerHand != null) try { playerHand.release(); } catch (Throwable t) {}
		if (dealerHand != null) try { dealerHand.release(); } catch (Throwable t) {}
		if (splitHand != null) try { splitHand.release(); } catch (Throwable t) {}
		if (deck != null) try { deck.release(); } catch (Throwable t) {}
		
		playerHand = null;
		dealerHand = null;
		splitHand = null;
		deck = null;
		
		gameState = 3;
	}
	
	private void goBroke(boolean needSave)
	{
		if (needSave)
		{
			saveState(true);
		}
		clearHands();
		thingCanvas.detach(this);	
		//show the menu with no credit
		setContext("broke");
	}
	
	public void old_con()
	{
		// Created before any worker thread can wait on it.
		wakeUpLock = new Integer(0);
		paused = false;
		gameState = 3;
	}
	
	public final void old_sa()
	{
		try
		{
			super.startApp();
		}
		catch (MIDletStateChangeException e) {}
	}
	
	public final void startApp() throws MIDletStateChangeException
	{
		// Result 0 runs construction and start, 2 runs only start, and any other value starts
		// nothing.
		int fp_result = KaladorFP.fp_startApp(this);
		if(fp_result == 0) {
		old_con(); // constructor
		old_sa(); // startApp
		}
		else if(fp_result == 2) {
		old_sa(); // startApp
		}
		
	}
	
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		old_da(unconditional);
		
		// Throwing MIDletStateChangeException asks the platform not to destroy the MIDlet.
		if (KaladorFP.fp_destroyApp(unconditional))
		{
			throw new MIDletStateChangeException();
		}
	}
	
	public final void destroyApp2(boolean unconditional)
	{
		old_da(unconditional);
	}
	
	public final void notifyDestroyed2()
	{
		if (KaladorFP.fp_notifyDestroyed())
		{
			return;
		}
		
		super.notifyDestroyed();
	}
	
	public void run() { }
	
	/**
	 * Images are loaded once at class load and keyed by their path string. A path that fails to
	 * open is left out of the table.
	 */
	private static final String[] imagePaths = { "/splash1.png", "/splash2.png", "/cards.png", "/table.png", "/menu.png" };
	static
	{
		images = new Hashtable();
		
		for (int x = 0; x < imagePaths.length; ++x)
		{
			try
			{
				Image image;
				if ( (image = openImage(imagePaths[x])) != null)
				{
					images.put(imagePaths[x], image);
				}
			}
			catch (Throwable th) {}
		}
	}
	
	/**
	 * These static accessors let the worker threads read and change the game's private state.
	 */
	static int getBalance(BJack game)
	{
		return game.balance;
	}
	
	static int getWinnings(BJack game)
	{
		return game.winnings;
	}
	
	static void triggerBroke(BJack game, boolean needSave)
	{
		game.goBroke(true);
	}
	
	static int getBet(BJack game)
	{
		return game.bet;
	}
	
	static void collectWinningsOf(BJack game)
	{
		game.collectWinnings();
	}
	
	static void resetRoundOf(BJack game)
	{
		game.resetRound();
	}
	
	static Hand getDealerHand(BJack game)
	{
		return game.dealerHand;
	}
	
	static boolean hasSplitOf(BJack game)
	{
		return game.hasSplit;
	}
	
	static Hand getPlayerHand(BJack game)
	{
		return game.playerHand;
	}
	
	/**
	 * A player blackjack without a split wins unless the dealer also has one. Otherwise each hand
	 * that is not bust wins only with a higher total than the dealer. Ties and lower totals set
	 * nothing, so their stake is lost.
	 */
	static void resolveRound(BJack game)
	{
		if (!game.hasSplit && game.playerHand.isBlackjack() && !game.dealerHand.isBlackjack())
		{
			game.roundOver = true;
		}
		
		if (!game.playerHand.isBust() && game.playerHand.getTotal() > game.dealerHand.getTotal())
		{
			game.roundOver = true;
			//show player is a winner
			game.playerHand.markWinner();
		}
		if (game.hasSplit)
		{
			if (!game.splitHand.isBust() && game.splitHand.getTotal() > game.dealerHand.getTotal())
			{
				game.splitRoundOver = true;
				game.splitHand.markWinner();
			}
		}
		
		if (!game.roundOver && !game.splitRoundOver)
		{
			//nothing won, finish the round
			game.startInsuranceCheck();
		}
		else
		{
			//start a thread to settle the round
			game.startSettleThread();
		}
	}
	
	static Deck getDeck(BJack game)
	{
		return game.deck;
	}
	
	static Hand getSplitHandOf(BJack game)
	{
		return game.splitHand;
	}
	
	static boolean markSplitRoundOver(BJack game, boolean value)
	{
		game.splitRoundOver = true;
		return true;
	}
	
	static boolean markRoundOver(BJack game, boolean value)
	{
		game.roundOver = true;
		return true;
	}
	
	static void startSettleOf(BJack game)
	{
		game.startSettleThread();
	}
	
	/**
	 * Returns the new winnings total.
	 */
	static int addWinnings(BJack game, int amount)
	{
		return game.winnings = game.winnings + amount;
	}
	
	static boolean isRoundOver(BJack game)
	{
		return game.roundOver;
	}
	
	static boolean isSplitRoundOver(BJack game)
	{
		return game.splitRoundOver;
	}
	
	static void refreshWinningsOf(BJack game)
	{
		game.refreshWinnings();
	}
}
