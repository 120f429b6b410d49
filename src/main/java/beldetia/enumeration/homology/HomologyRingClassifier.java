package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Ring systems of a molecule: the rings of its smallest set of smallest rings, joined where
 * they share atoms.
 */
class HomologyRingClassifier implements HomologyPropertyRingClassifier {

    private final Molecule mol;
    /** Atom indexes of each ring system, ascending. */
    private final int[][] systems;
    private final int[] ringCounts;
    /** Bit t set when a bond of type t joins two atoms of the system. */
    private final int[] bondTypes;

    /**
     * Finds the ring systems of the molecule.
     */
    HomologyRingClassifier(Molecule mol) {
        this.mol = mol;
        List<Set<Integer>> atoms = new ArrayList<Set<Integer>>();
        List<Integer> counts = new ArrayList<Integer>();
        for (int[] ring : mol.getSSSR()) {
            Set<Integer> joined = new TreeSet<Integer>();
            int count = 1;
            for (int r : ring) {
                joined.add(r);
            }
            for (int s = atoms.size() - 1; s >= 0; s--) {
                if (!Collections.disjoint(atoms.get(s), joined)) {
                    joined.addAll(atoms.remove(s));
                    count += counts.remove(s);
                }
            }
            atoms.add(joined);
            counts.add(count);
        }
        systems = new int[atoms.size()][];
        ringCounts = new int[systems.length];
        bondTypes = new int[systems.length];
        for (int s = 0; s < systems.length; s++) {
            systems[s] = atoms.get(s).stream().mapToInt(Integer::intValue).toArray();
            ringCounts[s] = counts.get(s);
            Set<MolAtom> inside = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
            for (int i : systems[s]) {
                inside.add(mol.getAtom(i));
            }
            for (MolAtom a : inside) {
                for (int k = 0; k < a.getBondCount(); k++) {
                    if (inside.contains(a.getLigand(k))) {
                        bondTypes[s] |= 1 << a.getBond(k).getType();
                    }
                }
            }
        }
    }

    /**
     * @return the atom indexes of each ring system
     */
    int[][] getRings() {
        return systems;
    }

    /**
     * @return true if the ring system has more than one ring
     */
    public boolean getFused(int ringIndex) {
        return ringCounts[ringIndex] > 1;
    }

    /**
     * @return true if all bonds inside the ring system are single
     */
    public boolean getSaturated(int ringIndex) {
        return bondTypes[ringIndex] == 1 << 1;
    }

    /**
     * @return true if a double, triple or aromatic bond is inside the ring system
     */
    public boolean getUnsaturated(int ringIndex) {
        return (bondTypes[ringIndex] & (1 << 2 | 1 << 3 | 1 << 4)) != 0;
    }

    public int getNumberOfRingAtoms(int ringIndex) {
        return systems[ringIndex].length;
    }

    public int getNumberOfRings(int ringIndex) {
        return ringCounts[ringIndex];
    }

    /**
     * @return the atom indexes of the ring system
     */
    int[] getMatchableAtoms(int ringIndex) {
        return systems[ringIndex];
    }

    /**
     * @return the number of atoms of the ring system with the given atom number
     */
    int getQuantityOfAtomType(int ringIndex, int atno) {
        int count = 0;
        for (int i : systems[ringIndex]) {
            if (mol.getAtom(i).getAtno() == atno) {
                count++;
            }
        }
        return count;
    }
}
