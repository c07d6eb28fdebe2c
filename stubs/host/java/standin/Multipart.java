package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the cloud stand-in (CloudStandIn), written for this project's tests and start: reads a
 * multipart/form-data body as the app's upload client sends it, text parts as UTF-8 and file parts
 * as bytes.
 */
final class Multipart {

	private static final byte[] HEAD_END = { '\r', '\n', '\r', '\n' };
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** A file part: the name the client gave the file and its bytes. */
	static final class Part {
		String mFileName;
		byte[] mData;
	}

	/** Text parts by name. */
	final Map<String, String> mFields = new HashMap<>();
	/** File parts by name. */
	final Map<String, Part> mFiles = new HashMap<>();

	/**
	 * Splits the body on the boundary named in the Content-Type header; each part is its headers,
	 * an empty line and its data followed by CRLF.
	 */
	Multipart(String contentType, byte[] body) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]
				.replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		// The closing delimiter is the boundary followed by "--".
		while (start >= 0 && body[start + delimiter.length] != '-') {
			int headStart = start + delimiter.length + 2;
			int headEnd = indexOf(body, HEAD_END, headStart);
			int next = indexOf(body, delimiter, headEnd);
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headEnd + HEAD_END.length, next - 2);
			Matcher name = NAME.matcher(head);
			name.find();
			Matcher fileName = FILE_NAME.matcher(head);
			if (fileName.find()) {
				Part part = new Part();
				part.mFileName = fileName.group(1);
				part.mData = data;
				mFiles.put(name.group(1), part);
			} else {
				mFields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
