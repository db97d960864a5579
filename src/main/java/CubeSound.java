import java.applet.AudioClip;
import java.net.URL;

public class CubeSound {
  private AudioClip clip;
  int soundNumber;

  public CubeSound(URL url, int number) {
  }

  public void stop() {
  }

}
