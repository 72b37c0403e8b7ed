// Stand-in for the library's emoji font loader callback (emoji.FontProviderLoader); loadConfig finds a font provider on the device, null when none.
package emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;

import androidx.emoji2.text.n_2;

import java.util.List;

public abstract class FontProviderLoader {
    public static FontProviderResult loadConfig(Context context) {
        List<ResolveInfo> providers = context.getPackageManager()
                .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        if (providers.isEmpty()) {
            return null;
        }
        return new FontProviderResult(new n_2(context, providers.get(0).providerInfo.authority));
    }

    public abstract void onLoaded(Typeface font);

    public abstract void onFailed(Throwable throwable);
}
