/*
 * Expands one multicenter bond into ordinary bonds. It finds a bond between selected atoms that
 * touches a multicenter pseudo atom, lists the candidate atoms on each side and the candidate bond
 * types, and yields one molecule per combination. MultiBond holds those lists. It steps through
 * them in nested order for sequential enumeration and decodes a flat branch number for random
 * enumeration, and both orders match. Each output clones mol, swaps the old bond for one between
 * the chosen atoms, removes the pseudo atoms with their sgroups, keeps the neighbor order of real
 * end atoms and can add a PV code.
 */
package beldetia.enumeration;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.Arrays;
import java.util.Enumeration;

/**
 * A MolEnumerator specialized for multicenter bonds.
 */
public class MultiBondEnumerator extends MolEnumerator {

    /**
     * Candidate endpoints are held as atom indexes into the molecule given to the constructor; the
     * arrays are set once there and only read afterwards.
     */
    private static class MultiBond implements Enumeration, Cloneable {

        int[] atomIndexes1 = null;
        int[] atomIndexes2 = null;
        int[] types = null;
        int bondIndex = -1;

        /**
         * Sequential position: typeIndex changes fastest, then index2, then index1, like the
         * digits of a counter.
         */
        private int index1 = 0;
        private int index2 = 0;
        private int typeIndex = 0;

        MultiBond(Molecule mol, MolAtom a1, MulticenterSgroup msg1, MolAtom a2, MulticenterSgroup msg2, int bondIdx) {
            // A side with no multicenter sgroup contributes only its own bond atom, which also
            // happens for a pseudo atom whose sgroup lookup returned null.
            MolAtom[] atoms1 = (msg1 == null) ? new MolAtom[] { a1} : msg1.getAtomArray();
            MolAtom[] atoms2 = (msg2 == null) ? new MolAtom[] { a2} : msg2.getAtomArray();

            atomIndexes1 = getAtomIndexes(mol, atoms1);
            atomIndexes2 = getAtomIndexes(mol, atoms2);

            // Candidate bond types are the BOND_TYPES row selected by the original bond's type, so
            // that type must be a valid row index.
            types = ExpansionUtil.BOND_TYPES[mol.getBond(bondIdx).getType()];
            bondIndex = bondIdx;
        }

        /**
         * Get the indexes of the atoms in mol.
         */
        private static int[] getAtomIndexes(Molecule mol, MolAtom[] atoms) {
            int[] indexes = new int[atoms.length];
            for (int i = 0; i < atoms.length; i++) {
                indexes[i] = mol.indexOf(atoms[i]);
            }
            return indexes;
        }

        /**
         * @return true if the enumeration contains more elements.
         */
        public boolean hasMoreElements() {
            // The enumeration ends once index1 has run past the last side-1 atom, which only
            // happens after every side-2 atom and type has been used with it.
            return index1 < atomIndexes1.length;
        }

        /**
         * Returns the next element of this enumeration.
         * returns [atomIndex1, atomIndex2, type]
         */
        public Object nextElement() {
            if(index1 == atomIndexes1.length){
                return null;
            }

            // Example with 2 side-1 atoms, 3 side-2 atoms and 2 types: the 12 results go
            // (a0,b0,t0), (a0,b0,t1), (a0,b1,t0) and so on, ending with (a1,b2,t1).
            int[] res = { atomIndexes1[index1], atomIndexes2[index2], types[typeIndex]};
            typeIndex++;
            if (typeIndex == types.length){
                typeIndex = 0;
                index2++;
                if (index2 == atomIndexes2.length){
                    index2 = 0;
                    index1++;
                }
            }

            return res;
        }

        /**
         * Returns the indexes of the n-th branch combination.
         *
         * @param n int
         *
         * @return int[3] indexes of atoms to connect, and bond type
         */
        private int[] branchElement(int n) {
            int jmax = atomIndexes2.length;
            int kmax = types.length;
            int jkm = jmax * kmax;

            // Decodes n as i*jkm + j*kmax + k, the same order nextElement produces; with sizes 2,
            // 3 and 2, n = 7 gives jkm = 6, i = 1, j = 0, k = 1.
            int i = n / jkm;
            int j = (n - i * jkm) / kmax;
            int k = n - i * jkm - j * kmax;

            return new int[] {
                atomIndexes1[i], atomIndexes2[j], types[k] };
        }


