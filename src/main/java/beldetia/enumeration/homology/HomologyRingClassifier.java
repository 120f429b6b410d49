package beldetia.enumeration.homology;

import beldetia.struc.Molecule;

/**
 * Ring systems of a molecule.
 */
class HomologyRingClassifier implements HomologyPropertyRingClassifier {

    HomologyRingClassifier(Molecule mol) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }

    int[][] getRings() {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean getFused(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean getSaturated(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    public boolean getUnsaturated(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    public int getNumberOfRingAtoms(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    public int getNumberOfRings(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    int[] getMatchableAtoms(int ringIndex) {
        throw new UnsupportedOperationException("issue 3");
    }

    int getQuantityOfAtomType(int ringIndex, int atno) {
        throw new UnsupportedOperationException("issue 3");
    }
}
