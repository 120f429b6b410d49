package beldetia.util;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.RgMolecule;

/**
 * Classifies the atoms of the graph union of an R-group molecule; isRingAtom takes graph
 * union indexes.
 */
public class RgMoleculeBondClassifier extends BondClassifier {

    public RgMoleculeBondClassifier() {
    }

    /**
     * Finds the ring atoms of the root and of the R-group members.
     */
    public void classify(RgMolecule mol) {
        classify(mol.getGraphUnion());
    }
}
