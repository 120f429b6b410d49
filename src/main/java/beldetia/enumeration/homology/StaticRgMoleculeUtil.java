package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.RgMolecule;

/**
 * A snapshot of the layout of an R-group molecule in graph union indexes.
 */
class StaticRgMoleculeUtil {

    static class RgroupMemberShip {
        int rgIndex;
        int rgMemberIndex;
    }

    StaticRgMoleculeUtil(RgMolecule rgmol) {
        throw new UnsupportedOperationException("issue 5: homology");
    }

    int[][] getMemberFirstAtomIndexes() {
        throw new UnsupportedOperationException("issue 5");
    }

    int getMemberFirstAtomIndex(int rgIndex, int memberIndex) {
        throw new UnsupportedOperationException("issue 5");
    }

    int getRgroupMemberCount(int rgIndex) {
        throw new UnsupportedOperationException("issue 5");
    }

    int getRgIndexFromId(int id) {
        throw new UnsupportedOperationException("issue 5");
    }

    RgroupMemberShip getRgroupMemberShip(int unionIndex) {
        throw new UnsupportedOperationException("issue 5");
    }

    IntVector getParentIndexes(int unionIndex) {
        throw new UnsupportedOperationException("issue 5");
    }
}
