/*
 * Assigns canonical ranks to a molecule's atoms by repeatedly refining per-atom invariants. Each
 * atom first gets a number built from its neighbor count, atomic number, charge and implicit
 * hydrogens. The pairs are then sorted and ranked. Each further round replaces an atom's value
 * with the product of its neighbors' primes, until ranks stop changing or all differ. If ranks
 * settle with ties left, the first tie is broken and refinement resumes. One list of pairs is
 * shared and changed in place by every step, and each pair is committed at the end.
 */
package beldetia.calculations.nmr.hose;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CanonicalLabeler {

    /**
     * Synchronized on the labeler instance, so calls on one labeler run one at a time. An empty
     * molecule returns at once with no labels set.
     */
    public synchronized void canonLabel(Molecule mol) {
        if (mol.getAtomCount() == 0)
            return;
        if (mol.getAtomCount() == 1) {
            mol.getAtom(0).putProperty("CanonicalLable", 1);

        }
        refineLabels(createInvariants(mol), mol);
    }

    private void refine(List<Object> lst, Molecule mol) {
        computeProducts(lst);
        refineLabels(lst, mol);
    }

    /**
     * sortPairs and assignRanks must run before isStable, which reads the fresh ranks; recursion
     * through refine repeats the cycle until isStable holds.
     */
    private void refineLabels(List<Object> lst, Molecule mol) {
        sortPairs(lst);
        assignRanks(lst);
        if (!isStable(lst))
            refine(lst, mol);
        else {
            // After assignRanks the ranks run 1..k over k distinct values, so a last rank below
            // the list size means at least two atoms still share a rank.
            if (((InvPair) lst.get(lst.size() - 1)).getCurr() < lst.size()) {
                breakTie(lst);
                refine(lst, mol);
            }
            for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
                InvPair pair = (InvPair) iterator.next();
                pair.commit();
            }

        }
    }

    private List<MolAtom> getNeighbors(MolAtom atom) {
        List<MolAtom> ret = new ArrayList<MolAtom>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            ret.add(atom.getLigand(i));
        }
        return ret;
    }

    private ArrayList<Object> createInvariants(Molecule mol) {
        MolAtom[] atoms = mol.getAtomArray();
        ArrayList<Object> invPairs = new ArrayList<Object>();
        for (MolAtom atom : atoms) {
            StringBuffer buffer = new StringBuffer();
            // Fields are joined as decimal digits, not added. Example: an uncharged atom with 2
            // bonds, atomic number 6 and implicit H count 2 gives "4","2","6","0","0","2", so
            // 426002.
            buffer.append(getNeighbors(atom).size() + atom.getImplicitHcount());
            buffer.append(getNeighbors(atom).size());
            buffer.append(PeriodicSystem.findAtomicNumber(atom.getSymbol()));
            if (atom.getCharge() < 0)
                buffer.append(1);
            else
                buffer.append(0);
            buffer.append(Math.abs(atom.getCharge()));
            buffer.append(atom.getImplicitHcount());
            // One pair per atom, in atom-array order; that order changes later only through
            // sorting.
            invPairs.add(new InvPair(Long.parseLong(buffer.toString()), atom));

        }
        return invPairs;
    }

    private void computeProducts(List<Object> lst) {
        for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
            InvPair invPair = (InvPair) iterator.next();
            long product = 1;
            // Requires each neighbor atom to carry an InvPair under the property "InvariancePair".
            // Example: neighbors whose primes are 2, 3 and 3 give 18.
            List<MolAtom> neighbors = getNeighbors(invPair.getAtom());
            for (MolAtom neighbor : neighbors) {
                product = product * ((InvPair) neighbor.getProperty("InvariancePair")).getPrime();
            }
            // The old rank moves into last, so sorting orders by it first and uses the product
            // only to split atoms within one rank.
            invPair.setLast(invPair.getCurr());
            invPair.setCurr(product);
        }
    }

    void sortPairs(List<Object> lst) {
        Collections.sort(lst, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareInvPairs((InvPair) o1, (InvPair) o2);
                }
    
                public int compareInvPairs(InvPair one, InvPair other) {
                    // Ascending by last, then by curr. Example: (last 1, curr 9) sorts before
                    // (last 2, curr 5).
                    int res = Long.valueOf(one.getLast()).compareTo(Long.valueOf(other.getLast()));
                    if (res == 0)
                        return Long.valueOf(one.getCurr()).compareTo(Long.valueOf(other.getCurr()));
                    else
                        return res;
                }
            });
    }
    
    private void assignRanks(List<Object> lst) {
        int rank = 1;
        int[] ranks = new int[lst.size()];
        int pos = 0;

        // Starting prev at the first pair keeps the first rank at 1, since a pair equals itself.
        // The rank rises by one at each change between neighbors in sorted order, so values
        // a,a,b,c get 1,1,2,3.
        InvPair prev = (InvPair) lst.get(0);
        for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
            InvPair invPair = (InvPair) iterator.next();
            if (!prev.equals(invPair))
                rank++;
            ranks[pos++] = rank;
            prev = invPair;

        }

        // Ranks are written only after the whole list has been compared, so the comparisons in the
        // first pass see unchanged pairs.
        pos = 0;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
            InvPair invPair = (InvPair) iterator.next();
            invPair.setCurr(ranks[pos++]);
            invPair.setPrime();

        }

    }

    private boolean isStable(List<Object> lst) {
        // Stable either when every rank is distinct (last rank equals the count) or when no pair's
        // curr differs from its last.
        if (((InvPair) lst.get(lst.size() - 1)).getCurr() == lst.size())
            return true;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
            InvPair invPair = (InvPair) iterator.next();
            if (invPair.getCurr() != invPair.getLast())
                return false;
        }

        return true;
    }

    // Doubles every rank, then lowers the first of the first tied pair by one.
    private void breakTie(List<Object> lst) {
        boolean found = false;
        int position = 0;
        int tieIndex = 0;
        InvPair prev = null; 

        for (Iterator iterator = lst.iterator(); iterator.hasNext();) {
            InvPair invPair = (InvPair) iterator.next();

            // Doubling leaves a gap below each rank, so subtracting one at the tie keeps the
            // lowered value above the rank beneath. Example: ranks 1,2,2,3 become 2,4,4,6, the tie
            // is found at index 1, and the result is 2,3,4,6.
            invPair.setCurr(invPair.getCurr() * 2);
            invPair.setPrime();

            if (position != 0) {
                if (!found && prev != null) {
                    if (invPair.getCurr() == prev.getCurr()) {
                        tieIndex = position - 1;
                        found = true;
                    }
                }
            }
            prev = invPair;
            position++;

        }

        // If no adjacent equal pair was found, tieIndex stays 0 and the first pair is the one
        // lowered.
        InvPair invPair = (InvPair) lst.get(tieIndex);
        invPair.setCurr(invPair.getCurr() - 1);
        invPair.setPrime();

    }

}
