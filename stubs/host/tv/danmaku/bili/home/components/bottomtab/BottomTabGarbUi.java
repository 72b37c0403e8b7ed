// Stand-in for the video app's bottom bar colours under a skin (BottomTabGarbUi), for the module's lookups.
package tv.danmaku.bili.home.components.bottomtab;

public final class BottomTabGarbUi {
    /** The skin's packed palette colours (ARGB in the upper 32 bits); i is the bar's background. */
    public final long a, b, c, d, e, f, g, h, i, j, k, l;
    /** Packed label, divider and selected label colours. */
    public final long m, n, o;
    /** The skin's name and background image ("" for none). */
    public final String p, q;

    public BottomTabGarbUi(long a, long b, long c, long d, long e, long f, long g, long h, long i, long j, long k, long l,
                           long m, long n, long o, String p, String q) {
        this.a = a; this.b = b; this.c = c; this.d = d; this.e = e; this.f = f; this.g = g; this.h = h;
        this.i = i; this.j = j; this.k = k; this.l = l; this.m = m; this.n = n; this.o = o; this.p = p; this.q = q;
    }

    @Override
    public String toString() {
        return "BottomTabGarbUi(i=" + Long.toHexString(i) + ", m=" + Long.toHexString(m) + ", n=" + Long.toHexString(n)
                + ", o=" + Long.toHexString(o) + ", p=" + p + ", q=" + q + ")";
    }
}
