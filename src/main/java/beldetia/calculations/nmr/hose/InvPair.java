package beldetia.calculations.nmr.hose;

import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

/**
 * The invariant of one atom while {@link CanonicalLabeler} ranks the atoms: the current and the
 * last value, and the prime of the current rank. The pair puts itself on its atom as the
 * "InvariancePair" property, where the neighbours' primes are read from. Two pairs are equal when
 * their current and last values are.
 */
class InvPair {

    private static final List<Long> primes = new ArrayList<Long>();

    private long curr;
    private long last;
    private long prime;
    private final MolAtom atom;

    public InvPair(long invariant, MolAtom atom) {
        this.curr = invariant;
        this.atom = atom;
        atom.putProperty("InvariancePair", this);
    }

    public long getCurr() {
        return curr;
    }

    public void setCurr(long curr) {
        this.curr = curr;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public MolAtom getAtom() {
        return atom;
    }

    public long getPrime() {
        return prime;
    }

    /**
     * Sets the prime to the curr-th prime: rank 1 gets 2, rank 2 gets 3, rank 3 gets 5.
     */
    public void setPrime() {
        prime = nthPrime((int) curr);
    }

    /**
     * Writes the current rank to the atom as its "CanonicalLable" property.
     */
    public void commit() {
        atom.putProperty("CanonicalLable", Integer.valueOf((int) curr));
    }

    private static long nthPrime(int n) {
        synchronized (primes) {
            long candidate = primes.isEmpty() ? 1 : primes.get(primes.size() - 1);
            while (primes.size() < n) {
                candidate++;
                boolean isPrime = true;
                for (int i = 0; i < primes.size() && primes.get(i) * primes.get(i) <= candidate; i++) {
                    if (candidate % primes.get(i) == 0) {
                        isPrime = false;
                        break;
                    }
                }
                if (isPrime) {
                    primes.add(candidate);
                }
            }
            return primes.get(n - 1);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InvPair)) {
            return false;
        }
        InvPair other = (InvPair) obj;
        return curr == other.curr && last == other.last;
    }

    @Override
    public int hashCode() {
        return (int) (31 * curr + last);
    }
}
