package beldetia.struc;

/**
 * A bond between two atoms. Types: 1, 2, 3; 4 aromatic; 5 single or double; 6 single or
 * aromatic; 7 double or aromatic; 8 any; 9 coordinate.
 */
public class MolBond {

    /** Aromatic bond type. */
    public static final int AROMATIC = 4;

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int type = 1;
    private int setSeq = 0;

    /**
     * Creates a single bond between two atoms. The bond is not yet in a molecule.
     */
    public MolBond(MolAtom a1, MolAtom a2) {
        atom1 = a1;
        atom2 = a2;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    /**
     * @return the atom at the other end of the bond
     */
    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : atom1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSetSeq() {
        return setSeq;
    }

    public void setSetSeq(int setSeq) {
        this.setSeq = setSeq;
    }
}
