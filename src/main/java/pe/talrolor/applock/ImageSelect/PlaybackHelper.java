package pe.talrolor.applock.ImageSelect;

/**
 * Playback state holder that VideoPreviewActivity creates; nothing reads it yet.
 */
public class PlaybackHelper
{
}