        /**
         * The product of the three list lengths, so valid branch numbers for branchElement run
         * from 0 to this count minus one.
         */
        private int getBranchCount(){
            return atomIndexes1.length * atomIndexes2.length * types.length;
        }

        /**
         * @return a copy that iterates on its own from the same place
         */
        protected MultiBond clone() {
            try {
                // Object.clone copies the counters, so the copy continues independently from the
                // same position, while the candidate arrays are shared and never written after
                // construction.
                return (MultiBond) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

    }


    /**
     * Scans bonds in index order and returns the first match, or null when none qualifies; bonds
     * of type 9 and bonds with an unselected end are skipped.
     */
    private static MultiBond findMultiBond(Molecule molecule){
        int count = molecule.getBondCount();
        for (int i = 0; i < count; i++) {
            MolBond mb = molecule.getBond(i);

            MolAtom a1 = mb.getAtom1();
            MolAtom a2 = mb.getAtom2();

            // 137: multicenter pseudo atom
            boolean isM1 = a1.getAtno() == 137;
            boolean isM2 = a2.getAtno() == 137;

            if ((isM1 || isM2) &&
                    SelectionUtil.isSelected(a1) &&
                    SelectionUtil.isSelected(a2) &&
                    mb.getType() != 9) {

                MulticenterSgroup msg1 = isM1 ? molecule.findContainingMulticenterSgroup(a1) : null;
                MulticenterSgroup msg2 = isM2 ? molecule.findContainingMulticenterSgroup(a2) : null;

                // A bond is taken only when at least one pseudo end resolves to a containing
                // multicenter sgroup.
                if (msg1 != null || msg2 != null) {
                    return new MultiBond(molecule, a1, msg1, a2, msg2, i);
                }
            }

        }
        return null;
    }

    private Molecule mol = null;
    private MultiBond multiBond = null;

    /**
     * Counts branches for the base class; only incrementAndGetBranchIndex changes it, independent
     * of the MultiBond counters.
     */
    private int branchIndex = 0;

    /**
     * Creates a new MultiBondEnumerator which can enumerate the connections of
     * the selected multi-center bond. The enumeration part is empty.
     */
    public MultiBondEnumerator(){}

    /**
     * Creates a new MultiBondEnumerator which can enumerate the connections of
     * the selected multi-center bond in <code>molecule</code>.
     *
     * @param molecule Molecule
     */
    public MultiBondEnumerator(Molecule molecule){
        setMol(molecule);
    }


    /**
     * Set the molecule to enumerate.
     */
    public void setMol(Molecule molecule) {
        mol = molecule;
        multiBond = findMultiBond(mol);

        // When a multi bond is found, every combination gets the same weight of 1.0 for random
        // selection; without one the weights are cleared.
        if (multiBond != null) {
            // if there is a mb in the molecule
            randomPossibilities = new double[getBranchCount()];
            Arrays.fill(randomPossibilities, 1.0);
        }
        else {
            randomPossibilities = null;
        }
    }

    /**
     * @return A clone of this.
     */
    public Object clone() {
        MultiBondEnumerator mbe = (MultiBondEnumerator) super.clone();

        mbe.mol = mol;
        // The copy gets its own MultiBond, so advancing one enumerator's sequential position does
        // not move the other's, while mol and the weight array are shared references.
        mbe.multiBond = multiBond == null ? null : multiBond.clone();
        mbe.randomPossibilities = randomPossibilities;

        return mbe;
    }

    protected int getBranchIndex() {
        return branchIndex;
    }

    protected int getBranchCount() {
        return multiBond.getBranchCount();
    }

    protected int getRandomBranchIndex() {
        return randomGenerator.generate(randomPossibilities);
    }

    protected int incrementAndGetBranchIndex() {
        return ++branchIndex;
    }

    protected boolean hasMoreElements0() {
        if (multiBond == null) {
            return false;
        }

        if (!random) {
            return multiBond.hasMoreElements();
        } else {
            // Random mode never exhausts the combinations; it continues while numOfEnums exceeds
            // numOfGeneratedEnumerates.
            return (numOfEnums - numOfGeneratedEnumerates) > 0;
        }
    }

    protected Molecule nextElement0() {
        if (!hasMoreElements0()) {
            return null;
        }

        return generateOutMol(random);
    }

    private Molecule generateOutMol(boolean random) {
        // Atom indexes computed against mol are applied to this clone, and the old bond is fetched
        // from it by index, so the clone is used as having the same atom and bond order.
        Molecule outmol = ExpansionUtil.cloneMolecule(mol);

        if (random && numOfEnumsFromBranch == null){
            // Initialize it on first use
            initNumOfEnumsFromBranch();
        }

        // Random mode decodes a chosen branch number and leaves the sequential counters alone;
        // sequential mode advances them.
        int[] data = random ? multiBond.branchElement(getIndexOfBranchToEnumerateFrom()) : (int[]) multiBond.nextElement();
        MolBond newBond = new MolBond(outmol.getAtom(data[0]), outmol.getAtom(data[1]));
        newBond.setType(data[2]);

        MolBond oldBond = outmol.getBond(multiBond.bondIndex);

        MolAtom atom1 = oldBond.getAtom1();
        MolAtom atom2 = oldBond.getAtom2();

        boolean isMSG1 = atom1.getAtno() == 137;
        boolean isMSG2 = atom2.getAtno() == 137;

        // Neighbor order of each real end atom is read before the bond swap so the new partner can
        // take the old partner's place in it.
        MolAtom[] ligands1 = isMSG1 ? null : MolImportUtil.getLigandsInOrder(atom1);
        MolAtom[] ligands2 = isMSG2 ? null : MolImportUtil.getLigandsInOrder(atom2);

        outmol.removeBond(oldBond);
        outmol.add(newBond);

        if (isMSG1) {
            // The sgroup is looked up before the pseudo atom is removed, as the lookup goes
            // through that atom.
            Sgroup msg = outmol.findContainingMulticenterSgroup(atom1);

            // remove the multicenter atom
            outmol.removeAtom(atom1, 16);
            outmol.ungroupSgroup(msg);
        } else {
            // For a real end, the new partner replaces the old one in the saved neighbor list,
            // which is then written back; that side has only this atom as candidate, so the new
            // bond's other atom is the chosen one.
            ExpansionUtil.replace(ligands1, atom2, newBond.getOtherAtom(atom1));
            MolImportUtil.setLigandOrders(atom1, ligands1);
        }

        if (isMSG2) {
            Sgroup msg = outmol.findContainingMulticenterSgroup(atom2);

            outmol.removeAtom(atom2, 16);
            outmol.ungroupSgroup(msg);
        } else {
            ExpansionUtil.replace(ligands2, atom1, newBond.getOtherAtom(atom2));
            MolImportUtil.setLigandOrders(atom2, ligands2);
        }

        // PV<atomIndex1>-<atomIndex2>:<bond atom1>-<bond atom2>
        if (getEnumCodeNeeded()) {
            String enumCode;
            // Each EnumIndex is read as an Integer and shown plus one, so every atom used here
            // must carry that property; with only atom1 a pseudo atom of EnumIndex 9 and a chosen
            // atom of EnumIndex 2, the code is PV10:3.
            if (isMSG1) {
                if (isMSG2) {
                    enumCode =
                        "PV"
                        + (((Integer) oldBond.getAtom1().getProperty(
                        "EnumIndex")).intValue() + 1)
                        + "-"
                        + (((Integer) oldBond.getAtom2().getProperty(
                        "EnumIndex")).intValue() + 1)
                        + ":"
                        + (((Integer) newBond.getAtom1().getProperty(
                        "EnumIndex")).intValue() + 1)
                        + "-"
                        + (((Integer) newBond.getAtom2().getProperty(
                        "EnumIndex")).intValue() + 1);
                }
                else {
                    enumCode =
                        "PV"
                        + (((Integer) oldBond.getAtom1().getProperty(
                        "EnumIndex")).intValue() + 1)
                        + ":"
                        + (((Integer) newBond.getAtom1().getProperty(
                        "EnumIndex")).intValue() + 1);
                }
            } else {
                // This branch covers the case where only atom2 is a pseudo atom, since a bond is
                // taken only when at least one end is one.
                enumCode =
                    "PV"
                    + (((Integer) oldBond.getAtom2().getProperty(
                    "EnumIndex")).intValue() + 1)
                    + ":"
                    + (((Integer) newBond.getAtom2().getProperty(
                    "EnumIndex")).intValue() + 1);
            }
            addMarkushCodeToMolecule(outmol, enumCode);
        }

        return outmol;
    }

}
