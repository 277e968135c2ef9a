// Stand-in for the maker's web security library (not served by any registry): an uploaded file;
// AttachmentForm only holds one.
package com.adventnet.iam.security;

public class UploadedFileItem {
}
