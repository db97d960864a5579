/**
 * Sine and cosine looked up in tables computed once, for any angle in radians.
 */
public class TrigTables {

  // entries for one turn
  private static final int STEPS = 4096;
  private static final float[] sinTable = new float[STEPS];

  static {
    for (int i = 0; i < STEPS; i++)
      sinTable[i] = (float)Math.sin(i * 2 * Math.PI / STEPS);
  }

  public static float sin(float radians) {
    // floorMod keeps the index in the table for negative angles too
    return sinTable[Math.floorMod(Math.round(radians * STEPS / (2 * (float)Math.PI)), STEPS)];
  }

  public static float cos(float radians) {
    return sin(radians + (float)Math.PI / 2);
  }
}
