/**
 * Takes the heartbeat readings: the first reading makes a cube, which is held until
 * the heartbeat stops, then let go to live as long as it was held.
 */
public class HeartbeatHandler {

  public MouseHeartbeatGenerator mhbg;
  private CubeLife cubeLife;

  private boolean holdingCube = false;
  private long startTime;

  public HeartbeatHandler(CubeLife cubeLife) {
    this.cubeLife = cubeLife;
    mhbg = new MouseHeartbeatGenerator(this);
  }

  public void reading(int value) {
    if (!holdingCube) {
      holdingCube = true;
      startTime = System.currentTimeMillis();
      cubeLife.createCube();
    }
  }

  public void doLetGo() {
    if (holdingCube) {
      holdingCube = false;
      cubeLife.letGoCube(System.currentTimeMillis() - startTime);
    }
  }
}
