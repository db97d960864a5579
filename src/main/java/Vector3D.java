/**
 * A vector in 3D space, with the vector arithmetic that the motion models use.
 * The static methods return new vectors; normalise() and invert() change this one.
 */
public class Vector3D {
  public float x, y, z;

  // the unit vector along z
  public static final Vector3D k = new Vector3D(0, 0, 1);

  public Vector3D() {
  }

  public Vector3D(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public float magnitude() {
    return (float)Math.sqrt(x * x + y * y + z * z);
  }

  /**
   * Scale this vector to unit length. A zero vector stays zero.
   */
  public Vector3D normalise() {
    float m = magnitude();
    if (m > 0) {
      x /= m;
      y /= m;
      z /= m;
    }
    return this;
  }

  public Vector3D invert() {
    x = -x;
    y = -y;
    z = -z;
    return this;
  }

  public static Vector3D add(Vector3D a, Vector3D b) {
    return new Vector3D(a.x + b.x, a.y + b.y, a.z + b.z);
  }

  /**
   * a - b
   */
  public static Vector3D subtract(Vector3D a, Vector3D b) {
    return new Vector3D(a.x - b.x, a.y - b.y, a.z - b.z);
  }

  public static Vector3D multiply(Vector3D v, float s) {
    return new Vector3D(v.x * s, v.y * s, v.z * s);
  }

  public static Vector3D cross(Vector3D a, Vector3D b) {
    return new Vector3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
  }

  public static Vector3D getNormalised(Vector3D v) {
    return new Vector3D(v.x, v.y, v.z).normalise();
  }

  /**
   * v shortened to the length max where it is longer.
   */
  public static Vector3D truncate(Vector3D v, float max) {
    float m = v.magnitude();
    return m > max ? multiply(v, max / m) : new Vector3D(v.x, v.y, v.z);
  }

  /**
   * The angle between a and b, in degrees.
   */
  public static float angleBetween(Vector3D a, Vector3D b) {
    float cos = (a.x * b.x + a.y * b.y + a.z * b.z) / (a.magnitude() * b.magnitude());
    return (float)Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
  }

  /**
   * v rotated by the given degrees about the axis (Rodrigues' rotation formula).
   */
  public static Vector3D arbitraryRotate(Vector3D v, float degrees, Vector3D axis) {
    Vector3D u = getNormalised(axis);
    float c = (float)Math.cos(Math.toRadians(degrees));
    float s = (float)Math.sin(Math.toRadians(degrees));
    float dot = (u.x * v.x + u.y * v.y + u.z * v.z) * (1 - c);
    Vector3D uxv = cross(u, v);
    return new Vector3D(v.x * c + uxv.x * s + u.x * dot,
                        v.y * c + uxv.y * s + u.y * dot,
                        v.z * c + uxv.z * s + u.z * dot);
  }

  /**
   * A unit vector in a random direction.
   */
  public static Vector3D randomUnit() {
    Vector3D v;
    do {
      v = new Vector3D((float)Math.random() * 2 - 1, (float)Math.random() * 2 - 1, (float)Math.random() * 2 - 1);
    } while (v.magnitude() > 1 || v.magnitude() < 0.01f);
    return v.normalise();
  }
}
