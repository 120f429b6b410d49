package beldetia.util;

import beldetia.core.calculations.BondClassifier;
import beldetia.struc.RgMolecule;

/**
 * Classifies the atoms of the graph union of an R-group molecule.
 */
public class RgMoleculeBondClassifier extends BondClassifier {

    public RgMoleculeBondClassifier() {
    }

    public void classify(RgMolecule mol) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }
}
