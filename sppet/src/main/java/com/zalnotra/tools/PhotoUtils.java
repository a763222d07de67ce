/*
 * Camera and album pickers are started with request codes 1 and 2. On the result, the picture is
 * copied into the cache and posted as multipart form data with the room serial and the user's own
 * peer id and nickname. The server's JSON answer then decides what follows. uploadCaremaImage
 * falls back to the imageUri that openCamera stored, so openCamera must have run first. Every
 * failure along the way ends in the same upload-failed toast.
 */
package com.zalnotra.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.loopj.android.http.RequestParams;
import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.ChangeCourseFileUtil;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures from the camera (request 1) or the album (request 2) sent to the room: uploaded to the
 * room's files (ClientAPI/uploaddocument); a chat picture (type 101) then goes to the chat, a
 * course picture (102) to the course list.
 */
public class PhotoUtils {
    /** Where the camera writes its picture. */
    public static Uri imageUri;

    /** 2 when the camera and the storage may be used, else 0. */
    public static int cameraIsCanUse(Activity activity) {
        boolean camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean storage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        // Both permissions must be granted; one alone still gives 0.
        return camera && storage ? 2 : 0;
    }

    public static void openCamera(Activity activity) {
        // The timestamped name gives each capture its own file in the external cache directory.
        File file = new File(activity.getExternalCacheDir(), "tk_photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared in the manifest; the camera app receives a content uri rather than a file path.
        imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 1);
    }

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /** The camera's picture (or the file chosen, request 1001), as a course picture. */
    public static void uploadCaremaImage(Activity activity, int requestCode, Intent data) {
        // A result that carries its own uri wins. Otherwise the picture is the one the camera
        // wrote to the uri openCamera stored.
        Uri uri = data != null && data.getData() != null ? data.getData() : imageUri;
        upload(activity, uri, 102);
    }

    public static void uploadAlbumImage(Activity activity, Intent data, int type) {
        if (data != null && data.getData() != null) {
            upload(activity, data.getData(), type);
        }
    }

    private static File file(Activity activity, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = "upload.jpg";
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                // Only the last path element of the display name is kept. An empty name, "." or
                // ".." falls back to upload.jpg, so the copy lands directly in the cache
                // directory. A later upload with the same name overwrites the earlier copy.
                String shown = new File(c.getString(0)).getName();
                if (!shown.isEmpty() && !".".equals(shown) && !"..".equals(shown)) {
                    name = shown;
                }
            }
        } catch (RuntimeException e) {
            // a uri without a name: the default one
        }
        File out = new File(activity.getCacheDir(), name);
        try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            // A null stream is turned into the same IOException the caller already answers with a
            // toast.
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            byte[] b = new byte[8192];
            // Copies 8 KiB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                os.write(b, 0, n);
            }
        }
        return out;
    }

    private static void upload(final Activity activity, Uri uri, final int type) {
        // A null uri means nothing was picked, so this returns without a toast.
        if (uri == null) {
            return;
        }
        final File f;
        try {
            f = file(activity, uri);
        } catch (IOException e) {
            TKToast.showToast(activity, R.string.upload_fail);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("userid", TKRoomManager.getInstance().getMySelf().getPeerId());
        params.put("sender", TKRoomManager.getInstance().getMySelf().getNickName());
        params.put("fileoldname", f.getName());
        params.put("isconversiondone", 0);
        params.put("conversion", 1);
        // writedb is 0 for chat pictures (101) and 1 for every other type.
        params.put("writedb", type == 101 ? 0 : 1);
        try {
            // RequestParams.put with a File throws FileNotFoundException if the file is gone by
            // now.
            params.put("filedata", f);
        } catch (FileNotFoundException e) {
            TKToast.showToast(activity, R.string.upload_fail);
            return;
        }
        // The endpoint is built from the room's host and port as they stand at upload time.
        String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/uploaddocument";
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // A missing result reads as -1, so only an explicit 0 counts as success.
                if (response.optInt("result", -1) != 0) {
                    TKToast.showToast(activity, R.string.upload_fail);
                    return;
                }
                if (type == 101) {
                    try {
                        // The chat message has type 1, msg set to the server's swfpath (empty if
                        // absent) and time in milliseconds, and is sent to everyone.
                        JSONObject msg = new JSONObject().put("type", 1).put("msg", response.optString("swfpath"))
                                .put("time", System.currentTimeMillis());
                        TKRoomManager.getInstance().sendMessage(msg, RoomPubMsgToIdUtil.getInstance().getToAll());
                    } catch (JSONException e) {
                        // JSONObject.put throws only for a null key or a non-finite number,
                        // neither of which occurs here, so the checked exception is rethrown
                        // unchecked.
                        throw new IllegalStateException(e);
                    }
                } else {
                    ChangeCourseFileUtil.onUploaded();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                // A transport or parse failure gets the same toast as a non-zero result.
                TKToast.showToast(activity, R.string.upload_fail);
            }
        });
    }
}
