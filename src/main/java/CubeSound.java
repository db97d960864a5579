import java.applet.AudioClip;
import java.net.URL;

public class CubeSound {
  private AudioClip clip;
  int soundNumber;

  public CubeSound(URL url, int number) {
    soundNumber = number;
  }

  public void stop() {
  }

}
