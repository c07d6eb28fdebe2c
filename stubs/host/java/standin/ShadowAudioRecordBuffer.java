// Host fix, not a stand-in: Robolectric's shadow of android.media.AudioRecord sizes the smallest
// buffer without the channel count, so for stereo it holds no whole number of frames and the
// AudioRecord constructor refuses it; a phone's smallest buffer always holds whole frames.
package standin;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of AudioRecord whose smallest buffer is a quarter of a second of whole frames. It takes the
 * place of Robolectric's shadow; the other natives keep their no-op answers, which report success
 * (recording starts), and read nothing.
 */
@Implements(AudioRecord.class)
public class ShadowAudioRecordBuffer {

	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		int sampleBytes;
		switch (audioFormat) {
		case AudioFormat.ENCODING_PCM_8BIT:
			sampleBytes = 1;
			break;
		case AudioFormat.ENCODING_PCM_16BIT:
			sampleBytes = 2;
			break;
		case AudioFormat.ENCODING_PCM_FLOAT:
			sampleBytes = 4;
			break;
		default:
			return AudioRecord.ERROR_BAD_VALUE;
		}
		return sampleRateInHz / 4 * channelCount * sampleBytes;
	}
}
