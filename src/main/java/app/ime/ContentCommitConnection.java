/*
 * Wraps an input connection so that rich content committed by an input method is turned into a
 * clip payload and handed to a content receiver before the wrapped connection gets it.
 * commitContent may request a read permission and copy the extras with the content info added. It
 * builds the payload with the platform or compatibility builder depending on the SDK level and
 * reports true when the receiver returns null.
 */
package app.ime;

import support.TaggedPair;

import callbacks.ContentCommitCallback;

import views.ViewTagStore;
import viewcompat.ContentPayloadBuilder;
import viewcompat.ContentPayloadBuilderCompat;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import widget.ContentReceiver;

public final class ContentCommitConnection extends InputConnectionWrapper {

    public final ContentCommitCallback callback;

    public ContentCommitConnection(InputConnection inputConnection, ContentCommitCallback contentCommitCallback) {
        // Passing false makes the wrapper immutable, so the wrapped connection cannot be swapped
        // later through setTarget.
        super(inputConnection, false);
        this.callback = contentCommitCallback;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        TaggedPair infoCompat;
        ContentPayloadBuilder builder;
        if (inputContentInfo == null) {
            infoCompat = null;
        } else {
            infoCompat = new TaggedPair(8, new TaggedPair(7, inputContentInfo));
        }
        ContentCommitCallback contentCommitCallback = this.callback;
        // Flag 1: the IME asks for a read permission grant on the content URI.
        boolean hasFlag = (i & 1) != 0;
        Bundle extras = bundle;
        if (hasFlag) {
            try {
                ((InputContentInfo) ((TaggedPair) infoCompat.value).value).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // A failed permission request skips the receiver path and lets the wrapped
                // connection handle the original arguments unchanged.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo grantedInfo = (InputContentInfo) ((TaggedPair) infoCompat.value).value;
            // The caller's bundle is copied rather than edited, and a null bundle becomes an empty
            // one, so the content info can always be added under the extra key.
            extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", grantedInfo);
        }
        InputContentInfo contentInfo = (InputContentInfo) ((TaggedPair) infoCompat.value).value;
        ClipDescription description = contentInfo.getDescription();
        ClipData.Item item = new ClipData.Item(((InputContentInfo) ((TaggedPair) infoCompat.value).value).getContentUri());
        ClipData clipData = new ClipData(description, item);
        // Both builders get the same clip and source value 2, so the payload is the same on either
        // SDK path.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new TaggedPair(clipData, 2);
        } else {
            ContentPayloadBuilderCompat compat = new ContentPayloadBuilderCompat();
            builder = compat;
            compat.clip = clipData;
            compat.source = 2;
        }
        builder.setLinkUri(((InputContentInfo) ((TaggedPair) infoCompat.value).value).getLinkUri());
        builder.setExtras(extras);
        // A null from the receiver counts as handled and returns true; any other result passes the
        // original arguments on to the wrapped connection.
        return ViewTagStore.receiveContent((ContentReceiver) contentCommitCallback.receiver, builder.build()) == null ? true : super.commitContent(inputContentInfo, i, bundle);
    }
}
