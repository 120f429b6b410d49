package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Classifies the atoms of a molecule as ring atoms or not.
 */
public class BondClassifier {

    private boolean[] ringAtoms = new boolean[0];

    public BondClassifier() {
    }

    /**
     * Finds the ring atoms: the atoms of the rings of the graph's smallest set of smallest rings.
     */
    public void classify(MoleculeGraph mol) {
        ringAtoms = new boolean[mol.getAtomCount()];
        for (int[] ring : mol.getSSSR()) {
            for (int i : ring) {
                ringAtoms[i] = true;
            }
        }
    }

    /**
     * @return true if the atom of the given index was found in a ring by the last classify
     */
    public boolean isRingAtom(int atomIndex) {
        return ringAtoms[atomIndex];
    }
}
