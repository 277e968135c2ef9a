// Stand-in for the maker's security library (not served by any registry): hands on to tika-core's
// default MIME types.
package com.zoho.security.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.tika.mime.MediaType;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;

public class TikaUtil {

	public static MimeTypes getMimeTypeDetector() {
		return MimeTypes.getDefaultMimeTypes();
	}

	/** Every MIME type registered in tika-core's default types. */
	public static List<MimeType> getSupportedContentTypes() {
		MimeTypes mimeTypes = getMimeTypeDetector();
		List<MimeType> result = new ArrayList<>();
		for (MediaType type : mimeTypes.getMediaTypeRegistry().getTypes()) {
			try {
				result.add(mimeTypes.getRegisteredMimeType(type.toString()));
			} catch (MimeTypeException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}
}
