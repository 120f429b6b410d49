package beldetia.marvin.modelling.struc;

import beldetia.struc.Molecule;

/**
 * Substructure search.
 */
public class Substructure3DSearch {

    public Substructure3DSearch() {
    }

    public void setMolecules(Molecule query, Molecule target) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }

    public void setFrozenMatch(int[] hits) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }

    public boolean findFirst() {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }
}
