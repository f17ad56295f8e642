/**
 * Tables shared by the canvas and the game.
 */
public interface GameTables
{
   /**
    * Tournament prizes by place for variants 3 to 9: the top three take 3, 1.8 and 1.2 entry fees
    * (fees 80, 200, 400; 50, 150, 300; 2000). The cash variants 0 to 2 pay none.
    */
   short[][] PAYOUTS = {{}, {}, {}, {240, 144, 96}, {600, 360, 240}, {1200, 720, 480}, {150, 90, 60}, {450, 270, 180},
         {900, 540, 360}, {6000, 3600, 2400}};
}
