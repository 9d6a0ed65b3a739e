import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SpriteSet
{
  Image[] frames;

  SpriteSet()
  {
  }

  /**
   * Loads frames <name>0.png to <name>6.png from the resource root. A failed load is logged and
   * leaves that slot null, and Graphics.drawImage throws NullPointerException for a null image.
   */
  SpriteSet(String paramString)
  {
    frames = new Image[7];
    for (int i = 0; i < 7; i++)
      try {
        this.frames[i] = Image.createImage(new StringBuffer().append("/").append(paramString).append(i).append(".png").toString());
      } catch (Exception localException) {
        System.out.println(new StringBuffer().append("error in loading image ").append(paramString).append(i).append(".png:").append(localException).toString());
        localException.printStackTrace();
      }
  }

  /**
   * Thresholds are strict: exactly 7.0 gives frame 1, and anything above 15.0 gives frame 6.
   */
  static int speedToFrame(long paramLong)
  {
    if (paramLong > FixedMath.fromInt(15L))
      return 6;
    if (paramLong > FixedMath.fromInt(13L))
      return 5;
    if (paramLong > FixedMath.fromInt(11L))
      return 4;
    if (paramLong > FixedMath.fromInt(9L))
      return 3;
    if (paramLong > FixedMath.fromInt(7L))
      return 2;
    if (paramLong > FixedMath.fromInt(5L))
      return 1;
    return 0;
  }

  final void drawCentered(Graphics paramGraphics, int paramInt1, int paramInt2, long paramLong)
  {
    // Anchor 3 is HCENTER|VCENTER.
    paramGraphics.drawImage(this.frames[speedToFrame(paramLong)], paramInt1, paramInt2, 3);
  }

  final void drawBottomCentered(Graphics paramGraphics, int paramInt1, int paramInt2, long paramLong)
  {
    // Anchor 33 is BOTTOM|HCENTER.
    paramGraphics.drawImage(this.frames[speedToFrame(paramLong)], paramInt1, paramInt2, 33);
  }
}
