/*
 * Orders SpectrumLine objects by ascending position. The raw Comparator overload casts both
 * arguments, so other types throw ClassCastException; equal positions compare as 0.
 */
package beldetia.calculations.nmr;

import java.util.Comparator;

/**
 * To sort the SpectrumLines in order of their position.
 */
public class SpectrumLineComparator implements Comparator{

    public int compare(SpectrumLine s1, SpectrumLine s2) {
        if(s1.getPosition() > s2.getPosition())
            return  1;
        else if(s1.getPosition() < s2.getPosition())
            return  -1;
        else
            return  0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((SpectrumLine) o1, (SpectrumLine) o2);
    }
}
