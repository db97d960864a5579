import java.applet.Applet;
import java.applet.AudioClip;
import java.net.MalformedURLException;
import java.net.URL;

public class CubeSound {
  private AudioClip clip;
  int soundNumber;

  public CubeSound(URL url, int number) {
    soundNumber = number;
    try {
      // the clip loops until the cube is removed; without a sound device it plays nothing
      clip = Applet.newAudioClip(new URL(url, "sounds/sound" + number + ".wav"));
      clip.loop();
    }
    catch (MalformedURLException e) {
      System.out.println("No sound " + number + ": " + e.getMessage());
    }
  }

  public void stop() {
    if (clip != null) clip.stop();
  }

}
