package beldetia.struc;

/**
 * Builds test molecules.
 */
public class Mols {

    /**
     * Six carbons, for a benzene-sized ring.
     */
    public static final int[] C6 = {6, 6, 6, 6, 6, 6};

    /**
     * Adds atoms of the given numbers bonded in a chain, closed to a ring if ring.
     */
    public static MolAtom[] chain(Molecule mol, int bondType, boolean ring, int... atnos) {
        MolAtom[] atoms = new MolAtom[atnos.length];
        for (int i = 0; i < atnos.length; i++) {
            atoms[i] = new MolAtom(atnos[i]);
            mol.add(atoms[i]);
            if (i > 0) {
                bond(mol, atoms[i - 1], atoms[i], bondType);
            }
        }
        if (ring) {
            bond(mol, atoms[atnos.length - 1], atoms[0], bondType);
        }
        return atoms;
    }

    public static MolBond bond(Molecule mol, MolAtom a, MolAtom b, int type) {
        MolBond bond = new MolBond(a, b);
        bond.setType(type);
        mol.add(bond);
        return bond;
    }

    /**
     * Adds an aromatic naphthalene.
     */
    public static Molecule naphthalene(Molecule mol) {
        // The ring is atoms 0-5, and c0-c3 join r[0] to r[1] to make the second ring, which shares
        // bond r0-r1. All bonds are type 4, and ten atoms are added.
        MolAtom[] r = chain(mol, 4, true, C6);
        MolAtom[] c = chain(mol, 4, false, 6, 6, 6, 6);
        bond(mol, r[0], c[0], 4);
        bond(mol, c[3], r[1], 4);
        return mol;
    }
}
