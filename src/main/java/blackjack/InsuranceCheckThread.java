/*
 * After a two-second pause, ends a round with nothing won. Less than 10 in balance plus winnings
 * sends the game broke; otherwise winnings are banked if the balance can't cover the bet, then a
 * new round starts.
 */
package blackjack;

final class InsuranceCheckThread extends Thread
{
  private final BJack game;
  
  InsuranceCheckThread(BJack game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    synchronized (this.game.wakeUpLock)
    {
      try
      {
        this.game.wakeUpLock.wait(2000L);
      }
      catch (InterruptedException e) {}
    }
    if (BJack.getBalance(this.game) + BJack.getWinnings(this.game) < 10)
    {
      BJack.triggerBroke(this.game, true);
      return;
    }
    if (BJack.getBalance(this.game) < BJack.getBet(this.game)) {
      BJack.collectWinningsOf(this.game);
    }
    BJack.resetRoundOf(this.game);
  }
}
