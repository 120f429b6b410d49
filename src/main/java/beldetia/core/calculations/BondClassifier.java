package beldetia.core.calculations;

import beldetia.struc.MoleculeGraph;

/**
 * Classifies the atoms of a molecule as ring atoms or not.
 */
public class BondClassifier {

    public BondClassifier() {
    }

    public void classify(MoleculeGraph mol) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }

    public boolean isRingAtom(int atomIndex) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }
}
