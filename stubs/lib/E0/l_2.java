// Stand-in for the library's touch-exploration callback (E0.l_2): holds its drop-down delegate in `b`.
package E0;

public final class l_2 {
    public final Object b;

    public l_2(Object b) {
        this.b = b;
    }
}
