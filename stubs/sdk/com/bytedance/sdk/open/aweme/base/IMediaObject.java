// Stand-in for the Douyin open SDK's media object type: the files of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public interface IMediaObject {
    /** The file paths or content uris of the media. */
    ArrayList<String> paths();

    /** The MIME type the files are handed on as. */
    String mimeType();
}
