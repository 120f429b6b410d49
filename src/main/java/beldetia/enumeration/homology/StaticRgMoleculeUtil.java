package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

/**
 * A snapshot of the layout of an R-group molecule in graph union indexes: where each member
 * starts, which member holds an atom, and which R atoms refer to the R-group of an atom.
 * Later changes of the molecule are not followed.
 */
class StaticRgMoleculeUtil {

    /**
     * The place of an atom: R-group index (-1 for the root) and member index.
     */
    static class RgroupMemberShip {
        int rgIndex;
        int rgMemberIndex;

        RgroupMemberShip(int rgIndex, int rgMemberIndex) {
            this.rgIndex = rgIndex;
            this.rgMemberIndex = rgMemberIndex;
        }
    }

    private final int[] rgroupIds;
    private final int[][] memberFirstAtomIndexes;
    private final int[][] memberAtomCounts;
    /** For each R-group index, the union indexes of the R atoms that refer to it. */
    private final IntVector[] rAtomIndexes;

    StaticRgMoleculeUtil(RgMolecule rgmol) {
        int rgCount = rgmol.getRgroupCount();
        rgroupIds = new int[rgCount];
        memberFirstAtomIndexes = new int[rgCount][];
        memberAtomCounts = new int[rgCount][];
        rAtomIndexes = new IntVector[rgCount];
        int first = rgmol.getRoot().getAtomCount();
        for (int i = 0; i < rgCount; i++) {
            rgroupIds[i] = rgmol.getRgroupId(i);
            rAtomIndexes[i] = new IntVector();
            int n = rgmol.getRgroupMemberCount(i);
            memberFirstAtomIndexes[i] = new int[n];
            memberAtomCounts[i] = new int[n];
            for (int j = 0; j < n; j++) {
                memberFirstAtomIndexes[i][j] = first;
                memberAtomCounts[i][j] = rgmol.getRgroupMember(i, j).getAtomCount();
                first += memberAtomCounts[i][j];
            }
        }
        MoleculeGraph union = rgmol.getGraphUnion();
        for (int k = 0, n = union.getAtomCount(); k < n; k++) {
            MolAtom atom = union.getAtom(k);
            int rgIndex = atom.getAtno() == 134 ? getRgIndexFromId(atom.getRgroup()) : -1;
            if (rgIndex != -1) {
                rAtomIndexes[rgIndex].add(k);
            }
        }
    }

    /**
     * @return [R-group index][member index] → union index of the member's first atom
     */
    int[][] getMemberFirstAtomIndexes() {
        return memberFirstAtomIndexes;
    }

    int getMemberFirstAtomIndex(int rgIndex, int memberIndex) {
        return memberFirstAtomIndexes[rgIndex][memberIndex];
    }

    int getRgroupMemberCount(int rgIndex) {
        return memberFirstAtomIndexes[rgIndex].length;
    }

    /**
     * @return the index of the R-group with the given id, or -1
     */
    int getRgIndexFromId(int id) {
        for (int i = 0; i < rgroupIds.length; i++) {
            if (rgroupIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the R-group and member that hold the atom of the union index; rgIndex -1 for root atoms
     */
    RgroupMemberShip getRgroupMemberShip(int unionIndex) {
        for (int i = 0; i < memberFirstAtomIndexes.length; i++) {
            for (int j = 0; j < memberFirstAtomIndexes[i].length; j++) {
                int first = memberFirstAtomIndexes[i][j];
                if (unionIndex >= first && unionIndex < first + memberAtomCounts[i][j]) {
                    return new RgroupMemberShip(i, j);
                }
            }
        }
        return new RgroupMemberShip(-1, -1);
    }

    /**
     * @return the union indexes of the R atoms that refer to the R-group holding the atom;
     *         empty for root atoms
     */
    IntVector getParentIndexes(int unionIndex) {
        int rgIndex = getRgroupMemberShip(unionIndex).rgIndex;
        IntVector parents = new IntVector();
        if (rgIndex != -1) {
            for (int index : rAtomIndexes[rgIndex].toArray()) {
                parents.add(index);
            }
        }
        return parents;
    }
}
