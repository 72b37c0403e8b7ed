// Stand-in for the library's accessibility command type (K.p_2); only used as a field type.
package K;

public interface p_2 {
}
