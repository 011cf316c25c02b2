import java.util.Vector;

/**
 * Class that holds basic rectangular objects.
 */
public class Body {

  // Public attributes

  public int fixedX;
  public int fixedY;

  public int width;
  public int height;

  public Body() {

    // Create vector
    new Vector<>();

  }
  
}
