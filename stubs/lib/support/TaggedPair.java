// Stand-in for the library's tagged value holder (support.TaggedPair); its (ClipData, source) form (tag 0) is the API 31+ payload builder over ContentInfo.Builder.
package support;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import viewcompat.ContentPayloadBuilder;

public final class TaggedPair implements ContentPayloadBuilder {
    public final int tag;
    public final Object value;

    public TaggedPair(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public TaggedPair(ClipData clip, int source) {
        this(0, new ContentInfo.Builder(clip, source));
    }

    public void setLinkUri(Uri linkUri) {
        ((ContentInfo.Builder) value).setLinkUri(linkUri);
    }

    public void setExtras(Bundle extras) {
        ((ContentInfo.Builder) value).setExtras(extras);
    }

    public ContentInfo build() {
        return ((ContentInfo.Builder) value).build();
    }
}
