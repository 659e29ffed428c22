/*
 * Constructing a Loader reads three PNG resources into static sprite sheets, which stay null until
 * then.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Loader {
	   /**
	    * Only slots 2, 3 and 7 are filled; the rest stay null.
	    */
	   private static Image[] images = new Image[10];
 
	//npc
	public static SpriteSheet npcSprite;
 
	//积分图
	public static SpriteSheet goldSprite;
	
	public static SpriteSheet baozhaSprite;


   /**
    * A failed image load throws, leaving later sheets unset.
    */
   public Loader() throws IOException {
        images[3] = Image.createImage("/npc.png");
       npcSprite = SpriteSheet.load("npc", images[3]);
       
       images[2] = Image.createImage("/gold.png");
       goldSprite = SpriteSheet.load("gold", images[2]);
       
       images[7] = Image.createImage("/baozha.png");
       baozhaSprite = SpriteSheet.load("baozha", images[7]);
   }
}
