// Stand-in for the WeCom SDK's IWWAPI implementation. A message is handed on to the WeCom app as the
// intent it takes (ACTION_SEND: text, a link as text, an image or video as a stream, a mini program
// as its title, description and page), and WeCom's answer is given as done (errCode 0). Without
// WeCom installed, or when the intent cannot be started, sendMessage returns false and nothing
// answers, as the SDK does.
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWBaseMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMiniProgram;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;
import com.tencent.wework.api.model.WWSimpleRespMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class WWAPIImpl implements IWWAPI {
    static final String WEWORK_PACKAGE = "com.tencent.wework";

    private final Context context;
    private String schema;

    WWAPIImpl(Context context) { this.context = context; }

    @Override
    public boolean registerApp(String schema) {
        this.schema = schema;
        return true;
    }

    @Override
    public boolean isWWAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendMessage(BaseMessage message) { return sendMessage(message, null); }

    @Override
    public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
        if (!isWWAppInstalled()) return false;
        Intent intent = intent(message);
        if (intent == null) return false;
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        // The handler is called at once, before the WeCom app has done anything with the message;
        // in the SDK the answer comes back from WeCom later.
        if (handler != null) {
            WWSimpleRespMessage resp = new WWSimpleRespMessage();
            resp.errCode = 0;
            handler.handleResp(resp);
        }
        return true;
    }

    private Intent intent(BaseMessage message) {
        // The link's thumbUrl and the mini program's hdImageData are not put into the intent,
        // though the SDK sends them along to WeCom.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEWORK_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (message instanceof WWMediaText) {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, ((WWMediaText) message).text);
        } else if (message instanceof WWMediaLink) {
            WWMediaLink link = (WWMediaLink) message;
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, link.title)
                    .putExtra(Intent.EXTRA_TEXT, join(link.title, link.description, link.webpageUrl));
        } else if (message instanceof WWMediaMiniProgram) {
            WWMediaMiniProgram mini = (WWMediaMiniProgram) message;
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, mini.title)
                    .putExtra(Intent.EXTRA_TEXT, join(mini.title, mini.description, null))
                    .putExtra("username", mini.username).putExtra("path", mini.path).putExtra("schema", mini.schema);
        } else if (message instanceof WWMediaImage) {
            byte[] data = ((WWMediaImage) message).fileData;
            Uri uri = data != null ? write(data) : null;
            if (uri == null) return null;
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        } else if (message instanceof WWMediaVideo) {
            WWMediaVideo video = (WWMediaVideo) message;
            // the video is read from a local file, as WeCom does; anything else is refused
            if (TextUtils.isEmpty(video.filePath) || !new File(video.filePath).isFile()) return null;
            Uri uri = uriOf(new File(video.filePath));
            intent.setType("video/*").putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_SUBJECT, video.fileName);
        } else {
            return null;
        }
        if (message instanceof WWBaseMessage) {
            WWBaseMessage m = (WWBaseMessage) message;
            intent.putExtra("appPkg", m.appPkg).putExtra("appName", m.appName)
                    .putExtra("appId", m.appId).putExtra("agentId", m.agentId);
        }
        if (schema != null) intent.putExtra("schema_callback", schema);
        return intent;
    }

    private static String join(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{a, b, c}) {
            if (TextUtils.isEmpty(part)) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(part);
        }
        return sb.toString();
    }

    private Uri write(byte[] data) {
        File dir = new File(context.getCacheDir(), "wework_share");
        dir.mkdirs();
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            return null;
        }
        return uriOf(file);
    }

    /** The file through the app's FileProvider, or a file uri where none is declared. */
    private Uri uriOf(File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
