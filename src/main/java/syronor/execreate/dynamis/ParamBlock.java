/*
 * Serializable record of start, length, step and two eight-short arrays.
 */
package syronor.execreate.dynamis;

import java.io.Serializable;

final class ParamBlock implements Serializable {
    int start;
    int length;
    int step;
    short[] firstHalf = new short[8];
    short[] secondHalf = new short[8];
}
