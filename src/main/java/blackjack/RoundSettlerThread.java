/*
 * Pays out a round with at least one winning hand. It waits one second, stops the feedback that
 * startSettleThread began, and waits again before adding winnings and starting the next round.
 */
package blackjack;

final class RoundSettlerThread extends Thread
{
  private final BJack game;
  
  RoundSettlerThread(BJack game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    synchronized (this.game.wakeUpLock)
    {
      try
      {
        this.game.wakeUpLock.wait(1000L);
      }
      catch (InterruptedException e) {}
    }
    this.game.canvas.stopFeedback();
    synchronized (this.game.wakeUpLock)
    {
      try
      {
        this.game.wakeUpLock.wait(1000L);
      }
      catch (InterruptedException e) {}
    }
    // a blackjack pays 5:2, other wins pay double
    if (!BJack.hasSplitOf(this.game) && BJack.getPlayerHand(this.game).isBlackjack()) {
      // With a bet of 20 this adds 20 * 5 / 2 = 50; bets step in tens, so the division is exact.
      BJack.addWinnings(this.game, BJack.getBet(this.game) * 5 / 2);
    } else {
      if (BJack.isRoundOver(this.game)) {
        // Twice the bet returns the stake plus an equal win.
        BJack.addWinnings(this.game, BJack.getBet(this.game) * 2);
      }
      if (BJack.isSplitRoundOver(this.game)) {
        BJack.addWinnings(this.game, BJack.getBet(this.game) * 2);
      }
    }
    BJack.refreshWinningsOf(this.game);
    // Winnings stay apart for the player to collect unless the balance can no longer cover the
    // bet.
    if (BJack.getBalance(this.game) < BJack.getBet(this.game)) {
      BJack.collectWinningsOf(this.game);
    }
    BJack.resetRoundOf(this.game);
  }
}
