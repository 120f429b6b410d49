package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

/**
 * Helpers of the Markush enumerators.
 */
public class ExpansionUtil {

    /** The concrete bond types that each bond type 0-9 stands for. */
    public static final int[][] BOND_TYPES = {{0}, {1}, {2}, {3}, {4}, {1, 2}, {1, 4}, {2, 4}, {1, 2, 3, 4}, {9}};

    public static Molecule cloneMolecule(Molecule mol) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static void replace(MolAtom[] atoms, MolAtom oldAtom, MolAtom newAtom) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static boolean isBondList(MolBond bond) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static RgMolecule addRgroupDefs(Molecule mol, RgMolecule rgmol) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static void insertRgroupMember(Molecule mol, MolAtom ratom, Molecule member, boolean selected) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static void insertRepeatingPart(Molecule mol, RepeatingUnitSgroup unit, int n) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public static Molecule fixRgroupDefs(RgMolecule rgmol) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }
}
