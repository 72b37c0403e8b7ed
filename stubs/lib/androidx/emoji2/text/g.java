// Stand-in for the emoji2 metadata loader type (androidx.emoji2.text.g): s starts loading and reports to the callback.
package androidx.emoji2.text;

public interface g {
    void s(i_2 callback);
}
