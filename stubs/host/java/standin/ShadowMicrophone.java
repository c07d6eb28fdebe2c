// Stand-in for the phone's microphone, for this project's tests and start: under Robolectric
// android.media.MediaRecorder records nothing, so this shadow of it writes a short silent recording
// (a 3GP file holding an AAC track, as the app asks for) to the output file when recording stops.
package standin;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * MediaRecorder with a silent microphone: Robolectric's shadow keeps the recorder's states and
 * settings; on stop the output file gets one silent AAC frame (mono, 8 kHz, 128 ms) for each 128 ms
 * recorded, at least one, in a 3GP file. While recording, getMaxAmplitude rises and falls, so a
 * level meter moves.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	private static final int SAMPLE_RATE = 8000;
	private static final int FRAME_SAMPLES = 1024;
	/** One AAC-LC frame of silence: a mono element without spectral data, then the end element. */
	private static final byte[] SILENT_FRAME = { 0x01, 0x40, 0x20, 0x07 };
	private static final int MAX_AMPLITUDE = 32767;

	private long mStartTime;
	private int mLevel;

	@Override
	@Implementation
	protected void start() {
		super.start();
		mStartTime = System.currentTimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		if (recording && getOutputPath() != null) {
			long millis = System.currentTimeMillis() - mStartTime;
			int frames = (int) Math.max(1, millis * SAMPLE_RATE / 1000 / FRAME_SAMPLES);
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(threeGpp(frames));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The loudest level since the last call: a triangle wave while recording, else 0. */
	@Implementation
	protected int getMaxAmplitude() {
		if (getState() != STATE_RECORDING) {
			return 0;
		}
		mLevel = (mLevel + 4096) % (2 * MAX_AMPLITUDE);
		return mLevel <= MAX_AMPLITUDE ? mLevel : 2 * MAX_AMPLITUDE - mLevel;
	}

	/** A 3GP file: ftyp, the frames in mdat, then moov describing one AAC audio track. */
	private static byte[] threeGpp(int frames) throws IOException {
		ByteArrayOutputStream samples = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++) {
			samples.write(SILENT_FRAME);
		}
		byte[] ftyp = box("ftyp", text("3gp4"), ints(0), text("isom"), text("3gp4"));
		byte[] mdat = box("mdat", samples.toByteArray());
		int millis = frames * FRAME_SAMPLES * 1000 / SAMPLE_RATE;
		byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
		byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, millis, 0x10000), shorts(0x100, 0), ints(0, 0), matrix,
				new byte[24], ints(2));
		byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, millis, 0, 0), shorts(0, 0, 0x100, 0), matrix, ints(0, 0));
		byte[] mdhd = box("mdhd", ints(0, 0, 0, SAMPLE_RATE, frames * FRAME_SAMPLES), shorts(0x55c4, 0));
		byte[] hdlr = box("hdlr", ints(0, 0), text("soun"), ints(0, 0, 0), text("SoundHandler\0"));
		byte[] dinf = box("dinf", box("dref", ints(0, 1), box("url ", ints(1))));
		// ES descriptor: MPEG-4 audio stream; its config says AAC-LC, 8 kHz (index 11), one channel.
		byte[] esds = box("esds", ints(0), bytes(0x03, 25, 0, 1, 0, 0x04, 17, 0x40, 0x15, 0, 0, 0),
				ints(250, 250), bytes(0x05, 2, 0x15, 0x88, 0x06, 1, 2));
		byte[] mp4a = box("mp4a", new byte[6], shorts(1), ints(0, 0), shorts(1, 16, 0, 0), ints(SAMPLE_RATE << 16),
				esds);
		byte[] stbl = box("stbl", box("stsd", ints(0, 1), mp4a), box("stts", ints(0, 1, frames, FRAME_SAMPLES)),
				box("stsc", ints(0, 1, 1, frames, 1)), box("stsz", ints(0, SILENT_FRAME.length, frames)),
				box("stco", ints(0, 1, ftyp.length + 8)));
		byte[] minf = box("minf", box("smhd", ints(0, 0)), dinf, stbl);
		byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(ftyp);
		file.write(mdat);
		file.write(moov);
		return file.toByteArray();
	}

	/** A box: its size, its type and its content. */
	private static byte[] box(String type, byte[]... parts) throws IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			content.write(part);
		}
		ByteArrayOutputStream box = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(box);
		out.writeInt(content.size() + 8);
		out.writeBytes(type);
		content.writeTo(out);
		return box.toByteArray();
	}

	private static byte[] ints(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : values) {
			out.writeInt(value);
		}
		return bytes.toByteArray();
	}

	private static byte[] shorts(int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : values) {
			out.writeShort(value);
		}
		return bytes.toByteArray();
	}

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
