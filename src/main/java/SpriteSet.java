/*
 * Holds seven depth-scaled frames loaded as /name0.png to /name6.png and draws the one chosen for
 * a depth, either centered on a point or with its bottom edge centered on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSet
{
  Image[] frames;

  SpriteSet()
  {
  }

  SpriteSet(String name)
  {
    frames = new Image[7];
    for (int i = 0; i < 7; i++)
      try {
        // A frame that fails to load is reported and left null.
        this.frames[i] = Image.createImage("/" + name + i + ".png");
      } catch (Exception e) {
        System.out.println("error in loading image " + name + i + ".png:" + e);
        e.printStackTrace();
      }
  }

  /**
   * Depth maps to a frame in bands two units wide: above 15 gives 6, 5 or less gives 0, and depth
   * 10 gives 3.
   */
  static int depthToFrame(long depth)
  {
    if (depth > FixedMath.fromInt(15L))
      return 6;
    if (depth > FixedMath.fromInt(13L))
      return 5;
    if (depth > FixedMath.fromInt(11L))
      return 4;
    if (depth > FixedMath.fromInt(9L))
      return 3;
    if (depth > FixedMath.fromInt(7L))
      return 2;
    if (depth > FixedMath.fromInt(5L))
      return 1;
    return 0;
  }

  final void drawCentered(Graphics g, int x, int y, long depth)
  {
    g.drawImage(this.frames[depthToFrame(depth)], x, y, Graphics.HCENTER | Graphics.VCENTER);
  }

  final void drawBottomCentered(Graphics g, int x, int y, long depth)
  {
    g.drawImage(this.frames[depthToFrame(depth)], x, y, Graphics.BOTTOM | Graphics.HCENTER);
  }
}
