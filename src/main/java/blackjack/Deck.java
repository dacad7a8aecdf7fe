/*
 * Keeps the card numbers 0 to 51 in one array and deals them in order from nextIndex, reshuffling
 * in place with 600 random pair swaps.
 */
package blackjack;

import java.util.Random;

public final class Deck
{
  private static Random random = new Random();
  private int[] cards = new int[52];
  private int nextIndex;
  
  public Deck()
  {
    for (int i = 0; i < 52; i++) {
      this.cards[i] = i;
    }
    this.nextIndex = 0;
  }
  
  public final void release()
  {
    this.cards = null;
  }
  
  public final void shuffle()
  {
    for (int j = 0; j < 600; j++)
    {
      // The unsigned shift clears the sign bit, so the remainder always falls between 0 and 51.
      int first = (random.nextInt() >>> 1) % 52;
      int second = (random.nextInt() >>> 1) % 52;
      
      int temp = this.cards[first];
      this.cards[first] = this.cards[second];
      this.cards[second] = temp;
    }
    this.nextIndex = 0;
  }
  
  public final int nextCard()
  {
    int card = this.cards[(this.nextIndex++)];
    // Dealing the 52nd card reshuffles and rewinds, so the index never runs past the array.
    if (this.nextIndex == 52) {
      shuffle();
    }
    return card;
  }
  
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer("index: ");
    buffer.append(this.nextIndex);
    buffer.append("\n");
    
    for (int j = this.nextIndex; j < 52; j++)
    {
      buffer.append(this.cards[j]);
      buffer.append(" ");
    }
    for (int j = 0; j < this.nextIndex; j++)
    {
      buffer.append(this.cards[j]);
      buffer.append(" ");
    }
    return buffer.toString();
  }
}
