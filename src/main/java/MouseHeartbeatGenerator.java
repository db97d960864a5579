/**
* Simple class to mimic the heartbeat pulse
* for the mouse interface.
*/
public class MouseHeartbeatGenerator {

  private HeartbeatHandler heartbeatHandler;

  private boolean mouseDown = false;
  private int bpm = Integer.parseInt(CubeLife.ini.getProfile("MouseHeartbeatGenerator", "BeatsPerMinute"));
  /**
   * This is whole milliseconds per beat: 60 bpm gives 1000 and 72 bpm gives 833.
   */
  private int msPerBeat = (int) (60000.0f / bpm);

  // amplitude of the pulse added to the base reading of 1000
  private float amplitude = Float.valueOf(CubeLife.ini.getProfile("MouseHeartbeatGenerator", "Amplitude")).floatValue();


  /**
   * Pass in the HeartbeatHandler that listens
   * for the input of heartbeats.
   */
  public MouseHeartbeatGenerator(HeartbeatHandler heartbeatHandler) {
    this.heartbeatHandler = heartbeatHandler;
  }


  /**
   * While the mouse is down, pass the current
   * heartbeat value to the HeartbeatHandler.
   */
  public void mouseDownCheck() {
    // A reading is produced only while the mouse is pressed, so this must be called repeatedly.
    if (mouseDown) {

      // the modulo of the current time
      // tells us where we are in the
      // current beat cycle
      long timeIntoBeat = System.currentTimeMillis() % msPerBeat;

      // Each beat covers one full sine period.
      int amplitude = (int) (this.amplitude * TrigTables.sin(2 * (float)Math.PI * timeIntoBeat / msPerBeat));

      heartbeatHandler.reading(1000 + amplitude);

    }
  }


  /**
   * Called when the mouse is pressed down.
   */
  public void mouseDownEvent() {
    mouseDown = true;
  }


  /**
   * Called when the mouse is released.
   */
  public void mouseUpEvent() {
    mouseDown = false;
    heartbeatHandler.doLetGo();
  }

}
