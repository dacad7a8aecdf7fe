/*
 * Holds up to five cards of one hand, shows each in a slot of its view context and scores them.
 * Slots 0 to 4 show cards, with -1 blanking one, and slot 5 carries the result mark: 0 for a
 * winner, 1 for bust. Scoring runs on every card change and on each isBust or isBlackjack query.
 * It also writes the total to the view's first child, which only reset fetches, so totals show
 * only after a reset.
 */
package blackjack;

import com.relaxas.ui.Context;

public final class Hand
{
  private BJack game;
  private Context view;
  private Context totalLabel;
  private int[] cards;
  private boolean[] faceUp;
  private int count;
  
  public Hand(BJack game, String viewKey)
  {
    this.game = game;
    this.view = this.game.findContext(viewKey);
    this.cards = new int[5];
    this.faceUp = new boolean[5];
    this.count = 0;
  }
  
  public final void release()
  {
    this.game = null;
    this.view = null;
    this.cards = null;
    this.faceUp = null;
  }
  
  public final void reset()
  {
    this.count = 0;
    if (this.view != null)
    {
      this.view.setVisible(true);
      this.totalLabel = this.view.getChild(0);
      for (int j = 0; j < 5; j++) {
        this.view.setSlot(-1, j);
      }
      this.view.setSlot(-1, 5);
      this.totalLabel.setActive(false);
    }
  }
  
  public final void addCard(int card, boolean faceUp)
  {
    // A sixth card is ignored.
    if (this.count < 5)
    {
      this.cards[this.count] = card;
      this.faceUp[this.count] = faceUp;
      if (faceUp)
      {
        this.view.setSlot(card, this.count);
        this.count += 1;
        getTotal();
      }
      else
      {
        // 52 shows the card face down
        this.view.setSlot(52, this.count);
        this.count += 1;
      }
    }
  }
  
  public final void revealCards()
  {
    for (int j = 0; j < this.count; j++)
    {
      this.faceUp[j] = true;
      this.view.setSlot(this.cards[j], j);
    }
    getTotal();
    this.view.setActive(true);
  }
  
  public final boolean isBust()
  {
    return getTotal() > 21;
  }
  
  public final int getTotal()
  {
	System.out.println("Summing Hand");
    int sum = 0;
    boolean hasAce = false;
    for (int i = 0; i < this.count; i++) {
    	// Card number modulo 13 is the rank, with 0 as the ace; only the first ace counts 11, and
    	// later ones count 1.
    	switch (this.cards[i] % 13)
    	{
    	case 0: 
    		if (!hasAce)
    		{
				sum += 11;
				hasAce = true;
			} 
    		else {sum++;}
    		break;
    	case 10: 
    	case 11: 
    	case 12:
    		sum += 10;
    		break;
    	default: 
    		sum += this.cards[i] % 13 + 1;
		}
    }
    // For example ace, 5, 9 first sums 11 + 5 + 9 = 25, then drops to 15.
    if (sum > 21 && hasAce) {
      sum -= 10;
    }
    if (this.totalLabel != null)
    {
      this.totalLabel.setActive(true);
      this.totalLabel.setValue(sum);
    }
    return sum;
  }
  
  public final boolean isBlackjack()
  {
    if (this.count == 2 && getTotal() == 21) {
      return true;
    }
    return false;
  }
  
  public final boolean isFull()
  {
    if (this.count == 5) {
      return true;
    }
    return false;
  }
  
  public final void markWinner()
  {
    this.view.setSlot(0, 5);
  }
  
  public final boolean canSplit()
  {
    if (this.count == 2)
    {
      int rank1 = this.cards[0] % 13;
      int rank2 = this.cards[1] % 13;
      // Equal ranks split, and so do any two ranks from 9 to 12, which all score 10, such as a ten
      // with a king.
      if ((rank1 == rank2) || ((rank1 == 9) || (rank1 == 10) || (rank1 == 11) || (rank1 == 12)) && (
        (rank2 == 9) || (rank2 == 10) || (rank2 == 11) || (rank2 == 12))) {
        return true;
      }
    }
    return false;
  }
  
  public final int takeLastCard()
  {
    int poppedValue = -1;
    if (this.count > 0)
    {
      // The freed slot is blanked and the total refreshed for the smaller hand.
      this.count -= 1;
      poppedValue = this.cards[this.count];
      this.view.setSlot(-1, this.count);
      getTotal();
    }
    return poppedValue;
  }
  
  public final void markBust()
  {
    this.view.setSlot(1, 5);
  }

}
