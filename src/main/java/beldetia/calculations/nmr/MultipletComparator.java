package beldetia.calculations.nmr;

import java.util.Comparator;

/**
 * The Multiplets are compared according to the lower limit of their domains.
 */
public class MultipletComparator implements Comparator{

	/**
	 * Orders ascending by domainMin; a NaN domainMin compares equal to everything.
	 */
	public int compare(Multiplet o1, Multiplet o2) {
		if(o1.getDomainMin()>o2.getDomainMin()){
			return 1;
		}else if(o1.getDomainMin()<o2.getDomainMin()){
			return -1;
		}else {
			return 0;
		}
	}

	/**
	 * Raw Comparator entry; anything but a Multiplet throws ClassCastException.
	 */
	public int compare(Object arg0, Object arg1) {
		return compare((Multiplet) arg0, (Multiplet) arg1);
	}
}
