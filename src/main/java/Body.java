/**
 * Class that holds basic rectangular objects.
 */
public class Body {

  // Public attributes

  public int fixedX;
  public int fixedY;

  public int width;
  public int height;
}
