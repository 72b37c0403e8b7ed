// Stand-in for the library's font-provider emoji config (emoji.FontProviderResult): carries its metadata loader.
package emoji;

import androidx.emoji2.text.g;

public final class FontProviderResult {
    public final g metadataLoader;

    public FontProviderResult(g metadataLoader) {
        this.metadataLoader = metadataLoader;
    }
}
