package beldetia.util;

import beldetia.struc.Molecule;
import com.google.common.base.Optional;

/**
 * Shortest paths between the atoms of a molecule.
 */
public class ShortestPath {

    public ShortestPath(Molecule mol) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }

    public Optional<int[]> getPath(int from, int to) {
        throw new UnsupportedOperationException("issue 3: rings and search");
    }
}
