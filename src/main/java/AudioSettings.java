/**
 * The volume that SoundManager applies to every player, 0 to 100.
 */
public final class AudioSettings
{
   /**
    * Passed to VolumeControl.setLevel, which takes 0 to 100.
    */
   int volume = 80;
}
