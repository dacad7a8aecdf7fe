/*
 * Plays the dealer's turn on its own thread once the player stands or a bust leaves the split hand
 * in play. After a 200 ms pause it either resolves the round at once or draws face-up cards. It
 * then hands scoring to BJack.resolveRound or, if the dealer busts, marks each unbusted player
 * hand a winner and starts settlement. Every wait uses the game's shared wakeUpLock.
 */
package blackjack;

final class DealerThread extends Thread
{
  private final BJack game;
  
  DealerThread(BJack game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    synchronized (this.game.wakeUpLock)
    {
      try
      {
        this.game.wakeUpLock.wait(200L);
      }
      catch (InterruptedException e) {}
    }
    // No drawing happens when the dealer already has 17 or more, or when an unsplit player holds
    // blackjack.
    if (BJack.getDealerHand(this.game).getTotal() >= 17 || (!BJack.hasSplitOf(this.game) && BJack.getPlayerHand(this.game).isBlackjack()))
    {
      BJack.resolveRound(this.game);
      return;
    }
    // the dealer draws until 17 or more, bust or five cards
    while (!BJack.getDealerHand(this.game).isBust() && BJack.getDealerHand(this.game).getTotal() < 17 && !BJack.getDealerHand(this.game).isFull())
    {
      this.game.canvas.playSound(1);
      BJack.getDealerHand(this.game).addCard(BJack.getDeck(this.game).nextCard(), true);
      synchronized (this.game.wakeUpLock)
      {
        try
        {
          this.game.wakeUpLock.wait(200L);
        }
        catch (InterruptedException e) {}
      }
    }
    if (!BJack.getDealerHand(this.game).isBust())
    {
      BJack.resolveRound(this.game);
      return;
    }
    BJack.getDealerHand(this.game).markBust();
    if (BJack.hasSplitOf(this.game) && !BJack.getSplitHandOf(this.game).isBust())
    {
      BJack.markSplitRoundOver(this.game, true);
      BJack.getSplitHandOf(this.game).markWinner();
    }
    if (!BJack.getPlayerHand(this.game).isBust())
    {
      BJack.markRoundOver(this.game, true);
      BJack.getPlayerHand(this.game).markWinner();
    }
    BJack.startSettleOf(this.game);
  }
}
